/*
 * Loads the feature's presentations through PresentationFeature and shows them in the feature_list
 * layout. loadData only finds the RecyclerView. initViews starts loading: the first delivery
 * builds the adapter and an EndlessScrollListener that shares the same loader, and later
 * deliveries append items. A refresh event reloads and replaces the whole list, then reports
 * completion.
 */
package io.aida.plato.activities.presentations;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.likes.EndlessScrollListener;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.PresentationFeature;
import io.aida.plato.models.PresentationList;

/**
 * The Presentations tab: the feature's presentations with likes and comments; a tap opens one.
 */
public final class PresentationsFragment extends BaseFragment {

    private String featureId;
    private PresentationFeature loader;
    private RecyclerView list;
    private PresentationsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.feature_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = getArguments().getString("feature_id");
        loader = new PresentationFeature(getActivity(), featureId, getLevel());
    }

    @Override
    public void loadData() {
        // The list is kept for onDispatch, which attaches the adapter to it on the first delivery.
        list = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
    }

    @Override
    protected void initViews() {
        loader.load(new GuardedDispatcher<PresentationList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, PresentationList data) {
                // Setup runs when there is no adapter yet or the list holds none; otherwise the
                // data goes to the existing adapter.
                if (adapter == null || list.getAdapter() == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    // One scroll listener, given the same loader, view and layout manager, is
                    // handed to the adapter and also registered on the list.
                    EndlessScrollListener scrollListener = new EndlessScrollListener(loader, getView(), layoutManager, false);
                    adapter = new PresentationsAdapter(getActivity(), data, scrollListener, getView(), getLevel(), featureId,
                            getThemer(), getLocaliser());
                    list.setLayoutManager(layoutManager);
                    list.setHasFixedSize(false);
                    list.setAdapter(wrapAdapter(adapter));
                    list.addOnScrollListener(scrollListener);
                } else {
                    // Later deliveries go through showNewItems, while onRefresh uses replaceItems
                    // for a full reload.
                    adapter.showNewItems(data);
                }
                hideProgressWheel();
            }
        });
    }

    @Override
    public void onRefresh(final ComponentEvent event) {
        loader.load(new GuardedDispatcher<PresentationList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, PresentationList data) {
                if (adapter != null) {
                    adapter.replaceItems(data);
                }
                // Completion is reported whenever data arrives, even when no adapter exists yet,
                // so the refresh event is closed out.
                event.onComplete();
            }
        });
    }
}
