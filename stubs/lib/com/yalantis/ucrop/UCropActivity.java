// Stands in for com.yalantis:ucrop's UCropActivity (not served by the registry; it must be declared in the
// manifest): decodes the source image, crops the largest centred rectangle of the requested aspect ratio, scales
// it down to the maximum size if one is set, writes it to the destination Uri in the requested format and returns
// it as the result (RESULT_OK, or UCrop.RESULT_ERROR with the error).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private static final int DEFAULT_COMPRESS_QUALITY = 90;

    /**
     * Unlike uCrop's activity, which shows an interactive crop screen and returns only when the
     * user confirms, this stub crops, writes and finishes straight away in onCreate with no UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Uri output = crop(intent);
            setResult(RESULT_OK, new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, lastWidth)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, lastHeight)
                    .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, lastHeight == 0 ? 0f : lastWidth / (float) lastHeight));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private int lastWidth;
    private int lastHeight;

    private Uri crop(Intent intent) throws IOException {
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (input == null || output == null) {
            throw new NullPointerException("Both input and output Uri must be specified");
        }
        Bitmap source;
        InputStream in = getContentResolver().openInputStream(input);
        try {
            // The image is decoded at full size and its EXIF orientation is ignored, whereas uCrop
            // samples large images down and rotates them by the EXIF tag.
            source = BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) in.close();
        }
        if (source == null) {
            throw new IOException("Cannot decode the image " + input);
        }

        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        int width = source.getWidth();
        int height = source.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if (width / (float) height > ratio) {
                width = Math.max(1, Math.round(height * ratio));
            } else {
                height = Math.max(1, Math.round(width / ratio));
            }
        }
        // The crop is always the centred rectangle of the largest size for the ratio; in uCrop the
        // user moves and zooms it.
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);

        int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            float scale = Math.min(maxX / (float) width, maxY / (float) height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }

        String formatName = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        Bitmap.CompressFormat format = formatName != null ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        int quality = intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, DEFAULT_COMPRESS_QUALITY);
        OutputStream out = getContentResolver().openOutputStream(output);
        if (out == null) {
            throw new IOException("Cannot write " + output);
        }
        try {
            cropped.compress(format, quality, out);
        } finally {
            out.close();
        }
        lastWidth = cropped.getWidth();
        lastHeight = cropped.getHeight();
        return output;
    }
}
