/*
 * Scales a bitmap to an exact width and height with filtering, ignoring its aspect ratio.
 */
package com.Example.arcamerahologrameditor.bitmaps;

import android.graphics.Bitmap;

public class BitmapScaler {
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
