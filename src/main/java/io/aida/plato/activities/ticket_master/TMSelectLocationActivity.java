/*
 * Lists the organisation's check-in locations for selection, preceded by a "None" entry with an
 * empty id. loadData copies the intent extras, reads organisation_id and finds that organisation
 * in the repository, throwing when none matches. onPostCreate builds the list from the
 * organisation field that loadData sets. refresh themes the container and page title and tints the
 * close button; clicking the close button finishes the activity.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import io.aida.plato.feature.ActivityInitializer;
import io.aida.plato.feature.OrganisationRepository;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonObjectBuilder;
import io.aida.plato.models.App;
import io.aida.plato.models.LocationItem;
import io.aida.plato.models.LocationItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

public final class TMSelectLocationActivity extends TicketMasterBaseActivity {

    private LocationListAdapter locationAdapter;
    private App organisation;
    private OrganisationRepository subOrganisationsService;
    private HashMap<Integer, View> viewCache;

    private void setupLocationList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LocationItemList tempLocations = new LocationItemList();
        // Leading entry with an empty id for choosing no location.
        JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
        jsonObjectBuilder.putString("id", "");
        jsonObjectBuilder.putString("title", "None");
        JSONObject json = jsonObjectBuilder.getJson();
        LocationItem location = new LocationItem(json);
        tempLocations.add(location);
        // Check-in locations follow the None entry, so each sits one row lower: the first check-in
        // location appears at row 1.
        tempLocations.addAll(this.organisation.getLocations().getCheckinLocations());
        this.locationAdapter = new LocationListAdapter(this, this.organisation, tempLocations);

        ((RecyclerView) this.findCachedView(ViewIds.list)).setLayoutManager(layoutManager);
        ((RecyclerView) this.findCachedView(ViewIds.list)).setHasFixedSize(true);
        // The adapter is set through wrapAdapter rather than directly.
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.list);
        recyclerView.setAdapter(this.wrapAdapter(this.locationAdapter));
    }

    @Override
    public void setupViews() {
        ((ImageView) this.findCachedView(ViewIds.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                TMSelectLocationActivity.this.finish();
            }
        });
    }

    @Override
    public void loadData() {
        // The layout is set before setupViews, setupLocationList and refresh look up views by id.
        this.setContentView(R.layout.tm_analytics);
        new ActivityInitializer(this, this.getLevel());
        Intent intent = this.getIntent();
        // The base class's extras are replaced by the intent's extras before organisation_id is
        // read.
        this.setExtras(intent.getExtras());
        Bundle extras = this.getExtras();

        // A missing id is not checked here: a null id matches only an organisation whose getId()
        // is null; otherwise the search ends with a NullPointerException.
        String organisationId = extras.getString("organisation_id");
        this.subOrganisationsService = new OrganisationRepository(this, this.getLevel().getKey(), this.getLevel());
        OrganisationSource organisationSource = this.subOrganisationsService;

        Iterator iterator = organisationSource.getOrganisations().iterator();

        Object found;
        while (true) {
            if (iterator.hasNext()) {
                Object element = iterator.next();
                App it = (App) element;
                if (!Objects.equals(it.getId(), organisationId)) {
                    continue;
                }

                found = element;
                break;
            }

            found = null;
            break;
        }

        if (found == null) {
            throw new NullPointerException();
        }

        this.organisation = (App) found;
    }

    @Override
    public void refresh() {
        super.refresh();
        ThemeStyler themer = this.getThemer();
        RelativeLayout container = (RelativeLayout) this.findCachedView(ViewIds.container);
        TextView pageTitle = (TextView) this.findCachedView(ViewIds.page_title);
        // The container is styled as a card with an empty first list and the page title in the
        // second list.
        themer.applyCardTextStyle(container, new ArrayList(), CollectionsKt.listOf(pageTitle));
        ((ImageView) this.findCachedView(ViewIds.close)).setImageBitmap(ImageUtils.getTintedBitmap(this, R.drawable.modal_close, this.getThemer().getLightTextColor()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Builds the list after creation, using the organisation that loadData set.
        this.setupLocationList();
    }

    // Looks up each view once and keeps it by id.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View cached = this.viewCache.get(id);
        View view;
        // A null entry is looked up again, so a view that was not found is retried on each call.
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        } else {
            view = cached;
        }
        return view;
    }
}
