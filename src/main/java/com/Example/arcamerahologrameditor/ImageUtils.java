package com.Example.arcamerahologrameditor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the pictures that MainActivity picks or captures before they are cropped.
 */
public class ImageUtils
{
    /**
     * A file Uri gives its own path. A content Uri gives the MediaStore DATA column, or null when the
     * provider has no such row.
     */
    public static String getPathFromUri(Uri uri, Context context)
    {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }

    /**
     * Writes the bitmap as a JPEG named after name in the app's cache and returns its path. The same
     * name overwrites the previous file.
     */
    public static String saveBitmap(Bitmap bitmap, Context context, String name) throws IOException
    {
        File file = new File(context.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }

    public static byte[] readBytes(String path) throws IOException
    {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }
}
