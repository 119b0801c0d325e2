/*
 * A Picasso Target whose three callbacks do nothing, for callers that need a target object but no
 * reaction to a load, a failure or load preparation.
 */
package io.aida.plato.avatar;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class EmptyPicassoTarget implements Target {
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // no-op
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {
        // no-op
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // no-op
    }
}
