/*
 * A vertical LinearLayout that holds a container of action buttons above a FloatingActionButton
 * showing a plus. After inflation, every child declared in the layout is moved into that
 * container. Clicking the plus toggles the menu. Expanding shows the container and rotates the
 * button 45 degrees, so the plus becomes an ×. Collapsing hides the container and resets the
 * rotation. The listener is told only when the state really changes.
 */
package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A "+" action button that expands into the action buttons laid out inside it (above the "+") and collapses again.
 * The buttons keep their own visibility; collapsing hides them all together.
 */
public class FloatingActionsMenu extends LinearLayout {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private final LinearLayout buttonContainer;
    private final FloatingActionButton addButton;
    /**
     * A single drawable instance is shared with the button, so setmAddButtonPlusColor recolours
     * the plus that is already showing.
     */
    private final PlusDrawable plus = new PlusDrawable();
    private boolean expanded;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // End and bottom gravity keep the container and the plus packed into the bottom end
        // corner.
        setGravity(Gravity.END | Gravity.BOTTOM);
        buttonContainer = new LinearLayout(context);
        buttonContainer.setOrientation(VERTICAL);
        buttonContainer.setGravity(Gravity.END);
        // The container starts hidden, matching expanded being false.
        buttonContainer.setVisibility(GONE);
        // The button and container are created here but added to the view only in onFinishInflate,
        // so they appear only when the menu comes from an inflated layout.
        addButton = new FloatingActionButton(context);
        addButton.setIconDrawable(plus);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Index 0 is taken every time because each removal shifts the rest down; this keeps the
        // layout order of the buttons and ends once all declared children have moved.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = addButton.dp(16);
            buttonContainer.addView(child, params);
        }
        // The container is added before the button, so in this vertical layout the action buttons
        // sit above the plus.
        addView(buttonContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(addButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    public void setmAddButtonColorNormal(int color) {
        addButton.setColorNormal(color);
    }

    public void setmAddButtonPlusColor(int color) {
        plus.setColor(color);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        // The guard makes a repeated expand a no-op with no extra listener call; collapse mirrors
        // it.
        if (!expanded) {
            expanded = true;
            buttonContainer.setVisibility(VISIBLE);
            addButton.setRotation(45f);
            if (listener != null) {
                listener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            // GONE also frees the container's space, so the collapsed menu shrinks to the button
            // alone.
            buttonContainer.setVisibility(GONE);
            addButton.setRotation(0f);
            if (listener != null) {
                listener.onMenuCollapsed();
            }
        }
    }

    /**
     * Draws a plus centred in its bounds, with a stroke one eighth of the smaller side and arms
     * reaching 0.4 of it from the centre. In 48×48 bounds the stroke is 6 and the lines run from
     * 4.8 to 43.2, and the round caps add 3 at each end.
     */
    private static final class PlusDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlusDrawable() {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setColor(int color) {
            paint.setColor(color);
            // invalidateSelf asks the view hosting the drawable to redraw with the new colour.
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float size = Math.min(bounds.width(), bounds.height());
            paint.setStrokeWidth(size / 8f);
            float half = size * 0.4f;
            canvas.drawLine(bounds.exactCenterX() - half, bounds.exactCenterY(), bounds.exactCenterX() + half, bounds.exactCenterY(), paint);
            canvas.drawLine(bounds.exactCenterX(), bounds.exactCenterY() - half, bounds.exactCenterX(), bounds.exactCenterY() + half, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because only the two lines are painted and the rest stays transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            // The intrinsic size is in pixels and is used when the drawable's host does not size
            // it.
            return 48;
        }

        @Override
        public int getIntrinsicHeight() {
            return 48;
        }
    }
}
