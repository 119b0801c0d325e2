/*
 * Aspect-ratio image view that shows a cover's image URLs one at a time, loading each through
 * Picasso and moving to the next every 5 seconds when there is more than one. setCover resets the
 * rotation for a new cover. scheduleRotation loads the current image and queues the next step on a
 * Handler. Attaching to and detaching from the window stop and restart that loop, and all these
 * paths share the Handler, the current index and the multiple-image flag.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import io.aida.plato.models.Cover2;
import io.aida.plato.avatar.BitmapWriter;
import io.aida.plato.avatar.EmptyPicassoTarget;

import java.util.ArrayList;

public class CoverImageView extends AspectImageView {

    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * imageIndex points into the cover's URL list, and the handler carries the pending rotation
     * callbacks for the current cover.
     */
    private Cover2 cover;
    private int imageIndex = 0;
    private boolean hasMultipleImages = false;
    private Handler handler;

    private void setImage(final ArrayList<String> images) {
        // Loads whichever URL imageIndex currently selects; the list must be non-empty, which
        // setCover checks before starting.
        String imageUrl = images.get(imageIndex);
        final EmptyPicassoTarget target = new EmptyPicassoTarget() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) { }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The loaded bitmap goes through BitmapWriter rather than setImageBitmap; a failed
                // load leaves the current image untouched.
                BitmapWriter.write(CoverImageView.this.getContext(), CoverImageView.this, bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
        };
        // keep a strong reference to the target while it loads
        this.setTag(target);
        Picasso.get().load(imageUrl).into(target);
    }

    public void setCover(Cover2 cover2) {

        // Setting an equal cover again returns early, so rebinding the same data neither restarts
        // the rotation nor flashes the placeholder.
        if (cover != null && cover.equals(cover2)) return;

        // Callbacks from the previous cover are dropped and a fresh Handler is created, so the old
        // rotation cannot keep changing the image.
        if (handler!=null)
            handler.removeCallbacksAndMessages(null);
        handler = new Handler();

        cover = cover2;

        setImageResource(R.drawable.image_loading_placeholder);

        final ArrayList<String> images = cover.getImageUrls();
        // An empty URL list leaves only the placeholder showing and schedules nothing.
        if (images.size() > 0) {
            if (images.size() > 1)
                hasMultipleImages = true;
            imageIndex = 0;
            scheduleRotation(images);
        }
    }

    private void scheduleRotation(final ArrayList<String> images) {
        setImage(images);
        if (hasMultipleImages) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Wraps around: with 3 URLs, index 2 becomes (2+1)%3 = 0.
                    imageIndex = (imageIndex + 1) % images.size();
                    scheduleRotation(images);
                }
            }, 5000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching resumes the rotation from the current index after clearing queued callbacks,
        // so a view that returns to the window does not run two loops.
        if (handler != null && cover != null && hasMultipleImages) {
            handler.removeCallbacksAndMessages(null);
            scheduleRotation(cover.getImageUrls());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending rotations are removed before detaching, so no further image loads start while
        // the view is off screen.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
