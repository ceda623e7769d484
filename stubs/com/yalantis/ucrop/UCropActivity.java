/*
 * Stands in for uCrop's crop screen (com.yalantis.ucrop, not served by the reachable registries):
 * it crops the source image at its centre to the requested aspect ratio, scales it down to fit the
 * maximum size, writes it as JPEG to the destination and returns the destination URI.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private static final String TAG = UCropActivity.class.getSimpleName();
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        final Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(source, destination,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "crop failed: " + source, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri source, Uri destination, float ratioX, float ratioY, int maxWidth,
            int maxHeight) throws IOException {
        final Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IOException("not an image: " + source);
        }
        final int width = image.getWidth();
        final int height = image.getHeight();
        // The largest centred rectangle of the ratio (the whole image when no ratio is given).
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            final float ratio = ratioX / ratioY;
            if (width > height * ratio) {
                cropWidth = Math.max(1, Math.round(height * ratio));
            } else {
                cropHeight = Math.max(1, Math.round(width / ratio));
            }
        }
        Bitmap result = Bitmap.createBitmap(image, (width - cropWidth) / 2,
                (height - cropHeight) / 2, cropWidth, cropHeight);
        // Scaled down, never up, to fit within the maximum size.
        float scale = 1f;
        if (maxWidth > 0) scale = Math.min(scale, (float) maxWidth / cropWidth);
        if (maxHeight > 0) scale = Math.min(scale, (float) maxHeight / cropHeight);
        if (scale < 1f) {
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(cropWidth * scale)),
                    Math.max(1, Math.round(cropHeight * scale)), true);
        }
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            if (out == null || !result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot write " + destination);
            }
        }
    }
}
