/*
 * Picasso target that writes a loaded bitmap into an ImageView, showing fixed placeholder
 * drawables while loading and on failure. With scaleToFit the bitmap is handed to BitmapWriter;
 * otherwise it is set on the view directly.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.thoughtworks.live2018.R;

import io.aida.plato.avatar.BitmapWriter;

public class ImageViewTarget implements Target {

    private Context context;
    private ImageView target;
    private boolean scaleToFit = false;

    public ImageViewTarget(Context context, ImageView target, boolean scaleToFit) {
        this.context = context;
        this.target = target;
        this.scaleToFit = scaleToFit;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // scaleToFit chooses BitmapWriter's handling of the bitmap over a plain setImageBitmap.
        if (scaleToFit)
            BitmapWriter.write(context, target,bitmap);
        else
            target.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // The error drawable Picasso passes in is not used; a fixed failure image is shown
        // instead.
        target.setImageResource(R.drawable.image_loading_failed_placeholder);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Likewise, the placeholder argument is replaced by the app's own loading image.
        target.setImageResource(R.drawable.image_loading_placeholder);
    }

    /**
     * Two targets are equal when they wrap equal contexts and equal image views. scaleToFit is not
     * compared, so targets that differ only in that flag are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ImageViewTarget.class != o.getClass()) return false;

        ImageViewTarget that = (ImageViewTarget) o;

        if (!context.equals(that.context)) return false;
        return target.equals(that.target);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal targets always have equal
        // hash codes.
        int result = context.hashCode();
        result = 31 * result + target.hashCode();
        return result;
    }
}
