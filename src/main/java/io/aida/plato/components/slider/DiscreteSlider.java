/*
 * Custom View that draws a horizontal track with evenly spaced ticks and a thumb, and snaps
 * touches to the nearest tick. Tick positions come from startX and endX, which inset the track by
 * half the thumb so the thumb stays inside the padding; onDraw, moveTo and tickX all share that
 * geometry. Every setter keeps the position between 0 and tickMarkCount minus one, and the
 * listener hears only changes made by touch.
 */
package io.aida.plato.components.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider that stops at tick marks only: a rounded backdrop with the tick marks, and a thumb on the chosen one.
 * Dragging or tapping moves the thumb to the nearest tick and reports that position to the listener.
 */
public class DiscreteSlider extends View {

    public interface OnChangeListener {
        void onPositionChanged(int position);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backdrop = new RectF();
    private Drawable thumb;
    /**
     * At least 2 after any setter call, which keeps the tickMarkCount - 1 divisors in tickX and
     * moveTo from being zero.
     */
    private int tickMarkCount = 5;
    private int position;
    private OnChangeListener listener;

    public DiscreteSlider(Context context) {
        this(context, null);
    }

    public DiscreteSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.LTGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dp(1));
        strokePaint.setColor(Color.GRAY);
        ShapeDrawable defaultThumb = new ShapeDrawable(new OvalShape());
        defaultThumb.getPaint().setColor(Color.DKGRAY);
        defaultThumb.setIntrinsicWidth(dp(24));
        defaultThumb.setIntrinsicHeight(dp(24));
        thumb = defaultThumb;
    }

    public void setTickMarkCount(int tickMarkCount) {
        this.tickMarkCount = Math.max(2, tickMarkCount);
        // Shrinking the count pulls a thumb past the new last tick back onto it: position 4 with a
        // new count of 3 becomes 2.
        this.position = Math.min(position, this.tickMarkCount - 1);
        invalidate();
    }

    public int getTickMarkCount() {
        return tickMarkCount;
    }

    public void setPosition(int position) {
        this.position = Math.max(0, Math.min(position, tickMarkCount - 1));
        invalidate();
    }

    public int getPosition() {
        return position;
    }

    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        requestLayout();
        invalidate();
    }

    public void setBackdropFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setBackdropStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setOnDiscreteSliderChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the thumb or 32dp, whichever is larger, plus vertical padding; width follows
        // the parent's measure spec.
        int height = Math.max(thumbSize(), dp(32)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = dp(4);
        // The rounded track is 8dp tall and reaches half its height past the first and last tick
        // centres.
        backdrop.set(startX() - half, centerY - half, endX() + half, centerY + half);
        canvas.drawRoundRect(backdrop, half, half, fillPaint);
        canvas.drawRoundRect(backdrop, half, half, strokePaint);
        for (int i = 0; i < tickMarkCount; i++) {
            canvas.drawCircle(tickX(i), centerY, dp(2), strokePaint);
        }
        int size = thumbSize();
        // Centres the thumb on its tick, rounding after the half-size offset so it lands on whole
        // pixels.
        int left = Math.round(tickX(position) - size / 2f);
        int top = Math.round(centerY - size / 2f);
        thumb.setBounds(left, top, left + size, top + size);
        thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag once the finger is down on
                // the slider.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX());
                performClick();
                return true;
            default:
                // Other actions are still consumed so the gesture stream keeps reaching this view.
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveTo(float x) {
        float step = (endX() - startX()) / (tickMarkCount - 1);
        // step is zero or negative when the view is too narrow for the thumb, and then every touch
        // maps to tick 0. With padding 0, a 24px thumb, width 300 and five ticks, the ticks run
        // from 12 to 288 at a step of 69, so x 100 gives (100 - 12) / 69 ≈ 1.28, which rounds to
        // tick 1.
        int nearest = step <= 0 ? 0 : Math.round((x - startX()) / step);
        nearest = Math.max(0, Math.min(nearest, tickMarkCount - 1));
        // Dragging within one tick's range fires no callback; only a move to a different tick is
        // reported.
        if (nearest != position) {
            setPosition(nearest);
            if (listener != null) {
                listener.onPositionChanged(nearest);
            }
        }
    }

    private float tickX(int index) {
        return startX() + (endX() - startX()) * index / (tickMarkCount - 1);
    }

    private float startX() {
        return getPaddingLeft() + thumbSize() / 2f;
    }

    private float endX() {
        return getWidth() - getPaddingRight() - thumbSize() / 2f;
    }

    private int thumbSize() {
        int size = Math.max(thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
        return size > 0 ? size : dp(24);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
