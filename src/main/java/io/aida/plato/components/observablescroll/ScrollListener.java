package io.aida.plato.components.observablescroll;

/**
 * An ObservableScrollListener that hears of a change of scroll direction as onDirectionChanged.
 */
public interface ScrollListener extends ObservableScrollListener {

    void onDirectionChanged(ScrollState direction);

    /**
     * Each scroll state change is passed on as a direction change, so implementers write only
     * onDirectionChanged.
     */
    @Override
    default void onScrollStateChanged(ScrollState scrollState) {
        onDirectionChanged(scrollState);
    }
}
