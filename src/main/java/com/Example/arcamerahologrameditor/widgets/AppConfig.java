package com.Example.arcamerahologrameditor.widgets;

import android.view.View;

/**
 * App-wide settings and the picture source chosen on the home screen.
 */
public class AppConfig {
    /** 1 gallery, 2 camera: set on the tap, read back after the permission result. */
    public static int imageSource;

    /** The app-name and toolbar font. */
    public static String fontPath = "fonts/Roboto-Bold.ttf";
    /** The editor's title font and the first font of a new text. */
    public static String fontFile = "fonts/Roboto-Regular.ttf";
    /** The crop result's file name in the cache. */
    public static String croppedImageName = "cropped.jpg";
    /** The folder under Pictures/ that saved photos go to. */
    public static String saveFolder = "HologramPhotoEditor";

    /** The view's left edge in its window, where touch events of the activity are measured. */
    public static int getOffsetX(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    /** The view's top edge in its window. */
    public static int getOffsetY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
