/*
 * Replacement for UCrop's crop screen (the library is not served here): no crop frame UI. It decodes
 * the source, scales it to fit within the max result size keeping its aspect ratio, writes it in the
 * chosen format to the destination and returns RESULT_OK with the output Uri, or RESULT_ERROR with
 * the Throwable that UCrop.getError reads.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        try {
            Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            crop(request.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI), output,
                    request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0),
                    Bitmap.CompressFormat.valueOf(request.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT_NAME)));
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Uri source, Uri destination, int maxWidth, int maxHeight, Bitmap.CompressFormat format)
            throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new FileNotFoundException("Can't decode " + source);
        }
        // No larger than the max size on either side, same aspect ratio; a 0 bound leaves that side free.
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
        }
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            bitmap.compress(format, 90, out);
        }
    }
}
