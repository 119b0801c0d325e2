/*
 * A ViewPager whose touch handlers both return false, so user drags never turn pages; page changes
 * come from calls such as setCurrentItem.
 */
package io.aida.plato.components.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never allow swiping pages
        return false;
    }

    /**
     * Not intercepting means child views inside each page still receive their own touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never allow swiping pages
        return false;
    }

}
