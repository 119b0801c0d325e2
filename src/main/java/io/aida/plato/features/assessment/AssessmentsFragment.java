/*
 * Lists a feature's assessments in a RecyclerView fed by an Assessments loader. onCreate builds
 * the loader from the feature_id argument, loadData finds the list view, and initViews starts the
 * load. The first result builds the adapter and an endless scroll listener given the same loader;
 * later results go to the existing adapter. A refresh event reloads and replaces the items.
 */
package io.aida.plato.features.assessment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.assessment.AssessmentsAdapter;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.likes.EndlessScrollListener;
import io.aida.plato.feature.Assessments;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.models.UnitList;

/**
 * The Assessments tab: the feature's assessments with the user's status and score; a tap starts one.
 */
public final class AssessmentsFragment extends BaseFragment {

    private String featureId;
    private Assessments loader;
    private RecyclerView list;
    private AssessmentsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.feature_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs a feature_id argument; with no arguments getArguments() returns null
        // and this throws.
        featureId = getArguments().getString("feature_id");
        loader = new Assessments(getActivity(), featureId, getLevel());
    }

    @Override
    public void loadData() {
        // initViews' dispatcher reads this field, so it must be set before a result arrives.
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
    public void onResume() {
        super.onResume();
        // an assessment taken meanwhile shows its new status
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews() {
        loader.load(new GuardedDispatcher<UnitList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, UnitList data) {
                // The list also lacks an adapter when the view was rebuilt while the adapter field
                // survived, so both cases build a fresh adapter for the current list.
                if (adapter == null || list.getAdapter() == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    EndlessScrollListener scrollListener = new EndlessScrollListener(loader, getView(), layoutManager, false);
                    adapter = new AssessmentsAdapter(getActivity(), data, scrollListener, getView(), getLevel(), featureId);
                    list.setLayoutManager(layoutManager);
                    list.setHasFixedSize(false);
                    // The adapter is set through wrapAdapter, so list.getAdapter() returns the
                    // wrapper, not adapter itself.
                    list.setAdapter(wrapAdapter(adapter));
                    list.addOnScrollListener(scrollListener);
                } else {
                    // Later results go to showNewItems on the adapter already in place.
                    adapter.showNewItems(data);
                }
                // The progress wheel hides after either branch.
                hideProgressWheel();
            }
        });
    }

    @Override
    public void onRefresh(final ComponentEvent event) {
        loader.load(new GuardedDispatcher<UnitList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, UnitList data) {
                if (adapter != null) {
                    // If no load has built an adapter yet, the refreshed data is dropped.
                    adapter.replaceItems(data);
                }
                // Called even when no adapter exists, so the refresh always ends.
                event.onComplete();
            }
        });
    }
}
