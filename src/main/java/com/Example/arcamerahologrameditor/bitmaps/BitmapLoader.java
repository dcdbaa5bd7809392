package com.Example.arcamerahologrameditor.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures to fit within maxSize ({width, height}), keeping their aspect ratio: sampled down
 * while decoding, then scaled down the rest of the way.
 */
public class BitmapLoader {

    /** An asset, or null when it can't be read. */
    public static Bitmap loadBitmap(Context context, int[] maxSize, String assetPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getAssets().open(assetPath)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, maxSize);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getAssets().open(assetPath)) {
                return fit(BitmapFactory.decodeStream(in, null, options), maxSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A file, or null when it can't be decoded. */
    public static Bitmap loadBitmapSafely(Context context, int[] maxSize, String filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = sampleSize(options, maxSize);
            options.inJustDecodeBounds = false;
            return fit(BitmapFactory.decodeFile(filePath, options), maxSize);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** The largest power of two that still leaves the picture at least as large as maxSize. */
    private static int sampleSize(BitmapFactory.Options options, int[] maxSize) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxSize[0]
                && options.outHeight / (sampleSize * 2) >= maxSize[1]) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap fit(Bitmap bitmap, int[] maxSize) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxSize[0] / bitmap.getWidth(), (float) maxSize[1] / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return BitmapScaler.scale(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }
}
