// Stands in for com.flipboard:bottomsheet-core's BottomSheetLayout (not served by the registry):
// a FrameLayout whose first child is the content; showWithSheetView() slides a sheet up from the bottom over a
// dimmed backdrop, a tap on the backdrop or dismissSheet() takes it away again.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetLayout extends FrameLayout {

    public interface OnSheetDismissedListener {
        void onDismissed(BottomSheetLayout bottomSheetLayout);
    }

    private static final long ANIMATION_DURATION = 200L;

    private final List<OnSheetDismissedListener> dismissedListeners = new ArrayList<>();
    private View dimView;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The sheet opens fully here and cannot be dragged, whereas the library's layout first shows a
     * tall sheet peeking and lets the user drag it between states.
     */
    public void showWithSheetView(View sheetView) {
        if (this.sheetView != null) {
            removeSheetViews();
        }
        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ViewGroup.LayoutParams given = sheetView.getLayoutParams();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                given != null && given.height != ViewGroup.LayoutParams.MATCH_PARENT ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        sheetView.setClickable(true);
        addView(sheetView, params);
        this.sheetView = sheetView;

        dimView.setAlpha(0f);
        dimView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        sheetView.setTranslationY(getHeight());
        sheetView.animate().translationY(0f).setDuration(ANIMATION_DURATION).start();
    }

    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        // The views are removed at once with no slide-out here, whereas the library animates the
        // sheet away before removing it.
        removeSheetViews();
        for (OnSheetDismissedListener listener : new ArrayList<>(dismissedListeners)) {
            listener.onDismissed(this);
        }
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public View getSheetView() {
        return sheetView;
    }

    public View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.remove(listener);
    }

    private void removeSheetViews() {
        sheetView.animate().cancel();
        dimView.animate().cancel();
        removeView(sheetView);
        removeView(dimView);
        sheetView = null;
        dimView = null;
    }
}
