/*
 * Shows an editable form for one ticket and sends the edited values back through the ticket
 * service. loadData reads the organisation id and the JSON ticket from the intent extras, picks
 * the matching organisation and builds a TicketRepository for it. On the first onResume, setupList
 * builds the form from that organisation's field configuration, prefilled from the ticket. The
 * save button turns the form into JSON, calls updateTicket, and on success returns the updated
 * ticket with RESULT_OK; close just finishes. Views are fetched through a per-activity cache.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.thoughtworks.live2018.R;

import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.ActivityInitializer;
import io.aida.plato.feature.OrganisationRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.TicketLogRepository;
import io.aida.plato.feature.TicketRepository;
import io.aida.plato.models.AdditionalField;
import io.aida.plato.models.App;
import io.aida.plato.models.FieldCategory;
import io.aida.plato.models.LogList;
import io.aida.plato.models.OptionList2;
import io.aida.plato.models.ProfileField;
import io.aida.plato.models.Ticket;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.form.FormAdapter;
import io.aida.plato.util.form.FormItem;
import io.aida.plato.util.form.FormItemList;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

public final class TMEditTicketActivity extends TicketMasterBaseActivity {

    /**
     * Ticket being edited, parsed from the "tm_ticket" extra; its id and ticket type id seed the
     * update payload and its stored values prefill the form.
     */
    private Ticket tmTicket;
    private TicketRepository tmTicketsService;
    /**
     * Keyed by the boxed view id, filled lazily by findCachedView.
     */
    private HashMap viewCache;
    private OrganisationRepository subOrganisationsService;
    /**
     * Organisation whose id matched the "organisation_id" extra; if none matched it stays null and
     * is still passed to TicketRepository.
     */
    private App organisation;
    /**
     * Shared between setupList, which fills it, and the save handler, which serialises it, so
     * edits made in the list reach the payload.
     */
    private FormItemList formItems;
    /**
     * Also works as a built-once marker: onResume only calls setupList while this is null.
     */
    private FormAdapter adapter;

    @Override
    public void loadData() {
        setContentView(R.layout.tm_edit_ticket);

        ActivityInitializer initializer = new ActivityInitializer(this, getLevel());

        String app_id = getExtras().getString("organisation_id");
        String location_id = getExtras().getString("location_id");

        ActivityInitializer activityInitializer = new ActivityInitializer(this, getLevel());

        subOrganisationsService = new OrganisationRepository(this, getLevel().getAppId(), getLevel());

        // Takes the first organisation whose id equals the extra; Objects.equals also matches a
        // null extra against a null id.
        for (App organisation: subOrganisationsService.getOrganisations()) {
            if(Objects.equals(organisation.getId(), app_id)) {
                this.organisation = organisation;
                break;
            }
        }

        // Parses the ticket JSON passed by the caller; buildFormItems later reads its values
        // through getProfileValue and getAdditionalValue.
        tmTicket = new Ticket(JsonHelper.INSTANCE.parseObject(getExtras().getString("tm_ticket")));
        LogList logList = new LogList(JsonHelper.INSTANCE.parseArray(getExtras().getString("tm_ticket_logs")));

        tmTicketsService = new TicketRepository(this.organisation, this, getLevel());

        TicketLogRepository tmTicketLogsService = new TicketLogRepository(this.organisation, this, getLevel());
    }

    /**
     * Builds the form items and attaches the adapter, wrapped by the base class, to the list view.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        formItems = buildFormItems();

        final FormAdapter adapter = new FormAdapter(this, getSupportFragmentManager(), formItems, getLevel());

        adapter.setStartPosition(0);

        this.adapter = adapter;

        RecyclerView list = (RecyclerView) findCachedView(ViewIds.list);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.setAdapter(wrapAdapter(this.adapter));
    }

    /**
     * Builds items in a fixed order: system profile fields, then uncategorised additional fields,
     * then each category as a section header followed by its fields. For example, 2 profile
     * fields, 1 additional field and one category with 2 fields give 2 + 1 + 1 + 2 = 6 items.
     * Labels are capitalised, and each value comes from the ticket so the form opens with current
     * data.
     */
    private FormItemList buildFormItems() {
        ArrayList<ProfileField> system_fields = this.organisation.getProfileFieldConfig().getFields();

        FormItemList formItems = new FormItemList();

        for(ProfileField field: system_fields) {
            // Profile fields are always text items with no options and -1 for both bounds,
            // whatever their configured kind.
            formItems.add(new FormItem(
                    field.getKey(),
                    StringsKt.capitalize(field.getLabel()),
                    FormItem.CONSTANTS.getTextType(),
                    field.isRequired(),
                    0,
                    new OptionList2(),
                    -1,
                    -1,
                    this.tmTicket.getProfileValue(field),
                    null,
                    null,
                    null,
                    null,
                    false,
                    15872,
                    null
            ));
        }

        // Additional fields keep their own type, options and min/max bounds, and look up their
        // value by field id.
        for(AdditionalField field: this.organisation.getAdditionalFields()) {
            formItems.add(new FormItem(
                    field.getKey(),
                    StringsKt.capitalize(field.getLabel()),
                    field.getType(),
                    field.isRequired(),
                    0,
                    field.getOptions(),
                    field.getMin(),
                    field.getMax(),
                    this.tmTicket.getAdditionalValue(field.getId()),
                    null,
                    null,
                    null,
                    null,
                    false,
                    15872,
                    null
            ));
        }

        for (FieldCategory category: this.organisation.getFieldCategoryConfig().getCategories()) {
            // Section header item keyed by the category id; it is never required and carries an
            // empty value.
            formItems.add(new FormItem(category.getId(), StringsKt.capitalize(category.getName()), FormItem.CONSTANTS.getSectionType(), false,0, new OptionList2(), -1, -1, "", null, null, null, null,false, 15872, null));

            // Fields inside a category are built the same way as uncategorised additional fields,
            // so they appear directly under their header.
            for (AdditionalField field:category.getFields()) {
                formItems.add(new FormItem(
                        field.getKey(),
                        StringsKt.capitalize(field.getLabel()),
                        field.getType(),
                        field.isRequired(),
                        0,
                        field.getOptions(),
                        field.getMin(),
                        field.getMax(),
                        this.tmTicket.getAdditionalValue(field.getId()),
                        null,
                        null,
                        null,
                        null,
                        false,
                        15872,
                        null
                ));
            }
        }

        return formItems;
    }

    @Override
    public void setupViews() {
        // Close finishes without setting a result, so the caller receives the default cancelled
        // result.
        ImageView closeButton = (ImageView) findCachedView(ViewIds.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });

        TextView save_button = (TextView) findCachedView(ViewIds.save);
        // Save hides itself and shows the spinner while the request runs, so it cannot be tapped
        // again until a callback puts it back.
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                final ProgressWheel loading = (ProgressWheel) findCachedView(ViewIds.loading);
                loading.setVisibility(View.VISIBLE);

                final TextView save_button = (TextView) findCachedView(ViewIds.save);
                save_button.setVisibility(View.GONE);

                loading.spin();

                // The payload starts with the ticket id and type id; formItems.toJson is handed
                // this builder and returns the full object with the form values.
                JsonObjectBuilder json_builder = new JsonObjectBuilder();
                json_builder.put("id", tmTicket.getId());
                json_builder.put("ticket_type_id", tmTicket.getTicketType().getId());

                JSONObject json = formItems.toJson(json_builder);

                // Both callbacks restore the save button and hide the spinner, so the screen is
                // usable again whether or not the update succeeded.
                tmTicketsService.updateTicket(tmTicket.getId(), json, new ResultCallback<Ticket>(){
                    @Override
                    public void onSuccess(Ticket data) {
                        ProgressWheel loading = (ProgressWheel) findCachedView(ViewIds.loading);
                        loading.setVisibility(View.GONE);

                        TextView save_button = (TextView) findCachedView(ViewIds.save);
                        save_button.setVisibility(View.VISIBLE);

                        loading.stopSpinning();

                        ToastUtil.showSuccess(TMEditTicketActivity.this, "Updated successfully");

                        // The caller receives the string form of the returned ticket under
                        // "ticket", not the values that were sent.
                        Intent intent = new Intent();
                        intent.putExtra("ticket", data.toString());

                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(List<String> errors) {
                        ProgressWheel loading = (ProgressWheel) findCachedView(ViewIds.loading);
                        loading.setVisibility(View.GONE);

                        TextView save_button = (TextView) findCachedView(ViewIds.save);
                        save_button.setVisibility(View.VISIBLE);

                        loading.stopSpinning();

                        // On error the activity stays open with the edited values still in the
                        // form, so the user can press save again.
                        ToastUtil.showError(TMEditTicketActivity.this, "Update failed");
                    }
                });
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();

        ThemeStyler styler = getThemer();

        RelativeLayout container = (RelativeLayout) findCachedView(ViewIds.container);
        styler.applyTo(container, new ArrayList(), CollectionsKt.listOf((TextView) findCachedView(ViewIds.my_events)));

        ProgressWheel loading = (ProgressWheel) findCachedView(ViewIds.loading);
        loading.setBarColor(getThemer().getAccentColor());

        ((ImageView) findCachedView(ViewIds.close)).setImageBitmap(ImageUtils.getTintedBitmap(this, R.drawable.modal_close, getThemer().getIconColor()));
        ((TextView) findCachedView(ViewIds.save)).setTextColor(getThemer().getAccentColor());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.adapter == null) {
            setupList();
        }
    }

    // Looks up a view by id and caches it for later calls.
    public View findCachedView(int id) {
        // The map is created on first use. A lookup that returned null is stored as null and
        // therefore repeated on later calls.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
