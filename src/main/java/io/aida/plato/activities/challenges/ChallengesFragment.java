/*
 * Shows a feature's challenge list in a RecyclerView. onCreate reads the feature id from the
 * arguments and builds the ChallengeFeature loader. loadData finds the list view, and initViews
 * starts loadChallenges, whose dispatcher stores the list and attaches a new adapter. When
 * progress is hidden or a refresh event arrives, the loader is asked again, and a list that
 * differs from the held one triggers a full reload.
 */
package io.aida.plato.activities.challenges;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.ChallengeFeature;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.ChallengeList;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class ChallengesFragment extends BaseFragment {
    //Views
    private RecyclerView recyclerView;

    //Data
    private ChallengeList data;
    private String featureId;
    private ChallengeFeature dataLoader;
    private ChallengesAdapter adapter;

    // Cache of looked-up views, emptied when the view is destroyed
    private HashMap viewCache;

    /**
     * Each dispatch replaces the held list and builds a fresh adapter and layout manager, so the
     * old adapter is never reused. It touches recyclerView, so loadData must already have run when
     * the dispatch arrives.
     */
    private void loadChallenges() {
        dataLoader.load(
            new GuardedDispatcher<ChallengeList>(this) {
                @Override
                public void onDispatch(boolean loadedFromRemote, ChallengeList data) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    ChallengesFragment.this.data = data;

                    adapter = new ChallengesAdapter(getActivity(), ChallengesFragment.this.data, getLevel(), featureId);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(wrapAdapter(adapter));

                    refreshView();
                }
            }
        );
    }

    @Override
    public void setupViews() {

    }

    @Override
    protected void initViews() {
        loadChallenges();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenges;
    }

    @Override
    public void loadData() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing feature_id key leaves featureId null,
        // and that null goes to both the loader and the adapter.
        this.featureId = getArguments().getString("feature_id");
        dataLoader = new ChallengeFeature(getActivity(), featureId, getLevel());
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
    }

    @Override
    public void onProgressHidden() {
        dataLoader.getData(new ResultCallback<ChallengeList>() {
            @Override
            public void onSuccess(ChallengeList data) {
                // Objects.equals treats two nulls as equal and null against a list as different,
                // so the first non-null result after an empty field reloads; no reload happens
                // once the fragment is no longer attached.
                if(isAttached() && !Objects.equals(ChallengesFragment.this.data, data)) {
                    ChallengesFragment.this.data = data;
                    // loadChallenges asks the loader again, and the dispatched list then
                    // overwrites the one just stored.
                    loadChallenges();
                }
            }

            @Override
            public void onError(List<String> errorMessages) {

            }
        });
    }

    @Override
    public void onRefresh(ComponentEvent event) {
        // A refresh event runs the same compare-and-reload path.
        onProgressHidden();
    }

    @Override
    public void clearCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
