package io.aida.plato.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class RecyclerViewUtils {
    public static void refreshVisibleItems(RecyclerView.Adapter adapter, LinearLayoutManager frozenLayoutManager) {
        if (adapter != null && frozenLayoutManager != null) {
            int firstVisiblePos = frozenLayoutManager.S();
            int lastVisiblePos = frozenLayoutManager.U();
            int count = lastVisiblePos - firstVisiblePos + 1;
            adapter.notifyItemRangeChanged(firstVisiblePos, count);
        }
    }

    public static void disableChangeAnimations(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
                SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;

                // Disables the change animation that occurs when you call mAdapter.notifyItemChanged(n);
                simpleItemAnimator.setSupportsChangeAnimations(false);
            }
        }
    }
}
