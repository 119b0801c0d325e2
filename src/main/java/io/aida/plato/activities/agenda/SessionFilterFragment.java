/*
 * Reads the current track and location filter from the fragment arguments, loads the feature's
 * sessions, and shows them as a sticky-header list of filter choices through SessionFilterAdapter.
 * onCreate must run before initViews, because it builds the two filter fields and the sessions
 * service that the load callback uses. The apply button posts a TracksAndLocations event on the
 * default EventBus with the adapter's current selection. If the list has not loaded yet, it posts
 * the incoming filter unchanged. Views are fetched through a per-fragment id cache that is emptied
 * when the view is destroyed.
 */
package io.aida.plato.activities.agenda;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;
import de.greenrobot.event.EventBus;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.Sessions;
import io.aida.plato.models.Attendance;
import io.aida.plato.models.LocationList4;
import io.aida.plato.models.SessionList;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionFilterFragment extends BaseFragment {

    /**
     * Null until the sessions load callback runs, so every use must allow for a missing adapter.
     */
    private SessionFilterAdapter adapter;
    /**
     * Parsed from the "tracks" entry of the filter argument; it seeds the adapter and is the
     * fallback apply payload.
     */
    private Attendance filteredTracks;
    private LocationList4 filteredLocations;
    private Sessions sessionsService;
    private String featureId;
    /**
     * Maps a view id (boxed Integer) to its View; created lazily by findCachedView.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.session_filter;
    }

    @Override
    protected void initViews() {

        this.setupFilterList();
    }

    @Override
    public void setupViews() {
        Button applyButton = (Button) findCachedView(ViewIds.apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the adapter exists, this resends the filter the fragment was opened with,
                // so apply still delivers a complete selection.
                EventBus.getDefault().post(new TracksAndLocations(adapter != null ? adapter.getSelectedTracks() : filteredTracks, adapter != null ? adapter.getSelectedLocations() : filteredLocations));
            }
        });
    }

    private void setupFilterList() {

        Button applyButton = (Button) findCachedView(ViewIds.apply);
        applyButton.setText(this.getLocaliser().getString("agenda_filter.labels.apply"));

        // The list, the adapter and the floating button's listener exist only after this callback
        // runs.
        this.sessionsService.load(new GuardedDispatcher<SessionList>(this) {
            @Override
            public void onDispatch(boolean isAttached, SessionList sessions) {
                // Setup filter list
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                // requireNonNull throws if the fragment is no longer attached to an activity when
                // the data arrives.
                adapter = new SessionFilterAdapter(Objects.requireNonNull(getActivity()), sessions, getLevel(), featureId, filteredTracks, filteredLocations);
                RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.list);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setHasFixedSize(true);
                // The RecyclerView gets the BaseFragment-wrapped adapter, while the header
                // decoration below is given the unwrapped one.
                recyclerView.setAdapter(wrapAdapter(adapter));
                recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));

                // The listener is attached here rather than in setupViews so that it can reach the
                // adapter created above.
                FloatingActionButton clear = (FloatingActionButton) findCachedView(ViewIds.filter_btn);
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.applyFilter();
                    }
                });

                hideProgressWheel();
            }
        });
    }

    @Override
    public void refresh() {
        ThemeStyler themer = this.getThemer();
        RelativeLayout background = (RelativeLayout) findCachedView(ViewIds.background);
        themer.applyGradientBackground(background);

        FloatingActionButton clear = (FloatingActionButton) findCachedView(ViewIds.filter_btn);
        clear.setColorNormal(themer.getAccentColor());
        // The clear-filter icon is tinted with the tertiary text colour and drawn on an
        // accent-coloured button.
        clear.setIconDrawable(new BitmapDrawable(getResources(), ImageUtils.getTintedDrawable(this.getActivity(), R.drawable.floating_clear_filter, themer.getTertiaryTextColor())));

        themer.applyAccentButtonStyle(Arrays.asList((Button) findCachedView(ViewIds.apply)));
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = Objects.requireNonNull(this.getArguments());
        this.featureId = Objects.requireNonNull(arguments.getString("feature_id"));
        String filter = arguments.getString("filter");


        if (filter == null) {
            throw new NullPointerException();
        }


        // The filter argument is a JSON object whose "tracks" and "locations" values are strings
        // that each hold a JSON array, so each value is parsed a second time.
        JSONObject filterAsJsonObject = JsonHelper.INSTANCE.parseJsonObject(filter);

        String filteredTracksAsJsonObject = JsonHelper.INSTANCE.getString(filterAsJsonObject, "tracks");
        // A missing tracks entry aborts creation with a NullPointerException instead of opening
        // with no filter.
        if (filteredTracksAsJsonObject == null) {
            throw new NullPointerException();
        }
        JSONArray filteredTracksAsJsonArray = JsonHelper.INSTANCE.parseJsonArray(filteredTracksAsJsonObject);
        this.filteredTracks = new Attendance(filteredTracksAsJsonArray);

        String filteredLocationsAsJsonString = JsonHelper.INSTANCE.getString(filterAsJsonObject, "locations");
        if (filteredLocationsAsJsonString == null) {
            throw new NullPointerException();
        }

        JSONArray filteredLocationsAsJsonArray = JsonHelper.INSTANCE.parseJsonArray(filteredLocationsAsJsonString);
        this.filteredLocations = new LocationList4(filteredLocationsAsJsonArray);


        // The service needs the activity, which is available here once the fragment is attached.
        this.sessionsService = new Sessions(Objects.requireNonNull(this.getActivity()), this.featureId, this.getLevel());
    }

    // Looks a view up once and keeps it by id until the cache is cleared.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // With no root view the method returns null without caching, so a later call after the
        // view exists retries the lookup.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // Whatever findViewById returns is stored, and the same instance is reused for that id
            // until clearCache.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps a recreated view from receiving stale
        // references from the old hierarchy.
        this.clearCache();
    }

    @Override
    public void onProgressHidden() {
    }
}
