/*
 * Pages activity-log items into a FilterableSortedAdapter while the list scrolls, using the
 * ItemListener trigger. loadMore takes the cursor from the adapter's current items and requests a
 * TimelineItemList page from ActivityLogFeature, passing the stored tags each time. The callback
 * appends results, marks the end on an empty page, and pauses on failure. Both paths hide the
 * loading view and clear the loading flag.
 */
package io.aida.plato.components.likes;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.thoughtworks.live2018.R;

import io.aida.plato.feature.ActivityLogFeature;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.TimelineItemList;
import io.aida.plato.util.StringUtils;

import java.util.List;

public class ListHelper extends ItemListener {

    private List<String> tags;

    private final ActivityLogFeature repository;

    private final boolean byThread;

    private View loadingView;

    public ListHelper(ActivityLogFeature repository, View view, LinearLayoutManager layoutManager, boolean byThread, List<String> tags) {
        super(layoutManager);
        this.repository = repository;
        this.tags = tags;
        this.byThread = byThread;
        // With a null view, loadingView stays null, so loadMore and the callbacks never act.
        if (view != null) {
            loadingView = view.findViewById(R.id.loading_container);
            loadingView.setVisibility(View.GONE);
        }
    }

    private ResultCallback<TimelineItemList> createCallback() {
        return new ResultCallback<TimelineItemList>() {
            @Override
            public void onFailure(List<String> errors) {
                if (loadingView == null || listener == null) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                // Failure stops loadMore calls for the next 30 seconds of scrolling; finishLoading
                // then lets a later scroll retry.
                pause();
                finishLoading();
            }

            @Override
            public void onSuccess(TimelineItemList result) {
                if (loadingView == null || listener == null) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                listener.addItems(result);

                // An empty page sets hasMore to false, which stops onScrolled from loading until
                // resume.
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

        // If the cursor is rejected, no fetch runs and the loading flag stays set.
        if (StringUtils.isNotEmpty(cursor)) {
            loadingView.setVisibility(View.VISIBLE);
            // byThread decides which fetch parameter receives the cursor; the other gets an empty
            // string.
            if (byThread) {
                repository.fetchActivityLogPage("", cursor, createCallback(), tags);
            } else {
                repository.fetchActivityLogPage(cursor, "", createCallback(), tags);
            }
        }
    }
}
