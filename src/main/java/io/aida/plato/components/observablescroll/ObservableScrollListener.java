/*
 * Callback contract for scroll offset with first-scroll and dragging flags, touch-down events and
 * scroll-state changes.
 */
package io.aida.plato.components.observablescroll;

public interface ObservableScrollListener {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
    
    void onDownMotionEvent();
    
    void onScrollStateChanged(ScrollState scrollState);
}
