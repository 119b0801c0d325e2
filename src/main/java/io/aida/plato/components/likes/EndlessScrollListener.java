/*
 * Pages more items into a FilterableSortedAdapter while the list scrolls. ItemListener decides
 * when to call loadMore, which reads the paging cursor of the adapter's items and asks the
 * RemoteFetcher for the next page. On success the callback hides the loading view, appends the
 * page, and marks the end when a page comes back empty. On failure it pauses paging. Both paths
 * clear the loading flag. With byThread the cursor goes in the second fetch argument, otherwise in
 * the first.
 */
package io.aida.plato.components.likes;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.thoughtworks.live2018.R;

import io.aida.plato.content.base.RemoteFetcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.util.StringUtils;

import java.util.List;

public class EndlessScrollListener<T extends BaseList> extends ItemListener {

    private final RemoteFetcher<T> repository;

    private final boolean byThread;

    private View loadingView;

    public EndlessScrollListener(RemoteFetcher<T> repository, View view, LinearLayoutManager layoutManager, boolean byThread) {
        super(layoutManager);
        this.repository = repository;
        this.byThread = byThread;
        // Without a view, loadingView stays null, and loadMore and both callbacks then return at
        // once, so nothing is ever fetched.
        if (view != null) {
            loadingView = view.findViewById(R.id.loading_container);
            loadingView.setVisibility(View.GONE);
        }
    }

    private ResultCallback<T> createCallback() {
        return new ResultCallback<T>() {
            @Override
            public void onFailure(List<String> errors) {
                // An early return here skips finishLoading, so the loading flag set in onScrolled
                // stays on.
                if (loadingView == null || listener == null) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                pause();
                finishLoading();
            }

            @Override
            public void onSuccess(T result) {
                if (loadingView == null || listener == null) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                listener.addItems(result);

                if (result.size() == 0) {
                    markNoMore();
                }

                finishLoading();
            }
        };
    }

    @Override
    public void loadMore() {

        if (loadingView == null || listener == null) {
            return;
        }

        BaseList items = listener.getAllItems();

        String cursor = items.getPagingCursor();

        // When isNotEmpty rejects the cursor, no fetch runs, but the loading flag set by
        // onScrolled remains. No further loadMore happens until finishLoading or onDataChanged.
        if (StringUtils.isNotEmpty(cursor)) {
            loadingView.setVisibility(View.VISIBLE);
            if (byThread) {
                repository.fetchWithParams("", cursor, createCallback());
            } else {
                repository.fetchWithParams(cursor, "", createCallback());
            }
        }
    }
}
