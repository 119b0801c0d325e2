/*
 * Shows a puzzles feature as a two-column grid of PuzzleListAdapter cards. onCreate builds a
 * PuzzlesFeed loader from the feature id argument. initViews and onRefresh load the puzzles and
 * hand them to showPuzzles, which installs a new adapter and keeps it in a field. onResume uses
 * that field to redraw the cards after returning to this screen.
 */
package io.aida.plato.features.puzzles;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.PuzzlesFeed;
import io.aida.plato.models.SortedItemList;
import io.aida.plato.puzzles.PuzzleListAdapter;

/**
 * The Puzzle tab: the feature's puzzles as cover cards (closed or completed marked); a tap opens the puzzle.
 */
public final class PuzzleFragment extends BaseFragment {

    private String featureId;
    private PuzzlesFeed loader;
    private RecyclerView list;
    private PuzzleListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.feature_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the feature id; without arguments this line throws
        // NullPointerException.
        featureId = getArguments().getString("feature_id");
        loader = new PuzzlesFeed(getActivity(), featureId, getLevel());
    }

    @Override
    public void loadData() {
        list = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void setupViews() {
        // Two columns per row.
        list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        list.setHasFixedSize(false);
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // a puzzle solved meanwhile shows as completed
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews() {
        loader.load(new GuardedDispatcher<SortedItemList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, SortedItemList data) {
                showPuzzles(data);
                hideProgressWheel();
            }
        });
    }

    @Override
    public void onRefresh(final ComponentEvent event) {
        loader.load(new GuardedDispatcher<SortedItemList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, SortedItemList data) {
                showPuzzles(data);
                // Pull-to-refresh: event.onComplete ends the refresh here, in place of hiding the
                // progress wheel.
                event.onComplete();
            }
        });
    }

    private void showPuzzles(SortedItemList puzzles) {
        // Kept in a field so onResume can redraw it; each load replaces it with a new one.
        adapter = new PuzzleListAdapter(getActivity(), puzzles, getLevel(), featureId);
        list.setAdapter(wrapAdapter(adapter));
    }
}
