/*
 * Finds a RecyclerView in a fragment's view and watches its touches. When the list is already at
 * its top and the finger moves down more than 80 dp from where that state began, a refresh starts.
 * refresh sets the refreshing flag, shows an accent-coloured spinner over the list and calls the
 * fragment's onRefresh with a ComponentEvent. Completing that event, posted to the list's thread,
 * clears the flag and hides the spinner. The flag, the pull start point and the spinner are shared
 * by every list tracked through one instance.
 */
package io.aida.plato.components.events;

import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;

/**
 * Tracks pull-to-refresh on a feed screen: pulling the screen's list down from its top calls the fragment's
 * onRefresh with a ComponentEvent; a spinner in the theme's accent colour shows until the fragment completes it.
 */
public final class ComponentTracker {

    /**
     * Converted to pixels with the screen density in track; at density 2.0 the pull must exceed
     * 160 px.
     */
    private static final int PULL_DISTANCE_DP = 80;

    private boolean refreshing;
    /**
     * -1 marks that no pull is in progress; the next touch at the top of the list records a new
     * start point.
     */
    private float pullStartY = -1;
    private ProgressBar indicator;

    public void track(final BaseFragment fragment, final ThemeStyler themer) {
        View root = fragment.getView();
        // If there is no root view or no RecyclerView is found, nothing is tracked.
        final RecyclerView list = root == null ? null : findList(root);
        if (list == null) {
            return;
        }
        final float pullDistance = PULL_DISTANCE_DP * list.getResources().getDisplayMetrics().density;
        // This replaces any touch listener already set on the list.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // canScrollVertically(-1) is true while the list can still scroll up,
                        // meaning it is not at its top, so any pull is dropped.
                        if (list.canScrollVertically(-1)) {
                            pullStartY = -1;
                        } else if (pullStartY < 0) {
                            pullStartY = event.getY();
                        } else if (!refreshing && event.getY() - pullStartY > pullDistance) {
                            pullStartY = -1;
                            refresh(fragment, list, themer);
                        }
                        break;
                    // Up, cancel and any other action end the current pull.
                    default:
                        pullStartY = -1;
                }
                // Returning false leaves the touch to the list, so it still scrolls normally.
                return false;
            }
        });
    }

    /**
     * Same as track, and so are trackScreenView and trackScreen; every call sets a fresh touch
     * listener.
     */
    public void attach(BaseFragment fragment, ThemeStyler themer) {
        track(fragment, themer);
    }

    public void trackScreenView(BaseFragment fragment, ThemeStyler themer) {
        track(fragment, themer);
    }

    public void trackScreen(BaseFragment fragment, ThemeStyler themer) {
        track(fragment, themer);
    }

    private void refresh(BaseFragment fragment, final RecyclerView list, ThemeStyler themer) {
        refreshing = true;
        showIndicator(list, themer);
        fragment.onRefresh(new ComponentEvent() {
            @Override
            public void onComplete() {
                // onComplete may be called from any thread, so the reset is posted to run on the
                // list's UI thread.
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshing = false;
                        if (indicator != null) {
                            indicator.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    private void showIndicator(RecyclerView list, ThemeStyler themer) {
        if (indicator == null) {
            // A spinner is added only when the parent is a FrameLayout or a RelativeLayout. With
            // any other parent no spinner appears, but refresh still calls onRefresh.
            ViewGroup parent = (ViewGroup) list.getParent();
            ViewGroup.LayoutParams params;
            if (parent instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            } else if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relative.addRule(RelativeLayout.ALIGN_TOP, list.getId());
                relative.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params = relative;
            } else {
                return;
            }
            // The spinner is created once and reused for later refreshes.
            indicator = new ProgressBar(list.getContext());
            indicator.setIndeterminate(true);
            indicator.setIndeterminateTintList(ColorStateList.valueOf(themer.getAccentColor()));
            parent.addView(indicator, params);
        }
        indicator.setVisibility(View.VISIBLE);
        // bringToFront makes the spinner draw above the list that shares its parent.
        indicator.bringToFront();
    }

    /**
     * Tries the R.id.list view first, then the view itself, then searches the children depth
     * first, returning the first RecyclerView found or null.
     */
    private static RecyclerView findList(View view) {
        View list = view.findViewById(R.id.list);
        if (list instanceof RecyclerView) {
            return (RecyclerView) list;
        }
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
