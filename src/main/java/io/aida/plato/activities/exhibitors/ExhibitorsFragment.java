/*
 * Shows a feature's exhibitors as a vertical list. onCreate builds the ExhibitorFeature from the
 * feature_id argument, and initViews loads once, fills the list and hides the progress wheel.
 * onProgressHidden and onRefresh load again and swap in a new adapter only when the result differs
 * from the list kept in the exhibitors field.
 */
package io.aida.plato.activities.exhibitors;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.ExhibitorFeature;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.SortedList;

import java.util.List;
import java.util.Objects;

// The Exhibitors tab: every exhibitor of the feature; a tap opens ExhibitorFragment in a modal.
public final class ExhibitorsFragment extends BaseFragment {
    private ExhibitorFeature exhibitorsService;
    private String featureId;
    /**
     * Starts empty rather than null, so the first equals comparison in onProgressHidden always has
     * a list to compare against.
     */
    private SortedList exhibitors = new SortedList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments bundle or a missing feature_id key throws NullPointerException here,
        // when the fragment is created.
        this.featureId = Objects.requireNonNull(Objects.requireNonNull(getArguments()).getString("feature_id"));
        this.exhibitorsService = new ExhibitorFeature(Objects.requireNonNull(getActivity()), featureId, getLevel());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupViews() {
        RecyclerView list = getView().findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(true);
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
    }

    @Override
    protected void initViews() {
        exhibitorsService.load(new GuardedDispatcher<SortedList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, SortedList data) {
                showExhibitors(data);
                hideProgressWheel();
            }
        });
    }

    private void showExhibitors(SortedList data) {
        // Kept for the comparison in onProgressHidden; each call builds a fresh adapter rather
        // than updating the old one.
        exhibitors = data;
        RecyclerView list = getView().findViewById(R.id.list);
        list.setAdapter(wrapAdapter(new ExhibitorsAdapter(Objects.requireNonNull(getActivity()), data, getLevel(), featureId)));
    }

    // reloads from the server and shows the exhibitors again when they changed
    @Override
    protected void onProgressHidden() {
        exhibitorsService.load(new ResultCallback<SortedList>() {
            @Override
            public void onSuccess(SortedList data) {
                // A detached fragment is skipped because showExhibitors calls getView(), and an
                // equal list is left alone so the adapter is not rebuilt.
                if (isAttached() && !exhibitors.equals(data)) {
                    showExhibitors(data);
                }
            }

            // Load errors are dropped, and the list already shown stays.
            @Override
            public void onError(List<String> errors) {
            }
        });
    }

    @Override
    public void onRefresh(ComponentEvent event) {
        onProgressHidden();
        // Completes the event at once, without waiting for the load started above.
        event.complete();
    }
}
