/*
 * Extends ScrollView to report scrolling to any number of registered listeners. A touch going
 * down, caught in onInterceptTouchEvent, sets the firstScroll and dragging flags and notifies
 * listeners. onScrollChanged passes the new vertical offset with those flags, clears firstScroll,
 * and compares the offset with the last one so that a state change is sent only when the direction
 * flips. onTouchEvent clears both flags when the touch ends or is cancelled.
 */
package io.aida.plato.components.observablescroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that tells its listeners of each scroll (position, first scroll, dragging), of a finger going down,
 * and of each change of scroll direction (UP while the content moves up, DOWN while it moves down).
 */
public class ObservableScrollView extends ScrollView implements Scrollable {
    private final List<ObservableScrollListener> listeners = new ArrayList<>();
    private int prevScrollY;
    /**
     * True from a touch going down until the next scroll callback, so listeners see it on the
     * first scroll of a gesture only.
     */
    private boolean firstScroll;
    private boolean dragging;
    private ScrollState scrollState = ScrollState.STOP;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addScrollListener(ObservableScrollListener listener) {
        listeners.add(listener);
    }

    public void removeScrollListener(ObservableScrollListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ObservableScrollListener listener : listeners) {
            listener.onScrollChanged(t, firstScroll, dragging);
        }
        firstScroll = false;
        // A growing offset means UP, a shrinking one means DOWN, and an unchanged offset keeps the
        // last state: with prevScrollY 100, t 140 gives UP, and a later t of 140 sends no event.
        ScrollState direction = t > prevScrollY ? ScrollState.UP : t < prevScrollY ? ScrollState.DOWN : scrollState;
        prevScrollY = t;
        if (direction != scrollState) {
            scrollState = direction;
            for (ObservableScrollListener listener : listeners) {
                listener.onScrollStateChanged(direction);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            firstScroll = true;
            dragging = true;
            for (ObservableScrollListener listener : listeners) {
                listener.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                firstScroll = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
