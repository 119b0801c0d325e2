/*
 * A TabViewPager that returns false from both touch hooks, so dragging does not move between
 * pages.
 */
package io.aida.plato.components.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public final class NonSwipeableTabViewPager extends TabViewPager {

    public NonSwipeableTabViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NonSwipeableTabViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never allow swiping pages
        return false;
    }

    /**
     * Returning false here also leaves touches to the child views instead of the pager taking
     * them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never allow swiping pages
        return false;
    }

}
