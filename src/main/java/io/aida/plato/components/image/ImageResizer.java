/*
 * A Picasso transformation that scales each loaded bitmap to fit a square of the given size,
 * keeping its aspect ratio.
 */
package io.aida.plato.components.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ImageResizer implements Transformation {
    private int size;

    public ImageResizer(int size) {
        this.size = size;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return scaleToFit(source, this.size, true);
    }

    // Scales the bitmap so that it fits into a size x size box, keeping the aspect ratio
    public static Bitmap scaleToFit(Bitmap b, float size, boolean filter) {
        if(b == null) {
            return null;
        } else {
            // The smaller ratio wins: 400x200 with size 100 gives scale 0.25 and a 100x50 result,
            // while a 50x25 image is enlarged to 100x50.
            float scale = Math.min(size / b.getWidth(), size / b.getHeight());
            int adjustedWidth = Math.round(b.getWidth() * scale);
            int adjustedHeight = Math.round(b.getHeight() * scale);
            Bitmap bitmap = Bitmap.createScaledBitmap(b, adjustedWidth, adjustedHeight, filter);
            // createScaledBitmap can return the source itself when the size is unchanged, and
            // recycling it would then free the returned bitmap.
            if(bitmap != b) {
                b.recycle();
            }

            return bitmap;
        }
    }

    @Override
    public String key() {
        return "aspect()";
    }
}
