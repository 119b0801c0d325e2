/*
 * Hands Html.fromHtml a placeholder for each image at once; Picasso fills it later, and a failed
 * load leaves it empty and of zero size.
 */
package io.aida.plato.activities.blog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the images of a blog's html into its TextView: an empty drawable stands in until Picasso
 * delivers the bitmap, which is then scaled to the text width and the text laid out again.
 */
public final class HtmlImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final Context context;
    // Picasso keeps targets weakly
    private final List<Target> targets = new ArrayList<>();

    public HtmlImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        // Zero bounds make the placeholder take no space until the image arrives.
        drawable.setBounds(0, 0, 0, 0);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable image = new BitmapDrawable(context.getResources(), bitmap);
                int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                // The view is not laid out yet (width 0 or less) or is wider than the bitmap, so
                // the bitmap's own width is used and images are never scaled up.
                if (width <= 0 || width > bitmap.getWidth()) {
                    width = bitmap.getWidth();
                }
                // Keeps the aspect ratio: an 800x600 bitmap in a 400-pixel-wide view becomes
                // 400x300, and a zero-width bitmap gets height 0 rather than a division by zero.
                int height = bitmap.getWidth() == 0 ? 0 : bitmap.getHeight() * width / bitmap.getWidth();
                drawable.addLevel(1, 1, image);
                drawable.setBounds(0, 0, width, height);
                // Level 1 switches the drawable from its empty state to the bitmap added at level
                // 1.
                drawable.setLevel(1);
                // Setting the same text again makes the TextView lay out with the new bounds.
                textView.setText(textView.getText());
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        Picasso.get().load(source).into(target);
        return drawable;
    }
}
