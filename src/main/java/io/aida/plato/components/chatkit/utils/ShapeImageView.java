/*
 * Shows an image clipped to a rounded-square outline. onSizeChanged rebuilds the outline Path at
 * each size change. onDraw clips the canvas to that path around the normal ImageView drawing, and
 * an empty path draws unclipped. Both constructors switch the view to a software layer.
 */
package io.aida.plato.components.chatkit.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShapeImageView extends AppCompatImageView {

    private Path outline;

    public ShapeImageView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer;

        // Clip to outline
        if (outline.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        // save returns the count before clipping, so restoreToCount removes the clip and later
        // drawing on this canvas is unaffected.
        layer = canvas.save();
        canvas.clipPath(outline);
        // Draw background and image
        super.onDraw(canvas);

        canvas.restoreToCount(layer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int previous_width, int previous_height) {
        super.onSizeChanged(w, h, previous_width, previous_height);

        // The outline is built from the width only
        outline = new Path();
        // Starts at bottom centre and curves through the left, top and right midpoints back to the
        // start. For w = 200 it begins at (100, 200), and the first curve reaches (0, 100) via
        // controls (20, 200) and (0, 177.5).
        outline.moveTo((float) w / 2, (float) w);
        outline.cubicTo((float) w * 0.1f, (float) w, 0.0f, (float) w * 0.8875f, 0.0f, (float) w / 2);
        outline.cubicTo(0.0f, (float) w * 0.1f, (float) w * 0.1f, 0.0f, (float) w / 2, 0.0f);
        outline.cubicTo((float) w * 0.8875f, 0.0f, (float) w, (float) w * 0.1f, (float) w, (float) w / 2);
        outline.cubicTo((float) w, (float) w * 0.8875f, (float) w * 0.8875f, (float) w, (float) w / 2, (float) w);
        outline.close();
    }
}
