/*
 * Shows an organisation's tickets in a searchable list sorted by name, and keeps that list current
 * using two repositories: one for tickets and one for ticket logs. Each resume runs refreshData,
 * which reloads the organisation, reads the stored location and rebuilds the list from
 * ticketsService. It then starts a remote ticket fetch; on success that fetch starts a log fetch,
 * and the log fetch's success starts a background log sync and another list reload. The
 * organisation field must be set by loadOrganisation in onCreate before the repositories are built
 * or any view code reads it. Two busy flags stop a second fetch of the same kind from starting
 * while one is running. The buttons open the settings, scan and ticket-creation screens, passing
 * the organisation id and, for the last two, the selected location id.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arasthel.asyncjob.AsyncJob;
import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.components.search.SearchComponent;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.ActivityInitializer;
import io.aida.plato.feature.OrganisationRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.TicketLogRepository;
import io.aida.plato.feature.TicketRepository;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.models.App;
import io.aida.plato.models.LocationItem;
import io.aida.plato.models.LogList;
import io.aida.plato.models.TicketList;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class TMTicketsActivity extends TicketMasterBaseActivity {

    /**
     * Built in onCreate with the loaded organisation; loadTickets reads from it and
     * fetchNewTickets fetches published tickets through it.
     */
    private TicketRepository ticketsService;

    /**
     * Replaced with a new repository on every loadOrganisation call.
     */
    private OrganisationRepository subOrganisationsService;

    /**
     * Built in onCreate; used to load, fetch and sync ticket logs.
     */
    private TicketLogRepository ticketLogsService;

    private SearchComponent searchComponent;


    // ticket list data sources
    private TicketList tickets = new TicketList();

    /**
     * Replaced only when loadTickets receives a log list that is not equal to the one held.
     */
    private LogList ticketLogs = new LogList();


    /**
     * Stays null until the first list build, so the search callbacks check it before filtering.
     */
    private TicketsAdapter adapter;

    /**
     * Set only by loadOrganisation, never to null; refreshData reloads it on every resume.
     */
    private App organisation;

    /**
     * Holds the id of the stored location once updateSelectedLocation resolves it, and ""
     * otherwise.
     */
    private String selectedLocationId = "";

    /**
     * Set just before a published-ticket fetch starts and cleared in both of its callbacks.
     */
    private boolean isFetchingTickets;

    /**
     * Set just before a log fetch starts and cleared in both of its callbacks.
     */
    private boolean isFetchingLogs;

    private HashMap _$_findViewCache;

    /**
     * Looks each view up once with findViewById and caches it in a map created on first use. A
     * null result is stored too, but because get then returns null, that view is looked up again
     * on the next call.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings screen, started with request code 1018, closes this screen, and only
        // when it returns result code -1. Other results, including ticket creation's 1017, fall
        // through, and onResume refreshes the list instead.
        if (requestCode == 1018 && resultCode == -1) {
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tm_tickets);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // The extras must be stored before getExtras reads them; organisation_id comes from them.
        this.setExtras(intent.getExtras());
        Bundle extras = this.getExtras();
        String organisationId = extras.getString("organisation_id");
        OrganisationLevel level = this.getLevel();
        // The initializer is built with this screen and its level; the instance is not kept.
        new ActivityInitializer(this, level);
        // Must run before the two repositories below, which are built with the loaded
        // organisation; an id that matches no organisation throws here.
        this.loadOrganisation(organisationId);
        App currentOrganisation = this.organisation;
        OrganisationLevel serviceLevel = this.getLevel();
        this.ticketsService = new TicketRepository(currentOrganisation, this, serviceLevel);
        currentOrganisation = this.organisation;
        serviceLevel = this.getLevel();
        this.ticketLogsService = new TicketLogRepository(currentOrganisation, this, serviceLevel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onPostCreate has called setupViews and refresh, and again on every return to
        // this screen, so the data is reloaded each time.
        this.refreshData();
    }

    @Override
    public void refresh() {
        // Lets the base class colour the status bar before the views here are styled.
        super.refresh();
        ThemeStyler themer = this.getThemer();
        RelativeLayout bigContainer = (RelativeLayout)this._$_findCachedViewById(ViewIds.big_container);
        Intrinsics.checkExpressionValueIsNotNull(bigContainer, "big_container");
        // Styles the container as a card, with the event name and location label as its styled
        // text views.
        themer.applyCardTextStyle(bigContainer, new ArrayList(), CollectionsKt.listOf(new TextView[]{(TextView)this._$_findCachedViewById(ViewIds.event_name), (TextView)this._$_findCachedViewById(ViewIds.selected_location)}));
        ((ImageView)this._$_findCachedViewById(ViewIds.settings)).setImageBitmap(ImageUtils.getTintedBitmap(this, R.drawable.modal_settings, this.getThemer().getAccentColor()));
        ((TextView)this._$_findCachedViewById(ViewIds.new_attendee)).setTextColor(this.getThemer().getAccentColor());
        MaterialProgressBar progressBar = (MaterialProgressBar)this._$_findCachedViewById(ViewIds.data_fetch_indicator);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "data_fetch_indicator");
        // Tints the progress indicator with the accent colour at 0.5 alpha, so it appears lighter
        // than the settings icon and the new-attendee text.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ImageUtils.withAlpha(this.getThemer().getAccentColor(), 0.5F)));
        TextView eventName = (TextView)this._$_findCachedViewById(ViewIds.event_name);
        Intrinsics.checkExpressionValueIsNotNull(eventName, "event_name");
        App currentOrganisation = this.organisation;
        // Throws if the organisation was never loaded.
        if(currentOrganisation == null){
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }
        eventName.setText( currentOrganisation.getName());
        // Outlines the scan button and tints its QR icon with the tertiary text colour.
        this.getThemer().applyOutlinedViewBackground(CollectionsKt.listOf((ImageButton)this._$_findCachedViewById(ViewIds.scan)));
        ((ImageButton)this._$_findCachedViewById(ViewIds.scan)).setImageBitmap(ImageUtils.getTintedBitmap(this, R.drawable.qr_selected, this.getThemer().getTertiaryTextColor()));
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupViews() {
        this.searchComponent = new SearchComponent();
        SearchComponent search = this.searchComponent;
        if (search == null) {
            Intrinsics.throwNpe();
        }

        search.attach(this, (RelativeLayout)this._$_findCachedViewById(ViewIds.container), this.getThemer(), false, null, new SearchListener() {
            @Override
            protected void onSearchClosed() {
            }

            @Override
            protected void onSearchCleared() {
                // Search text entered before the first list build is ignored, because no adapter
                // exists yet.
                if (TMTicketsActivity.this.adapter != null) {
                    TicketsAdapter ticketsAdapter = TMTicketsActivity.this.adapter;
                    if (ticketsAdapter == null) {
                        Intrinsics.throwNpe();
                    }

                    // Clearing the search resets the filter to the empty query.
                    ticketsAdapter.filter("");
                }

            }

            @Override
            protected void onTextChanged(String s) {
                Intrinsics.checkParameterIsNotNull(s, "s");
                if (TMTicketsActivity.this.adapter != null) {
                    TicketsAdapter ticketsAdapter = TMTicketsActivity.this.adapter;
                    if (ticketsAdapter == null) {
                        Intrinsics.throwNpe();
                    }

                    ticketsAdapter.filter(s);
                }

            }
        });
        ((ImageView)this._$_findCachedViewById(ViewIds.settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(TMTicketsActivity.this, TMSettingsActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(TMTicketsActivity.this.getLevel());
                builder.putString("organisation_id", TMTicketsActivity.this.organisation.getId());
                builder.apply();
                // Started for result with 1018 so that onActivityResult can close this screen when
                // settings report -1.
                TMTicketsActivity.this.startActivityForResult(intent, 1018);
            }
        });
        ((ImageButton)this._$_findCachedViewById(ViewIds.scan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(TMTicketsActivity.this, TMOrganiserScanActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(TMTicketsActivity.this.getLevel());
                builder.putString("organisation_id", TMTicketsActivity.this.organisation.getId());
                // The scanner receives the current location id, which is "" when none is selected.
                builder.putString("location_id", TMTicketsActivity.this.selectedLocationId);
                builder.apply();
                TMTicketsActivity.this.startActivity(intent);
            }
        });
        ((TextView)this._$_findCachedViewById(ViewIds.new_attendee)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(TMTicketsActivity.this, TMCreateTicketActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(TMTicketsActivity.this.getLevel());
                builder.putString("organisation_id", TMTicketsActivity.this.organisation.getId());
                builder.putString("location_id", TMTicketsActivity.this.selectedLocationId);
                builder.apply();
                // Started for result with 1017; onActivityResult does not act on this code.
                TMTicketsActivity.this.startActivityForResult(intent, 1017);
            }
        });
    }

    /**
     * Rebuilds the whole list: it sorts the tickets by full name, then creates a new adapter over
     * the current tickets, logs, organisation and selected location.
     */
    private final void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // This is the same object as the tickets field, so the sort reorders the field itself.
        List ticketList = (List)this.tickets;
        // Sorting is skipped for zero or one ticket.
        if (ticketList.size() > 1) {
            CollectionsKt.sortWith(ticketList, new TicketComparator());
        }

        OrganisationLevel level = this.getLevel();
        TicketList ticketsData = this.tickets;
        LogList logsData = this.ticketLogs;
        App currentOrganisation = this.organisation;
        if(currentOrganisation == null){
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }
        String locationId = this.selectedLocationId;
        this.adapter = new TicketsAdapter(this, level, ticketsData, logsData, currentOrganisation, locationId);
        RecyclerView list = (RecyclerView)this._$_findCachedViewById(ViewIds.list);
        if (list == null) {
            Intrinsics.throwNpe();
        }

        list.setLayoutManager(layoutManager);
        ((RecyclerView)this._$_findCachedViewById(ViewIds.list)).setHasFixedSize(true);
        list = (RecyclerView)this._$_findCachedViewById(ViewIds.list);
        if (list == null) {
            Intrinsics.throwNpe();
        }

        TicketsAdapter ticketsAdapter = this.adapter;
        if (ticketsAdapter == null) {
            Intrinsics.throwNpe();
        }

        // The adapter is passed through wrapAdapter before it is attached.
        list.setAdapter(this.wrapAdapter(ticketsAdapter));
    }

    /**
     * Loads tickets from ticketsService, then the logs for the selected location, and rebuilds the
     * list only if either differs from what is held. An empty ticket result leaves everything as
     * it is and skips loading logs; both error callbacks do nothing.
     */
    private final void loadTickets() {
        TicketRepository service = this.ticketsService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tmTicketsService");
        }

        service.loadTickets(new ResultCallback<TicketList>() {
            @Override
            public void onError(List<String> errors) {
            }

            @Override
            public void onSuccess(TicketList data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                if (!data.isEmpty()) {
                    // A Ref holds the flag so that the nested log callback can both read it and
                    // set it.
                    final Ref.BooleanRef changed = new Ref.BooleanRef();
                    changed.element = false;
                    // Example: if the same tickets arrive with a longer log list, the inner
                    // callback sets changed and the list is rebuilt; if both tickets and logs are
                    // equal, the current adapter stays.
                    if (!Intrinsics.areEqual(TMTicketsActivity.this.tickets, data)) {
                        TMTicketsActivity.this.tickets = data;
                        changed.element = true;
                    }

                    // Logs are requested only after tickets arrive, for the location id held at
                    // that moment.
                    TMTicketsActivity.this.ticketLogsService.loadTicketLogs(TMTicketsActivity.this.selectedLocationId, new ResultCallback<LogList>() {
                        @Override
                        public void onError(List<String> errors) {
                        }

                        @Override
                        public void onSuccess(LogList data) {
                            Intrinsics.checkParameterIsNotNull(data, "data");
                            if (!Intrinsics.areEqual(TMTicketsActivity.this.ticketLogs, data)) {
                                TMTicketsActivity.this.ticketLogs = data;
                                changed.element = true;
                            }

                            if (changed.element) {
                                TMTicketsActivity.this.setupRecyclerView();
                            }

                        }
                    });
                }

            }
        });
    }

    /**
     * Fetches published tickets from the ticket marker stored for this organisation's level; the
     * success callback goes on to fetch ticket logs.
     */
    private final void fetchNewTickets() {
        OrganisationLevel.Factory levelFactory = OrganisationLevel.factory;
        App platformSource = this.organisation;
        if(platformSource == null){
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        String platformId = platformSource.getPlatformId();
        App domainSource = this.organisation;
        if(domainSource == null){
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        String domainId = domainSource.getDomainId();
        App idSource = this.organisation;
        if(idSource == null){
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        // Builds the preference key from the platform, domain and organisation ids, in the same
        // way updateSelectedLocation does for the stored location.
        final OrganisationLevel session = levelFactory.create(platformId, domainId, idSource.getId());
        // A call made while a fetch is running does nothing, not even build a new request.
        if (!this.isFetchingTickets) {

            this.isFetchingTickets = true;
            MaterialProgressBar progressBar = (MaterialProgressBar)this._$_findCachedViewById(ViewIds.data_fetch_indicator);
            Intrinsics.checkExpressionValueIsNotNull(progressBar, "data_fetch_indicator");
            // Shown here, and hidden by this fetch's error callback or by either loadTicketLogs
            // callback after a success.
            progressBar.setVisibility(View.VISIBLE);


            TicketRepository service = this.ticketsService;
            if (service == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tmTicketsService");
            }

            PreferenceStore preferences = PreferenceStore.instance;
            service.fetchPublishedTickets(preferences.getTicketMarker(this, session), new ResultCallback<TicketList>() {
                @Override
                public void onError(List<String> errors) {
                    MaterialProgressBar progressBar = (MaterialProgressBar)TMTicketsActivity.this._$_findCachedViewById(ViewIds.data_fetch_indicator);
                    Intrinsics.checkExpressionValueIsNotNull(progressBar, "data_fetch_indicator");
                    progressBar.setVisibility(View.INVISIBLE);
                    isFetchingTickets = false;
                }

                @Override
                public void onSuccess(TicketList data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    // Clears the flag, then hands on to loadTicketLogs with the same level; that
                    // step hides the progress bar. Example: 3 tickets give the toast "3 new
                    // tickets loaded"; an empty result shows no toast but still fetches logs.
                    isFetchingTickets = false;
                    TMTicketsActivity.this.loadTicketLogs(session);
                    if (!data.isEmpty()) {
                        String message = String.valueOf(data.size()) + " new tickets loaded";
                        ToastUtil.showLongToast(TMTicketsActivity.this, message);
                    }

                }
            });
        }

    }

    /**
     * The organisation is reloaded first so that the location lookup and the list use its latest
     * data. The location is resolved before loadTickets, because the log request and the adapter
     * read selectedLocationId.
     */
    private final void refreshData() {
        App currentOrganisation = this.organisation;
        if(currentOrganisation == null){
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        this.loadOrganisation(currentOrganisation.getId());
        this.updateSelectedLocation();
        this.loadTickets();
        this.fetchNewTickets();
    }

    /**
     * Runs syncUnsyncedLogs on a background thread through AsyncJob. When that finishes, and the
     * returned count is positive, it reloads the list and shows the count.
     */
    private final void syncTicketLogs() {
        AsyncJob.AsyncJobBuilder builder = new AsyncJob.AsyncJobBuilder<>();
        builder.doInBackground(new AsyncJob.AsyncAction<Integer>() {
            @Override
            public final Integer doAsync() {
                return TMTicketsActivity.this.ticketLogsService.syncUnsyncedLogs();
            }
        });
        builder.doWhenFinished(new AsyncJob.AsyncResultAction<Object>() {
            @Override
            public final void onResult(Object result) {
                // The result arrives as an Object and is cast to Integer. Example: 2 gives the
                // toast "2 Ticket Logs synced"; null or 0 does nothing.
                if (result != null && (Integer)result > 0) {
                    TMTicketsActivity.this.loadTickets();
                    String message = result + " Ticket Logs synced";
                    ToastUtil.showLongToast(TMTicketsActivity.this, message);
                }

            }
        });
        AsyncJob job = builder.create();
        job.start();
    }

    /**
     * Resolves the location id stored for this organisation's level against the organisation's
     * locations. A match sets selectedLocationId and shows its title; no stored id, or an id not
     * among the locations, sets "" and shows "None".
     */
    private final void updateSelectedLocation() {
        PreferenceStore preferences = PreferenceStore.instance;
        OrganisationLevel.Factory levelFactory = OrganisationLevel.factory;
        App platformSource = this.organisation;
        if(platformSource == null){
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        String platformId = platformSource.getPlatformId();
        App domainSource = this.organisation;
        if(domainSource == null){
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        String domainId = domainSource.getDomainId();
        App idSource = this.organisation;
        if(idSource == null){
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        String locationId = preferences.getTmLocation(this, levelFactory.create(platformId, domainId, idSource.getId()));
        if (locationId != null) {
            LocationItem location = this.organisation.getLocations().findById(locationId);
            if (location != null) {
                String id = location.getId();
                // A matched location whose id is null throws.
                if (id == null) {
                    Intrinsics.throwNpe();
                }

                this.selectedLocationId = id;
                TextView selectedLocation = (TextView)this._$_findCachedViewById(ViewIds.selected_location);
                Intrinsics.checkExpressionValueIsNotNull(selectedLocation, "selected_location");
                selectedLocation.setText(location.getTitle());
            } else {
                this.selectedLocationId = "";
                TextView selectedLocation = (TextView)this._$_findCachedViewById(ViewIds.selected_location);
                Intrinsics.checkExpressionValueIsNotNull(selectedLocation, "selected_location");
                selectedLocation.setText("None");
            }
        } else {
            this.selectedLocationId = "";
            TextView selectedLocation = (TextView)this._$_findCachedViewById(ViewIds.selected_location);
            Intrinsics.checkExpressionValueIsNotNull(selectedLocation, "selected_location");
            selectedLocation.setText("None");
        }

    }

    /**
     * Fetches ticket logs from the stored log marker, together with this device's id; the busy
     * flag means a call made while a fetch is running does nothing.
     */
    private final void loadTicketLogs(OrganisationLevel session) {
        if (!this.isFetchingLogs) {
            this.isFetchingLogs = true;
            TicketLogRepository service = this.ticketLogsService;
            if (service == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");
            }

            PreferenceStore preferences = PreferenceStore.instance;
            // A null level throws before the request is made.
            if (session == null) {
                Intrinsics.throwNpe();
            }

            service.fetchTicketLogs(preferences.getTicketLogMarker(this, session), PreferenceStore.instance.getDeviceId(this),
                    new ResultCallback<LogList>() {
                @Override
                public void onError(List<String> errors) {
                    MaterialProgressBar progressBar = (MaterialProgressBar)TMTicketsActivity.this._$_findCachedViewById(ViewIds.data_fetch_indicator);
                    Intrinsics.checkExpressionValueIsNotNull(progressBar, "data_fetch_indicator");
                    progressBar.setVisibility(View.INVISIBLE);
                    TMTicketsActivity.this.isFetchingLogs = false;
                }

                @Override
                public void onSuccess(LogList data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    MaterialProgressBar progressBar = (MaterialProgressBar)TMTicketsActivity.this._$_findCachedViewById(ViewIds.data_fetch_indicator);
                    Intrinsics.checkExpressionValueIsNotNull(progressBar, "data_fetch_indicator");
                    progressBar.setVisibility(View.INVISIBLE);
                    TMTicketsActivity.this.isFetchingLogs = false;
                    // The sync and the reload both start here; the sync reloads the list again
                    // later if it uploaded any logs. Example: 4 new logs give the toast "4 new
                    // ticket logs loaded".
                    TMTicketsActivity.this.syncTicketLogs();
                    TMTicketsActivity.this.loadTickets();
                    if (!data.isEmpty()) {
                        String message = String.valueOf(data.size()) + " new ticket logs loaded";
                        ToastUtil.showLongToast(TMTicketsActivity.this, message);
                    }

                }
            });

        }
    }

    /**
     * Builds a fresh organisation repository for the level's organisation id, then picks the
     * organisation whose id equals organisationId by linear search, keeping the first match.
     */
    private final void loadOrganisation(String organisationId) {
        this.subOrganisationsService = new OrganisationRepository(this, this.getLevel().getOrganisationId(), this.getLevel());
        OrganisationSource source = this.subOrganisationsService;
        if (source == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
        }

        Iterator iterator = source.getOrganisations().iterator();

        Object match;
        // The loop stops at the first equal id (the comparison also handles nulls), or leaves
        // match null once the iterator is exhausted.
        do {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }

            match = iterator.next();
        } while (!Intrinsics.areEqual(((App)match).getId(), organisationId));

        // When no organisation matches, this throws, so the organisation field is never set to
        // null.
        if(match == null){
            Intrinsics.throwNpe();
        }

        this.organisation = (App)match;
    }
}
