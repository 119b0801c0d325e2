/*
 * Form screen that creates a ticket for one sub-organisation at a chosen location. loadData reads
 * the "organisation_id" and "location_id" extras, finds the matching organisation, makes a
 * placeholder Ticket that supplies prefill values, and creates the ticket repository. On the first
 * onResume the form is built in this order: a ticket type dropdown, the default profile fields,
 * the organisation's user fields, and then each additional field group as a header followed by its
 * fields. Save sends the form's JSON to createTicket. On success the screen opens TMTicketActivity
 * with the new ticket and finishes; on failure it restores the save button.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.ActivityInitializer;
import io.aida.plato.feature.OrganisationRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.TicketRepository;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.models.AdditionalField;
import io.aida.plato.models.AdditionalFieldGroup;
import io.aida.plato.models.App;
import io.aida.plato.models.OptionList2;
import io.aida.plato.models.ProfileField;
import io.aida.plato.models.Ticket;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.form.FormAdapter;
import io.aida.plato.util.form.FormItem;
import io.aida.plato.util.form.FormItemList;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class TMCreateTicketActivity extends TicketMasterBaseActivity {
    private App organisation;
    private OrganisationRepository subOrganisationsService;
    private Ticket tmTicket;
    private TicketRepository tmTicketsService;
    private FormItemList formItems;
    private FormAdapter adapter;
    /**
     * View cache used by _$_findCachedViewById, created on first use.
     */
    private HashMap _$_findViewCache;
    /**
     * Taken from the "location_id" extra and passed on unchanged to TMTicketActivity after a
     * successful create.
     */
    private String selectedLocationId;

    @Override
    public void loadData() {
        this.setContentView(R.layout.tm_create_ticket);
        OrganisationLevel initializerLevel = this.getLevel();
        new ActivityInitializer(this, initializerLevel);
        // Missing extras, or a missing location_id, throw a NullPointerException here or just
        // below.
        Bundle extras = this.getExtras();
        if (extras == null) {
            Intrinsics.throwNpe();
        }

        String organisationId = extras.getString("organisation_id");
        extras = this.getExtras();
        if (extras == null) {
            Intrinsics.throwNpe();
        }

        String locationId = extras.getString("location_id");
        if (locationId == null) {
            Intrinsics.throwNpe();
        }

        this.selectedLocationId = locationId;
        OrganisationLevel secondInitializerLevel = this.getLevel();
        new ActivityInitializer(this, secondInitializerLevel);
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

        // found is null when no sub-organisation matches organisation_id. That throws, so the
        // screen requires a valid id.
        if (found == null) {
            Intrinsics.throwNpe();
        }

        this.organisation = (App) found;
        // Placeholder ticket with an empty id, an empty code and a user with an empty id.
        // buildFormItems reads the initial value of each field from it.
        JSONObject data = new JsonObjectBuilder().putString("id", "").putString("code", "").putObject("user", new JsonObjectBuilder().putString("id", "").build()).build();
        this.tmTicket = new Ticket(data);
        App organisation = this.organisation;
        if (organisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        OrganisationLevel ticketsLevel = this.getLevel();
        // Used by the save handler to send createTicket.
        this.tmTicketsService = new TicketRepository(organisation, this, ticketsLevel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // formItems is set by setupList, so the form is built only on the first resume. Later
        // resumes keep the existing items and the values entered in them.
        if (this.formItems == null) {
            this.setupList();
        }
    }

    /**
     * Returns a new list on each call. Items for profile fields, user fields and group fields are
     * added in the organisation's own iteration order.
     */
    private final FormItemList buildFormItems() {
        App organisation = this.organisation;
        if (organisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        Iterable profileFields = organisation.getDefaultUserFields().getFields();
        OptionList2 ticketTypeOptions = organisation.getTicketTypes().toOptions();
        FormItemList items = new FormItemList();
        int dataType = FormItem.CONSTANTS.getDropdownType();
        // The first item is a required dropdown keyed "ticket_type_id", with options built from
        // the organisation's ticket types and an empty starting value.
        FormItem typeItem = new FormItem("ticket_type_id", "Ticket Type", dataType, true, 0, ticketTypeOptions, -1, -1, "", null, null, null, null, false, 15872, null);
        items.add(typeItem);
        Iterator fieldIterator = profileFields.iterator();

        while (fieldIterator.hasNext()) {
            ProfileField it = (ProfileField) fieldIterator.next();
            String id = it.getName();
            // Labels are shown with the first letter capitalized, for example "email" becomes
            // "Email".
            String title = StringsKt.capitalize(it.getLabel());
            dataType = FormItem.CONSTANTS.getTextType();
            // A default profile field is required only when it has a registration config. It is
            // always shown as a text field with no options and no min or max (-1).
            boolean required = it.hasRegistrationConfig();
            OptionList2 options = new OptionList2();
            Ticket ticket = this.tmTicket;
            if (ticket == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tmTicket");
            }

            Intrinsics.checkExpressionValueIsNotNull(it, "field");
            // The prefill value comes from the placeholder ticket, looked up by the whole field.
            String value = ticket.getFieldValue(it);
            FormItem fieldItem = new FormItem(id, title, dataType, required, 0, options, -1, -1, value, null, null, null, null, false, 15872, null);
            items.add(fieldItem);
        }

        // User fields keep their own key, data type, options, min and max, and mandatory flag.
        // Their prefill value is looked up by the field id, not by the key.
        Iterable userFields = organisation.getUserFieldsAll();
        Iterator userFieldIterator = userFields.iterator();

        String title;
        while (userFieldIterator.hasNext()) {
            AdditionalField field = (AdditionalField) userFieldIterator.next();
            String key = field.getKey();
            title = StringsKt.capitalize(field.getName());
            dataType = field.getDataType();
            boolean mandatory = field.isRegistrationMandatory();
            OptionList2 options = field.getOptions();
            int configMin = field.getConfigMin();
            int configMax = field.getConfigMax();
            Ticket ticket = this.tmTicket;
            if (ticket == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tmTicket");
            }

            String value = ticket.getUserValue(field.getId());
            FormItem fieldItem = new FormItem(key, title, dataType, mandatory, 0, options, configMin, configMax, value, null, null, null, null, false, 15872, null);
            items.add(fieldItem);
        }

        Iterable groups = organisation.getAdditionalFieldGroups().getGroups();
        Iterator groupIterator = groups.iterator();

        while (groupIterator.hasNext()) {
            AdditionalFieldGroup fieldGroup = (AdditionalFieldGroup) groupIterator.next();
            String groupId = fieldGroup.getId();
            title = StringsKt.capitalize(fieldGroup.getName());
            // Each group adds a header item that is not required and has an empty value. Its
            // fields follow it directly in the list.
            dataType = FormItem.CONSTANTS.getHeaderType();
            OptionList2 groupOptions = new OptionList2();
            FormItem groupItem = new FormItem(groupId, title, dataType, false, 0, groupOptions, -1, -1, "", null, null, null, null, false, 15872, null);
            items.add(groupItem);
            // Secondary fields of the group are mapped the same way as the user fields above.
            Iterable secondaryFields = fieldGroup.getSecondaryFields();
            Iterator secondaryIterator = secondaryFields.iterator();

            while (secondaryIterator.hasNext()) {
                AdditionalField field = (AdditionalField) secondaryIterator.next();
                String key = field.getKey();
                String fieldTitle = StringsKt.capitalize(field.getName());
                int fieldDataType = field.getDataType();
                boolean mandatory = field.isRegistrationMandatory();
                OptionList2 options = field.getOptions();
                int configMin = field.getConfigMin();
                int configMax = field.getConfigMax();
                Ticket ticket = this.tmTicket;
                if (ticket == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tmTicket");
                }

                String value = ticket.getUserValue(field.getId());
                FormItem fieldItem = new FormItem(key, fieldTitle, fieldDataType, mandatory, 0, options, configMin, configMax, value, null, null, null, null, false, 15872, null);
                items.add(fieldItem);
            }
        }

        return items;
    }

    /**
     * Builds the form items, wraps them in a FormAdapter that uses the support fragment manager,
     * and attaches that adapter to the list.
     */
    private final void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.formItems = this.buildFormItems();
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
        FormItemList items = this.formItems;
        if (items == null) {
            Intrinsics.throwUninitializedPropertyAccessException("formItems");
        }

        OrganisationLevel level = this.getLevel();
        this.adapter = new FormAdapter(this, supportFragmentManager, items, level);
        FormAdapter itemsAdapter = this.adapter;
        if (itemsAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        // Position 0, the ticket type dropdown, is marked as selected.
        itemsAdapter.setSelectedPosition(0);
        RecyclerView list = (RecyclerView) this._$_findCachedViewById(R.id.list);
        Intrinsics.checkExpressionValueIsNotNull(list, "list");
        list.setLayoutManager(layoutManager);
        ((RecyclerView) this._$_findCachedViewById(R.id.list)).setHasFixedSize(true);
        list = (RecyclerView) this._$_findCachedViewById(R.id.list);
        Intrinsics.checkExpressionValueIsNotNull(list, "list");
        FormAdapter wrappedAdapter = this.adapter;
        if (wrappedAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        list.setAdapter(this.wrapAdapter(wrappedAdapter));
    }

    @Override
    public void setupViews() {
        ((ImageView) this._$_findCachedViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TMCreateTicketActivity.this.finish();
            }
        });
        ((TextView) this._$_findCachedViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The save button is hidden while the request runs, so it cannot be tapped again
                // until a callback restores it.
                ProgressWheel loading = (ProgressWheel) TMCreateTicketActivity.this._$_findCachedViewById(R.id.loading);
                Intrinsics.checkExpressionValueIsNotNull(loading, "loading");
                loading.setVisibility(View.VISIBLE);
                TextView save = (TextView) TMCreateTicketActivity.this._$_findCachedViewById(R.id.save);
                Intrinsics.checkExpressionValueIsNotNull(save, "save");
                save.setVisibility(View.GONE);
                ((ProgressWheel) TMCreateTicketActivity.this._$_findCachedViewById(R.id.loading)).spin();
                // The form items write themselves into one JSON object, which becomes the body of
                // the create request.
                JSONObject json = TMCreateTicketActivity.this.formItems.toJson(new JsonObjectBuilder());
                TicketRepository ticketsService = TMCreateTicketActivity.this.tmTicketsService;
                Intrinsics.checkExpressionValueIsNotNull(json, "json");
                ResultCallback callback = new ResultCallback<Ticket>() {
                    @Override
                    public void onSuccess(Ticket data) {
                        Intrinsics.checkParameterIsNotNull(data, "data");
                        ProgressWheel loadingView = (ProgressWheel) TMCreateTicketActivity.this._$_findCachedViewById(R.id.loading);
                        Intrinsics.checkExpressionValueIsNotNull(loadingView, "loading");
                        loadingView.setVisibility(View.GONE);
                        TextView saveView = (TextView) TMCreateTicketActivity.this._$_findCachedViewById(R.id.save);
                        Intrinsics.checkExpressionValueIsNotNull(saveView, "save");
                        saveView.setVisibility(View.VISIBLE);
                        ((ProgressWheel) TMCreateTicketActivity.this._$_findCachedViewById(R.id.loading)).stopSpinning();
                        ToastUtil.showLongToast(TMCreateTicketActivity.this, "Created successfully");
                        // A just-created ticket is handed on with an empty JSON array of logs.
                        JsonArrayBuilder logsJson = new JsonArrayBuilder();
                        String logs = logsJson.build().toString();
                        Intrinsics.checkExpressionValueIsNotNull(logs, "JsonArrayBuilder().build().toString()");
                        Intent intent = new Intent(TMCreateTicketActivity.this, TMTicketActivity.class);
                        IntentBuilder intentBuilder = new IntentBuilder(intent);
                        intentBuilder.withLevel(TMCreateTicketActivity.this.getLevel());
                        intentBuilder.putString("organisation_id", TMCreateTicketActivity.this.organisation.getId());
                        intentBuilder.putString("tm_ticket", data.toString());
                        intentBuilder.putString("tm_ticket_logs", logs);
                        intentBuilder.putString("location_id", TMCreateTicketActivity.this.selectedLocationId);
                        intentBuilder.apply();
                        TMCreateTicketActivity.this.startActivity(intent);
                        // Finishing removes the form, so going back from the ticket screen does
                        // not return to it.
                        TMCreateTicketActivity.this.finish();
                    }

                    @Override
                    public void onFailure(List<String> errors) {
                        ProgressWheel loadingView = (ProgressWheel) TMCreateTicketActivity.this._$_findCachedViewById(R.id.loading);
                        Intrinsics.checkExpressionValueIsNotNull(loadingView, "loading");
                        loadingView.setVisibility(View.GONE);
                        TextView saveView = (TextView) TMCreateTicketActivity.this._$_findCachedViewById(R.id.save);
                        Intrinsics.checkExpressionValueIsNotNull(saveView, "save");
                        saveView.setVisibility(View.VISIBLE);
                        ((ProgressWheel) TMCreateTicketActivity.this._$_findCachedViewById(R.id.loading)).stopSpinning();
                        // The error list is not shown. The form stays on screen with its entered
                        // values, so the user can retry.
                        ToastUtil.showToast(TMCreateTicketActivity.this, "Create failed");
                    }
                };
                ticketsService.createTicket(json, callback);
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        this.getThemer().applyCardTextStyle((RelativeLayout) this._$_findCachedViewById(R.id.container), (List) (new ArrayList()), CollectionsKt.listOf((TextView) this._$_findCachedViewById(R.id.my_events)));
        ProgressWheel loading = (ProgressWheel) this._$_findCachedViewById(R.id.loading);
        Intrinsics.checkExpressionValueIsNotNull(loading, "loading");
        loading.setBarColor(this.getThemer().getAccentColor());
        ((ImageView) this._$_findCachedViewById(R.id.close)).setImageBitmap(ImageUtils.getTintedBitmap(this, R.drawable.modal_close, this.getThemer().getLightTextColor()));
        ((TextView) this._$_findCachedViewById(R.id.save)).setTextColor(this.getThemer().getAccentColor());
    }

    /**
     * The first lookup of an id calls findViewById and stores the result. A null result is looked
     * up again on the next call, because null is treated as a cache miss.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }
}
