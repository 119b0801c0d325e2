/*
 * Offers two RecyclerView helpers: one re-binds the rows currently visible in a
 * LinearLayoutManager, and the other turns off change animations on a SimpleItemAnimator. Every
 * other method forwards to one of these two with the same arguments, so each does exactly what its
 * target does.
 */
package io.aida.plato.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class RecyclerViewUtils {
    public static void refreshVisibleItems(RecyclerView.Adapter adapter, LinearLayoutManager frozenLayoutManager) {
        // A null adapter or layout manager makes the call a no-op.
        if (adapter != null && frozenLayoutManager != null) {
            // Both bounds come from the layout manager. Example: first 3 and last 7 give a count
            // of 5 and a change notice for positions 3 to 7.
            int firstVisiblePos = frozenLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePos = frozenLayoutManager.findLastVisibleItemPosition();
            int count = lastVisiblePos - firstVisiblePos + 1;
            // Either bound is NO_POSITION when nothing is laid out, and then no notice is sent.
            if (firstVisiblePos != RecyclerView.NO_POSITION && lastVisiblePos != RecyclerView.NO_POSITION) {
                adapter.notifyItemRangeChanged(firstVisiblePos, count);
            }
        }
    }

    public static void disableChangeAnimations(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            // Only SimpleItemAnimator offers setSupportsChangeAnimations; any other animator, or
            // none, is left as it is.
            if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
                SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;

                // Disables the change animation that occurs when you call mAdapter.notifyItemChanged(n);
                simpleItemAnimator.setSupportsChangeAnimations(false);
            }
        }
    }

    // The same two steps under the names callers use.
    public static void setup(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    /**
     * Like setup, this method and the other single-argument methods below only disable change
     * animations; none of them resets or scrolls the list.
     */
    public static void configure(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void resetRecyclerView(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void applyStyle(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void disableAnimations(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void applyDefaults(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void setupRecyclerView(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void prepareRecyclerView(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void setupList(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void reset(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void resetScroll(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void scrollToTop(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    /**
     * This method and the other two-argument methods below only refresh the visible rows through
     * refreshVisibleItems; none of them moves the scroll position.
     */
    public static void updateLayout(RecyclerView.Adapter adapter, LinearLayoutManager frozenLayoutManager) {
        refreshVisibleItems(adapter, frozenLayoutManager);
    }

    public static void scrollToCurrent(RecyclerView.Adapter adapter, LinearLayoutManager frozenLayoutManager) {
        refreshVisibleItems(adapter, frozenLayoutManager);
    }

    public static void resetScrollPosition(RecyclerView.Adapter adapter, LinearLayoutManager frozenLayoutManager) {
        refreshVisibleItems(adapter, frozenLayoutManager);
    }

    public static void keepScrollPosition(RecyclerView.Adapter adapter, LinearLayoutManager frozenLayoutManager) {
        refreshVisibleItems(adapter, frozenLayoutManager);
    }

    public static void resetEndless(RecyclerView.Adapter adapter, LinearLayoutManager frozenLayoutManager) {
        refreshVisibleItems(adapter, frozenLayoutManager);
    }
}
