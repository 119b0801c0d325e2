/*
 * Shows one feature's agenda sessions in a RecyclerView, optionally narrowed to one date and to
 * the sessions the user attends. onCreate reads the arguments and builds the Sessions loader.
 * initViews calls loadSessions, whose callback narrows the list, builds and attaches the
 * AgendaAdapter, applies the current filter, sort and search text, and then hides the progress
 * wheel. While the view exists, EventBus events replace the filter, sort or search text and
 * re-filter the adapter, or update one session in place. Views are looked up through a per-view
 * cache that is cleared when the view is destroyed.
 */
package io.aida.plato.activities.agenda;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.RsvpFeature;
import io.aida.plato.feature.Sessions;
import io.aida.plato.content.base.RecordStore;
import io.aida.plato.models.Attendance;
import io.aida.plato.models.BaseList;
import io.aida.plato.models.LocationList4;
import io.aida.plato.models.Session2;
import io.aida.plato.models.SessionList;
import io.aida.plato.models.SessionStatus;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.recyclerview.RecyclerViewUtils;

import java.util.Date;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class AgendaSessionsFragment extends BaseFragment {
   
    /**
     * Replaced by the tracks of each TracksAndLocations event and passed to filterSessions as its
     * first argument.
     */
    private Attendance filter = new Attendance();
    private LocationList4 sort = new LocationList4();
    private String featureId;
    private String layout;
    /**
     * Non-null from construction, so filterSessions gets a string even before any SearchQuery
     * event arrives.
     */
    private String searchText = "";
    
    private boolean mySessions;
    /**
     * Stays null unless a "date" argument is given; when set, the loaded list is cut down with
     * forDate.
     */
    private Date selectedDate;
    private AgendaAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Sessions sessionsService;
    
    /**
     * Assigned in stages inside the load callback: the full list, then the list for the selected
     * date, then possibly only the attended sessions.
     */
    private BaseList<Session2> sessions;

    /**
     * Created lazily by findViewCached and emptied by clearCache.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Static accessors like this one let code holding a fragment reference read or write its
     * private fields; the load callback below uses several of them.
     */
    public static final AgendaAdapter getAdapter(AgendaSessionsFragment agendaSessionsFragment) {
        return agendaSessionsFragment.adapter;
    }

    public static final LinearLayoutManager getLayoutManager(AgendaSessionsFragment agendaSessionsFragment) {
        return agendaSessionsFragment.layoutManager;
    }

    public static final BaseList<Session2> getSessions(AgendaSessionsFragment agendaSessionsFragment) {
        return agendaSessionsFragment.sessions;
    }

    public static final void setSessions(AgendaSessionsFragment agendaSessionsFragment, BaseList<Session2> baseList) {
        agendaSessionsFragment.sessions = baseList;
    }

    public static final String getFeatureId(AgendaSessionsFragment agendaSessionsFragment) {
        return agendaSessionsFragment.featureId;
    }

    public static final String getLayout(AgendaSessionsFragment agendaSessionsFragment) {
        return agendaSessionsFragment.layout;
    }

    public static final Date getSelectedDate(AgendaSessionsFragment agendaSessionsFragment) {
        return agendaSessionsFragment.selectedDate;
    }

    public static final boolean isMySessions(AgendaSessionsFragment agendaSessionsFragment) {
        return agendaSessionsFragment.mySessions;
    }
    
    public static final Attendance getFilter(AgendaSessionsFragment agendaSessionsFragment) {
        return agendaSessionsFragment.filter;
    }
    
    public static final LocationList4 getSort(AgendaSessionsFragment agendaSessionsFragment) {
        return agendaSessionsFragment.sort;
    }
    
    /**
     * The same level object is handed to Sessions, RsvpFeature, AccessGuard and AgendaAdapter.
     */
    public static final OrganisationLevel getEventConfig(AgendaSessionsFragment agendaSessionsFragment) {
        return agendaSessionsFragment.getLevel();
    }
    
    public static final void setAdapter(AgendaSessionsFragment agendaSessionsFragment, AgendaAdapter agendaAdapter) {
        agendaSessionsFragment.adapter = agendaAdapter;
    }
    
    public static final void setLayoutManager(AgendaSessionsFragment agendaSessionsAdapter,
                                 LinearLayoutManager linearLayoutManager) {
        agendaSessionsAdapter.layoutManager = linearLayoutManager;
    }
    
    /**
     * Only hides the progress wheel; it does not rebind or re-filter the adapter.
     */
    public static final void refreshView(AgendaSessionsFragment agendaSessionsAdapter) {
        agendaSessionsAdapter.onDataLoaded();
    }
    
    // the sessions are shown: hide the progress wheel
    private void onDataLoaded() {
        hideProgressWheel();
    }

    public static final String getSearchText(AgendaSessionsFragment agendaSessionsFragment) {
        return agendaSessionsFragment.searchText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing "feature_id" or "layout" argument throws NullPointerException here, before any
        // loading starts.
        featureId = args.getString("feature_id");
        if (featureId == null) Intrinsics.throwNpe();
        layout = args.getString("layout");
        if (layout == null) Intrinsics.throwNpe();
        String date = args.getString("date");
        if (date != null) {
            // The date argument must be an ISO timestamp for parseIsoTimestamp.
            selectedDate = DateUtils.parseIsoTimestamp(date);
        }
        // Absent "my_sessions" means every session is shown, not only attended ones.
        mySessions = args.getBoolean("my_sessions", false);
        FragmentActivity activity = getActivity();
        if (activity == null) Intrinsics.throwNpe();
        // loadSessions depends on this loader, so it is built here from the activity, feature id
        // and level.
        sessionsService = new Sessions(activity, featureId, getLevel());
    }

    @Override
    public void onDestroyView() {
        // Unregistering pairs with the register call in onViewCreated, so no event reaches a
        // fragment without a view; clearCache then drops views that belonged to the destroyed
        // hierarchy.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        clearCache();
    }

    /**
     * Filter and sort are replaced together, then reapplied with the current search text.
     */
    public void onEvent(TracksAndLocations event) {
        filter = event.getTracks();
        sort = event.getLocations();
        updateAdapter();
    }

    public final void updateAdapter() {
        // The adapter is null until the load callback builds it; events arriving earlier only
        // update the fields, which are applied once the adapter exists.
        if(adapter != null) adapter.filterSessions(filter, sort, searchText);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sessions;
    }
    
    @Override
    protected void initViews() {
        loadSessions();
    }
    
    @Override
    public void setupViews() {
    
    }
    
    @Override
    public void onProgressHidden() {
        // Uses the adapter and layout manager created in the load callback.
        RecyclerViewUtils.scrollToCurrent(adapter, layoutManager);
    }
    
    @Override
    public void loadData() {
        // Hides the loading container and styles the list view, both found through the view cache.
        LinearLayout loadingContainer = (LinearLayout) findViewCached(ViewIds.loading_container);
        loadingContainer.setVisibility(View.GONE);
        RecyclerViewUtils.applyStyle((RecyclerView) findViewCached(ViewIds.list));
    }

    @Override
    public void applyTheme() {
        ThemeStyler styler = getThemeStyler();
        View view = getView();
        if (view == null) Intrinsics.throwNpe();
        styler.applyTo(view);
    }

    private void loadSessions() {
        sessionsService.load(new GuardedDispatcher<SessionList>(this) {
            @Override
            public void onDispatch(boolean success, SessionList data) {
                // Stores the loaded SessionList as the full list; the following steps replace it
                // in place.
                setSessions(AgendaSessionsFragment.this, data);
                // A fresh layout manager is made on each load and later attached to the list.
                layoutManager = new LinearLayoutManager(getActivity());
                if (selectedDate != null) {
                    sessions = sessions.forDate(selectedDate);
                }
                // The attended-only pass runs through runIfAllowedOnly; the adapter below is built
                // from whatever sessions holds when that call returns.
                AccessGuard.runIfAllowedOnly(getActivity(), getEventConfig(AgendaSessionsFragment.this), new Refreshable() {
                    @Override
                    public final void refresh() {
                        if (isMySessions(AgendaSessionsFragment.this)) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) Intrinsics.throwNpe();
                            RecordStore<SessionStatus> sessionStatuses = new RsvpFeature(activity,
                                    getFeatureId(AgendaSessionsFragment.this),
                                    getEventConfig(AgendaSessionsFragment.this));
                            SessionList sessionsWithStatus = new SessionList();
                            // A session is kept only if a status is stored for its id and it is
                            // attending; with three sessions whose statuses are attending, not
                            // attending and missing, one remains.
                            for (Session2 session : sessions) {
                                SessionStatus status = sessionStatuses.getById(session.getId());
                                if (status != null && status.isAttending()) {
                                    sessionsWithStatus.add(session);
                                }
                            }
                            sessions = sessionsWithStatus;
                        }
                    }
                });
                FragmentActivity activity = getActivity();
                if (activity == null) Intrinsics.throwNpe();
                // Built from the narrowed list, the level, the feature id and the layout argument.
                adapter = new AgendaAdapter(activity, sessions, getLevel(),
                        getFeatureId(AgendaSessionsFragment.this), layout);
                ((RecyclerView) findViewCached(ViewIds.list)).setLayoutManager(layoutManager);
                ((RecyclerView) findViewCached(ViewIds.list)).setHasFixedSize(true);
                ((RecyclerView) findViewCached(ViewIds.list)).setAdapter(wrapAdapter(adapter));
                if (adapter != null) {
                    // Applies any filter, sort or search text that events stored before loading
                    // finished.
                    adapter.filterSessions(filter, sort, searchText);
                }
                // Hiding the wheel is the last step, after the list is attached and filtered.
                refreshView(AgendaSessionsFragment.this);
            }
        });
    }

    public void onEvent(final PostEvent event) {
        // Only posts whose type matches Session2's type are handled; the item JSON becomes a
        // Session2 that replaces its counterpart in the adapter.
        if (Intrinsics.areEqual(event.getType(), Session2.Companion.getType())) {
            Session2 session2 = new Session2(JsonHelper.INSTANCE.parseJsonObject(event.getItem()));
            if (adapter != null) adapter.updateItem(session2);
        }
    }
    
    public void onEvent(final SearchQuery event) {    
        // Keeps the current filter and sort and re-filters with the new search text.
        searchText = event.getSearchText();
        updateAdapter();
    }

    // Looks up views by id once and keeps them for later calls
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // On a miss the view is looked up in the fragment's root; with no root, null is returned
        // and nothing is cached.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null result from findViewById is stored too, so the next call finds null and
            // searches again.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearCache() {
        if (viewCache != null) {
            // Emptying the map, rather than dropping it, lets findViewCached refill it for a new
            // view.
            viewCache.clear();
        }
    }
}
