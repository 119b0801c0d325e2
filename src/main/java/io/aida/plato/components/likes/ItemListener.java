/*
 * A scroll listener base that reports visible-range changes to a FilterableSortedAdapter and
 * triggers loadMore near the end of the list. While more data may exist and no load is running,
 * onScrolled calls loadMore once the count of unseen items is within threshold of the first fully
 * visible position. Subclasses call finishLoading when a fetch ends, markNoMore stops paging, and
 * pause suspends it for 30 seconds. The adapter must be set before the first scroll, since
 * onScrolled calls it without a null check.
 */
package io.aida.plato.components.likes;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

public abstract class ItemListener extends RecyclerView.OnScrollListener {
    private boolean loading = false;
    private boolean hasMore = true;
    private boolean paused = false;

    public static String TAG = "f";

    private Date pausedAt = null;

    private int threshold = 1;

    private LinearLayoutManager layoutManager;

    int visibleCount;
    int totalCount;
    int prevFirst;
    int prevLast;
    int lastFirstVisible;
    int lastLastVisible;

    protected FilterableSortedAdapter listener;

    public ItemListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public boolean getHasMore() {
        return this.hasMore;
    }

    public boolean hasMore() {
        return getHasMore();
    }

    /**
     * resume also resets hasMore to true, so a list marked exhausted pages again after a data
     * change.
     */
    public void onDataChanged() {
        resume();
        finishLoading();
    }

    public void finishLoading() {
        loading = false;
    }

    public void pause() {
        paused = true;
        pausedAt = new Date();
        Log.d(TAG, "paused...");
    }

    public void resume() {
        paused = false;
        hasMore = true;
    }

    public void markNoMore() { hasMore = false; }

    public abstract void loadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();

        if (prevFirst != firstVisible || prevLast != lastVisible) {
            prevFirst = firstVisible;
            prevLast = lastVisible;
            listener.onItemsMoved(prevFirst, prevLast);
        }

        if (firstCompletelyVisible != lastFirstVisible || lastCompletelyVisible != lastLastVisible) {
            lastFirstVisible = firstCompletelyVisible;
            lastLastVisible = lastCompletelyVisible;
            // Fully visible positions are reported only when they are equal, meaning a single item
            // is fully visible; -1 for both, when no item is fully visible, also passes.
            if (firstCompletelyVisible == lastCompletelyVisible) {
                listener.onItemsMoved(firstCompletelyVisible, lastCompletelyVisible);
            }
        }

        if (!hasMore) {
            return;
        }

        // A pause holds for 30,000 ms from pausedAt. The first scroll after that clears it and
        // goes on to the load check.
        if (paused) {
            long now = new Date().getTime();
            long msec = now - pausedAt.getTime();
            if (msec < 30000) {
                return;
            }
            Log.d(TAG, "resumed...");
            paused = false;
            pausedAt = null;
        }

        visibleCount = recyclerView.getChildCount();
        totalCount = layoutManager.getItemCount();

        // For 50 items, 10 attached children and first fully visible position 39: 50 - 10 = 40 <=
        // 39 + 1 = 40, so loading starts. Setting loading before the call blocks repeats until
        // finishLoading.
        if (!loading && (totalCount - visibleCount) <= (lastFirstVisible + threshold)) {
            loading = true;
            loadMore();
        }
    }

    public void setListener(FilterableSortedAdapter listener) {
        this.listener = listener;
    }

    public void register(FilterableSortedAdapter listener) {
        setListener(listener);
    }
}
