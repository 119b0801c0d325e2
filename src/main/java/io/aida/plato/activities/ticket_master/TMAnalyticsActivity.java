/*
 * Screen that lists ticket logs for one sub-organisation. loadData finds the organisation whose id
 * matches the "organisation_id" extra and creates the log repository for it. Every onResume loads
 * the local logs, then the unsynced logs, and then rebuilds the list adapter from both. The sync
 * button pushes unsynced logs in the background and reloads the list when at least one log was
 * sent. Views are found through a per-activity cache keyed by view id.
 */
package io.aida.plato.activities.ticket_master;

import com.arasthel.asyncjob.AsyncJob;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.ActivityInitializer;
import io.aida.plato.feature.OrganisationRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.TicketLogRepository;
import io.aida.plato.feature.TicketRepository;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.models.App;
import io.aida.plato.models.LocationItem;
import io.aida.plato.models.LocationList;
import io.aida.plato.models.LocationList4;
import io.aida.plato.models.LogList;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class TMAnalyticsActivity extends TicketMasterBaseActivity {
    private App organisation;
    private TicketAnalyticsAdapter adapter;
    private LogList ticketLogs;
    private TicketLogRepository tmTicketLogsService;
    private OrganisationRepository subOrganisationsService;
    private LogList pendingLogs;
    /**
     * View cache used by _$_findCachedViewById, created on first use.
     */
    private HashMap _$_findViewCache;

    public TMAnalyticsActivity() {
        new LocationList();
        // Both log lists start empty. loadLogs compares incoming data against these values.
        this.ticketLogs = new LogList();
        this.pendingLogs = new LogList();
    }

    @Override
    public void loadData() {
        this.setContentView(R.layout.tm_analytics);
        OrganisationLevel initializerLevel = this.getLevel();
        new ActivityInitializer(this, initializerLevel);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // The intent extras are stored first so that getExtras can read them. Missing extras throw
        // a NullPointerException at the check below.
        this.setExtras(intent.getExtras());
        Bundle extras = this.getExtras();
        if (extras == null) {
            Intrinsics.throwNpe();
        }

        String organisationId = extras.getString("organisation_id");
        String org_id = this.getLevel().getOrganisationId();
        OrganisationLevel repositoryLevel = this.getLevel();
        this.subOrganisationsService = new OrganisationRepository(this, org_id, repositoryLevel);
        OrganisationSource subOrgs = this.subOrganisationsService;
        if (subOrgs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
        }

        // first sub-organisation whose id matches the requested one
        Iterator iterator = subOrgs.getItems().iterator();
        Object found;
        do {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }
            found = iterator.next();
        } while (!Intrinsics.areEqual(((App) found).getId(), organisationId));

        // found stays null when no sub-organisation has the requested id. That throws here, so the
        // screen cannot open without a valid organisation_id.
        if (found == null) {
            Intrinsics.throwNpe();
        }

        this.organisation = (App) found;
        App organisation = this.organisation;
        if (organisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        OrganisationLevel ticketsLevel = this.getLevel();
        new TicketRepository(organisation, this, ticketsLevel);
        App logsOrganisation = this.organisation;
        if (logsOrganisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        OrganisationLevel logsLevel = this.getLevel();
        // loadLogs and syncLogs read this field, so both depend on loadData having run before
        // them.
        this.tmTicketLogsService = new TicketLogRepository(logsOrganisation, this, logsLevel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.loadLogs();
    }

    /**
     * Loads in two chained steps: local logs first, then unsynced logs, and only then the adapter
     * rebuild. A failure at either step is ignored, which leaves the current list in place.
     */
    private final void loadLogs() {
        TicketLogRepository service = this.tmTicketLogsService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");
        }

        ResultCallback callback = new ResultCallback<LogList>() {
            @Override
            public void onSuccess(LogList data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                // The stored list is replaced only when the new data is not equal to it by equals.
                if (!Intrinsics.areEqual(TMAnalyticsActivity.this.ticketLogs, data)) {
                    TMAnalyticsActivity.this.ticketLogs = data;
                }

                TMAnalyticsActivity.this.tmTicketLogsService.loadUnsynced(new ResultCallback<LogList>() {
                    @Override
                    public void onSuccess(LogList data) {
                        Intrinsics.checkParameterIsNotNull(data, "data");
                        if (!Intrinsics.areEqual(TMAnalyticsActivity.this.pendingLogs, data)) {
                            TMAnalyticsActivity.this.pendingLogs = data;
                        }

                        // Called only after both loads succeed. Each reload creates a new adapter
                        // instead of updating the old one.
                        TMAnalyticsActivity.this.buildAdapter();
                    }

                    @Override
                    public void onFailure(List<String> errors) {
                    }
                });
            }

            @Override
            public void onFailure(List<String> errors) {
            }
        };
        service.loadLocalLogs(callback);
    }

    private final void buildAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The location list always has a "None" entry with an empty id at index 0, followed by the
        // organisation's locations.
        LocationList4 sessionRoomsAdapter = new LocationList4();
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.putString("id", "");
        builder.putString("title", "None");
        JSONObject json = builder.getJson();
        LocationItem defaultItem = new LocationItem(json);
        sessionRoomsAdapter.add(defaultItem);
        App organisation = this.organisation;
        if (organisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        sessionRoomsAdapter.addAll(organisation.getLocations().copy());
        App adapterOrganisation = this.organisation;
        if (adapterOrganisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        // The adapter receives both log lists as they are at this moment. Later reloads reach the
        // screen only by building a new adapter.
        this.adapter = new TicketAnalyticsAdapter(this, adapterOrganisation, sessionRoomsAdapter, this.ticketLogs, this.pendingLogs);
        RecyclerView list = (RecyclerView) this._$_findCachedViewById(R.id.list);
        Intrinsics.checkExpressionValueIsNotNull(list, "list");
        list.setLayoutManager(layoutManager);
        list = (RecyclerView) this._$_findCachedViewById(R.id.list);
        Intrinsics.checkExpressionValueIsNotNull(list, "list");
        list.setHasFixedSize(true);
        list = (RecyclerView) this._$_findCachedViewById(R.id.list);
        Intrinsics.checkExpressionValueIsNotNull(list, "list");
        TicketAnalyticsAdapter itemsAdapter = this.adapter;
        if (itemsAdapter == null) {
            Intrinsics.throwNpe();
        }

        list.setAdapter(this.wrapAdapter(itemsAdapter));
    }

    /**
     * syncUnsyncedLogs runs off the main thread and returns a count. The finish action then runs
     * with that count: for example, 3 reloads the list and shows "3 Ticket Logs synced", while 0
     * or null does nothing.
     */
    private final void syncLogs() {
        AsyncJob.AsyncJobBuilder task = new AsyncJob.AsyncJobBuilder<>();
        task.doInBackground(new AsyncJob.AsyncAction<Integer>() {
            @Override
            public final Integer doAsync() {
                return TMAnalyticsActivity.this.tmTicketLogsService.syncUnsyncedLogs();
            }
        });
        task.doWhenFinished(new AsyncJob.AsyncResultAction<Object>() {
            @Override
            public final void onResult(Object it) {
                if (it != null && ((Number) it).intValue() > 0) {
                    TMAnalyticsActivity.this.loadLogs();
                    ToastUtil.showLongToast(TMAnalyticsActivity.this, it + " Ticket Logs synced");
                }
            }
        });
        task.create().start();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Styles the container and the page title text from the theme. The close icon is tinted
        // with the light text colour, and the sync label uses the accent colour.
        this.getThemer().applyCardTextStyle((RelativeLayout) this._$_findCachedViewById(R.id.container), (List) (new ArrayList()), CollectionsKt.listOf((TextView) this._$_findCachedViewById(R.id.page_title)));
        ((ImageView) this._$_findCachedViewById(R.id.close)).setImageBitmap(ImageUtils.getTintedBitmap(this, R.drawable.modal_close, this.getThemer().getLightTextColor()));
        ((TextView) this._$_findCachedViewById(R.id.sync)).setTextColor(this.getThemer().getAccentColor());
    }

    @Override
    public void setupViews() {
        ((ImageView) this._$_findCachedViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TMAnalyticsActivity.this.finish();
            }
        });
        ((TextView) this._$_findCachedViewById(R.id.sync)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TMAnalyticsActivity.this.syncLogs();
            }
        });
    }

    /**
     * The first lookup of an id calls findViewById and stores the result. A null result is looked
     * up again on the next call, because null is treated as a cache miss.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }
}
