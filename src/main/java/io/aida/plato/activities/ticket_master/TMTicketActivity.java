/*
 * Shows one ticket holder's details for a chosen organisation and location, records check-ins of
 * adults and kids against that ticket, and opens an edit screen for it. loadData reads the
 * organisation id, location id, ticket JSON and log JSON from the extras, finds the matching
 * organisation, and builds the ticket, the log list and the log repository. refreshViews depends
 * on those fields and redraws the header, the limit messages and a read-only field list.
 * setupViews wires the check-in panel, whose adults and kids counters are shared with
 * submitCheckIn. The edit screen returns an updated ticket through onActivityResult.
 */
package io.aida.plato.activities.ticket_master;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import io.aida.plato.PreferenceStore;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.ActivityInitializer;
import io.aida.plato.feature.OrganisationRepository;
import io.aida.plato.feature.TicketLogRepository;
import io.aida.plato.feature.TicketRepository;
import io.aida.plato.util.DateUtil;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.avatar.AvatarImageLoader;
import io.aida.plato.util.form.FormAdapter;
import io.aida.plato.util.form.FormItem;
import io.aida.plato.util.form.FormItemList;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import io.aida.plato.models.AdditionalField;
import io.aida.plato.models.App;
import io.aida.plato.models.EventRecord;
import io.aida.plato.models.FormSection;
import io.aida.plato.models.LogList;
import io.aida.plato.models.OptionList2;
import io.aida.plato.models.ProfileField;
import io.aida.plato.models.Ticket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

public final class TMTicketActivity extends TicketMasterBaseActivity {
    /**
     * Resolved in loadData by matching the id extra against the repository list; supplies the
     * guest limits, the profile, additional and section fields, and the id sent with each
     * check-in.
     */
    private App organisation;
    private Ticket tmTicket;
    /**
     * Check-in records for this ticket, from which the checked-in totals are read; submitCheckIn
     * appends each newly created record so the totals change without a reload.
     */
    private LogList tmTicketLogs;
    /**
     * Required extra, because requireNonNull throws if it is absent; it is sent with every
     * check-in and passed on to the edit screen.
     */
    private String selectedLocationId;
    private OrganisationRepository subOrganisationsService;
    private TicketLogRepository tmTicketLogsService;
    private final AvatarImageLoader avatarHelper = new AvatarImageLoader();
    /**
     * Both the list and its adapter are replaced on every refreshViews call, so neither keeps
     * state between redraws.
     */
    private FormItemList formItems;
    private FormAdapter adapter;
    /**
     * Pending counts in the open check-in panel, set back to 0 each time the panel opens, changed
     * by the plus and minus buttons, and sent by submitCheckIn.
     */
    private int kids;
    private int adults;

    /**
     * Builds the read-only field list in a fixed order: the ticket code first, then the mandatory
     * profile fields, then the organisation's additional fields, then each form section as a
     * header followed by its own fields. For example, 2 mandatory fields, 1 additional field and
     * one section with 3 fields give 1 + 2 + 1 + 1 + 3 = 8 items.
     */
    private FormItemList buildFormItems() {
        ArrayList<ProfileField> mandatoryFields = organisation.getProfileFieldSettings().getMandatoryFields();
        FormItemList formItems = new FormItemList();
        // Only the first ticket code is shown; CollectionsKt.first throws NoSuchElementException
        // if the ticket has no codes.
        formItems.add(new FormItem("ticket_code", "Ticket Id", FormItem.Companion.getTextType(), false, 0, new OptionList2(), -1, -1, CollectionsKt.first(tmTicket.getTicketCodes()), null, null, null, null, false, 0b11111000000000, null));

        for (ProfileField field: mandatoryFields) {
            formItems.add(new FormItem(field.getName(), StringsKt.capitalize(field.getName()), FormItem.Companion.getTextType(), false, 0, new OptionList2(), -1, -1, tmTicket.getProfileFieldValue(field), null, null, null, null, false, 0b11111000000000, null));
        }

        // Organisation-level additional fields are keyed by id here, while the section fields
        // further down are keyed by name.
        for (AdditionalField field: organisation.getAdditionalFields()) {
            formItems.add(new FormItem(field.getId(), StringsKt.capitalize(field.getName()), FormItem.Companion.getTextType(), false, 0, new OptionList2(), -1, -1, tmTicket.getAdditionalFieldValue(field), null, null, null, null, false, 0b11111000000000, null));
        }

        for (FormSection section: organisation.getFormSettings().getSections()) {
            // Section headers carry an empty value and only mark where each section's fields
            // begin.
            formItems.add(new FormItem(section.getId(), StringsKt.capitalize(section.getTitle()), FormItem.Companion.getHeaderType(), false, 0, new OptionList2(), -1, -1, "", null, null, null, null, false, 0b11111000000000, null));

            for (AdditionalField field: section.getFields()) {
                formItems.add(new FormItem(field.getName(), StringsKt.capitalize(field.getName()), FormItem.Companion.getTextType(), false, 0, new OptionList2(), -1, -1, tmTicket.getAdditionalFieldValue(field), null, null, null, null, false, 0b11111000000000, null));
            }
        }

        return formItems;
    }

    /**
     * Sends one check-in event through the log repository, stamped with organisation, ticket,
     * location, author, device, the pending adult and kid counts, and the client time in whole
     * seconds since the epoch.
     */
    private void submitCheckIn() {
        JsonObjectBuilder jsonBuilder = new JsonObjectBuilder();
        jsonBuilder.putString("organisation_id", organisation.getId());
        jsonBuilder.putString("ticket_id", tmTicket.getId());
        jsonBuilder.putString("location_id", selectedLocationId);
        jsonBuilder.putString("author_id", PreferenceStore.INSTANCE.getAuthorIdentity(this));
        jsonBuilder.putString("device_id", PreferenceStore.INSTANCE.getDeviceId(this));
        jsonBuilder.putInt("adults", adults);
        jsonBuilder.putInt("kids", kids);
        jsonBuilder.putLong("client_timestamp", (long) DateUtil.secondsSinceEpoch());
        JSONObject json = jsonBuilder.build();
        // The record returned by create, not the request, is the one added to the local log list,
        // so the displayed totals follow what the repository gives back.
        EventRecord record = tmTicketLogsService.create(new EventRecord(json));
        tmTicketLogs.add(record);
        ToastUtil.showSuccess(this, "Checked in successfully");
        // Redraws so the new totals and limit messages show at once.
        refreshViews();
    }

    /**
     * Fills the header from the ticket and logs, then picks one of three bottom states. With a
     * maximum of 5 guests and 3 adults plus 2 kids checked in, 5 >= 5 shows the limit message on
     * the error background and hides the check-in button. With 1 adult and 1 kid checked in,
     * adultsPlusOne "1" and kids "0", the total 2 is below 5, but 1 kid > 0 shows the
     * over-registration warning in the error color while check-in stays available.
     */
    private void refreshViews() {
        AvatarView image = (AvatarView) findCachedView(ViewIds.image);
        avatarHelper.loadImage(image, tmTicket.getUser().getAvatarUrl(), tmTicket.getFirstName());
        TextView name = (TextView) findCachedView(ViewIds.name);
        name.setText(tmTicket.getFullName());
        TextView ticketType = (TextView) findCachedView(ViewIds.ticket_type);
        ticketType.setText(tmTicket.getTicketType().getName());
        TextView checkedInCount = (TextView) findCachedView(ViewIds.checked_in_count);
        checkedInCount.setText(String.valueOf(tmTicketLogs.getCheckedInCount()));
        TextView registeredCount = (TextView) findCachedView(ViewIds.registered_count);
        registeredCount.setText(tmTicket.getPartySize());
        TextView adultsStatus = (TextView) findCachedView(ViewIds.adults_status);
        // Each status reads as checked-in over registered, for example "2 / 3".
        adultsStatus.setText(new StringBuilder().append(tmTicketLogs.getCheckedInAdults()).append(" / ").append(tmTicket.getAdultsPlusOne()).toString());
        TextView kidsstatus = (TextView) findCachedView(ViewIds.kids_status);
        kidsstatus.setText(new StringBuilder().append(tmTicketLogs.getCheckedInKids()).append(" / ").append(tmTicket.getKids()).toString());

        // The total limit is checked first, so when it is reached the over-registration check
        // below is never reached.
        if (tmTicketLogs.getCheckedInAdults() + tmTicketLogs.getCheckedInKids() >= organisation.getTicketMasterSettings().getMaxGuests()) {
            TextView message = (TextView) findCachedView(ViewIds.message);
            message.setText("The Guest has checked in the maximum number of guests possible");
            message.setVisibility(View.VISIBLE);
            Button checkIn = (Button) findCachedView(ViewIds.check_in);
            checkIn.setVisibility(View.GONE);
            RelativeLayout bottomContainer = (RelativeLayout) findCachedView(ViewIds.bottom_container);
            bottomContainer.setBackgroundColor(getThemer().getErrorColor());
            TextView messageText = (TextView) findCachedView(ViewIds.message);
            messageText.setTextColor(getThemer().getWhiteColor());
        } else {
            RelativeLayout bottomContainer = (RelativeLayout) findCachedView(ViewIds.bottom_container);
            bottomContainer.setBackgroundColor(getThemer().getLightGreyColor());
            TextView messageText = (TextView) findCachedView(ViewIds.message);
            messageText.setTextColor(getThemer().getPrimaryTextColor());
            TextView message = (TextView) findCachedView(ViewIds.message);
            message.setVisibility(View.GONE);
            Button checkIn = (Button) findCachedView(ViewIds.check_in);
            checkIn.setVisibility(View.VISIBLE);
            // Both registered counts are strings parsed here, so a non-numeric value throws
            // NumberFormatException.
            if (tmTicketLogs.getCheckedInAdults() > Integer.parseInt(tmTicket.getAdultsPlusOne()) || tmTicketLogs.getCheckedInKids() > Integer.parseInt(tmTicket.getKids())) {
                message = (TextView) findCachedView(ViewIds.message);
                message.setText("The guest has checked in more guests that they had registered for");
                message.setVisibility(View.VISIBLE);
                // messageText and message come from the same cached view id, so this colors the
                // warning just made visible.
                messageText.setTextColor(getThemer().getErrorColor());
            } else {
                message = (TextView) findCachedView(ViewIds.message);
                message.setVisibility(View.GONE);
                messageText.setTextColor(getThemer().getPrimaryTextColor());
            }
        }

        // A new layout manager and adapter are attached each time, which picks up the ticket
        // replaced by onActivityResult.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        formItems = buildFormItems();
        FragmentManager fragmentManager = getSupportFragmentManager();
        adapter = new FormAdapter(this, fragmentManager, formItems, getLevel());
        adapter.setMode(0);
        RecyclerView fieldsList = (RecyclerView) findCachedView(ViewIds.additional_fields);
        fieldsList.setLayoutManager(layoutManager);
        fieldsList.setHasFixedSize(true);
        fieldsList.setAdapter(wrapAdapter(adapter));
    }

    /**
     * Handles the result of the edit screen, matched by the same request code used in the edit
     * listener. On RESULT_OK with data the ticket is rebuilt from the "ticket" extra and redrawn;
     * RESULT_OK without data changes nothing; any other result code shows an error toast.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0b1111111001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String tkt = data.getStringExtra("ticket");
                    tmTicket = new Ticket(JsonHelper.INSTANCE.parseJsonObject(tkt));
                    refreshViews();
                }
            } else ToastUtil.showError(this, "Ticket was not updated");
        }
    }

    /**
     * The first draw happens here, after creation, using the fields that loadData filled.
     */
    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        refreshViews();
    }

    /**
     * Sets the layout, then reads the extras, then resolves the organisation before building the
     * log repository, because that repository is created from the resolved organisation.
     */
    @Override public void loadData() {
        setContentView(R.layout.tm_ticket);
        new ActivityInitializer(this, getLevel());
        String organisationId = getExtras().getString("organisation_id");
        selectedLocationId = Objects.requireNonNull(getExtras().getString("location_id"));
        new ActivityInitializer(this, getLevel());
        subOrganisationsService = new OrganisationRepository(this, getLevel().getOrganisationId(), getLevel());
        Object extracted = null;
        // Linear search over the sub-organisations that stops at the first id match; if none
        // matches, requireNonNull below throws NullPointerException and the screen cannot load.
        for (Object obj : subOrganisationsService.getAll()) if (Intrinsics.areEqual(((App) obj).getId(), organisationId)) {
            extracted = obj;
            break;
        }
        organisation = (App) Objects.requireNonNull(extracted);
        // The ticket and its logs arrive as JSON strings in the extras, the same form the edit
        // listener sends onward.
        tmTicket = new Ticket(JsonHelper.INSTANCE.parseJsonObject(getExtras().getString("tm_ticket")));
        tmTicketLogs = new LogList(JsonHelper.INSTANCE.parseJsonArray(getExtras().getString("tm_ticket_logs")));
        new TicketRepository(organisation, this, getLevel());
        tmTicketLogsService = new TicketLogRepository(organisation, this, getLevel());
    }

    /**
     * Applies theme colors and styles only; the text and visibility of the views are set by
     * refreshViews.
     */
    @Override public void refresh() {
        super.refresh();
        RelativeLayout container = (RelativeLayout) findCachedView(ViewIds.container);
        getThemer().styleContainer(container, new ArrayList<>(), new ArrayList<TextView>());
        LinearLayout header = (LinearLayout) findCachedView(ViewIds.header);
        // The first list passed to styleCard holds the header's secondary texts and the second
        // holds the name and checked-in count.
        getThemer().styleCard(header, CollectionsKt.listOf(new TextView[] {(TextView) findCachedView(ViewIds.ticket_type), (TextView) findCachedView(ViewIds.registered_count), (TextView) findCachedView(ViewIds.slash), (TextView) findCachedView(ViewIds.hint_label), (TextView) findCachedView(ViewIds.adults_label), (TextView) findCachedView(ViewIds.kids_label), (TextView) findCachedView(ViewIds.adults_status), (TextView) findCachedView(ViewIds.kids_status), (TextView) findCachedView(ViewIds.message)}), CollectionsKt.listOf(new TextView[] {(TextView) findCachedView(ViewIds.name), (TextView) findCachedView(ViewIds.checked_in_count)}));
        ImageView close = (ImageView) findCachedView(ViewIds.close);
        close.setImageBitmap(ImageUtils.getTintedBitmap(this, R.drawable.modal_close, getThemer().getLightTextColor()));
        getThemer().styleButtons(CollectionsKt.listOf(new Button[] {(Button) findCachedView(ViewIds.check_in), (Button) findCachedView(ViewIds.cancel), (Button) findCachedView(ViewIds.do_checkin)}));
        // The check-in button is styled twice, first as a normal button and then as a primary one,
        // so the primary style is what ends up on it.
        getThemer().stylePrimaryButtons(CollectionsKt.listOf((Button) findCachedView(ViewIds.check_in)));
        TextView editButton = (TextView) findCachedView(ViewIds.edit);
        editButton.setTextColor(getThemer().getAccentColor());
        RelativeLayout adder = (RelativeLayout) findCachedView(ViewIds.adults_children_adder);
        getThemer().styleCard(adder, CollectionsKt.listOf(new TextView[] {(TextView) findCachedView(ViewIds.checkin_adults_label), (TextView) findCachedView(ViewIds.plus_adults_count), (TextView) findCachedView(ViewIds.checkin_kids_label), (TextView) findCachedView(ViewIds.plus_kids_count)}), CollectionsKt.listOf((TextView) findCachedView(ViewIds.confirm_checkin)));
        ((Button) findCachedView(ViewIds.cancel)).setBackgroundColor(getThemer().getLightBackgroundColor());
        ((Button) findCachedView(ViewIds.cancel)).setTextColor(getThemer().getPrimaryTextColor());
        ((TextView) findCachedView(ViewIds.confirm_checkin)).setBackgroundColor(getThemer().getLightBackgroundColor());
        ((TextView) findCachedView(ViewIds.confirm_checkin)).setTextColor(getThemer().getPrimaryTextColor());
        ThemeStyler themer = getThemer();
        View mask = findCachedView(ViewIds.mask);
        themer.styleMask(mask);
        (findCachedView(ViewIds.mask)).setAlpha(0.95f);
        // The separator uses the primary text color at 10% alpha.
        int sep_color = ImageUtils.adjustAlpha(getThemer().getPrimaryTextColor(), 0.1f);
        (findCachedView(ViewIds.sep)).setBackgroundColor(sep_color);
        RelativeLayout bottomContainer = (RelativeLayout) findCachedView(ViewIds.bottom_container);
        // Matches the light grey that refreshViews uses when no limit message is shown.
        bottomContainer.setBackgroundColor(getThemer().getLightGreyColor());
    }

    /**
     * Wires the panel flow: check-in opens the mask and counter panel, cancel hides it without
     * sending anything, and the confirm button sends the counts and then closes the screen.
     */
    @Override public void setupViews() {
        ((ImageView) findCachedView(ViewIds.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View  view) {
                finish();
            }
        });
        Button check_in = (Button) findCachedView(ViewIds.check_in);
        check_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View  view) {
                (findCachedView(ViewIds.mask)).setVisibility(View.VISIBLE);
                RelativeLayout adder = (RelativeLayout) findCachedView(ViewIds.adults_children_adder);
                adder.setVisibility(View.VISIBLE);
                // Counts start from zero each time the panel opens, so values from an earlier
                // cancelled panel are not carried over.
                adults = 0;
                kids = 0;
                TextView plusAdultsCount = (TextView) findCachedView(ViewIds.plus_adults_count);
                plusAdultsCount.setText(String.valueOf(adults));
                TextView plusKidsCount = (TextView) findCachedView(ViewIds.plus_kids_count);
                plusKidsCount.setText(String.valueOf(kids));
            }
        });
        Button cancel = (Button) findCachedView(ViewIds.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View  view) {
                (findCachedView(ViewIds.mask)).setVisibility(View.GONE);
                RelativeLayout adder = (RelativeLayout) findCachedView(ViewIds.adults_children_adder);
                adder.setVisibility(View.GONE);
            }
        });
        ImageView minusKids = (ImageView) findCachedView(ViewIds.minus_kids);
        minusKids.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View  view) {
                // Decrementing stops at zero, so a pending count never goes negative.
                if (kids > 0) --kids;
                TextView plusKidsCount = (TextView) findCachedView(ViewIds.plus_kids_count);
                plusKidsCount.setText(String.valueOf(kids));
            }
        });
        ImageView plusKids = (ImageView) findCachedView(ViewIds.plus_kids);
        plusKids.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View  view) {
                // Blocks any increment that would go past the kid limit. With maxKids 4, 3 already
                // checked in and kids 1, 3 + 1 >= 4 returns early, so the plus button can never
                // raise the total above 4.
                if (tmTicketLogs.getCheckedInKids() + kids >= organisation.getTicketMasterSettings().getMaxKids()) return;
                ++kids;
                TextView plusKidsCount = (TextView) findCachedView(ViewIds.plus_kids_count);
                plusKidsCount.setText(String.valueOf(kids));
            }
        });
        ImageView minusAdults = (ImageView) findCachedView(ViewIds.minus_adults);
        minusAdults.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View  view) {
                if (adults > 0) --adults;
                TextView plusAdultsCount = (TextView) findCachedView(ViewIds.plus_adults_count);
                plusAdultsCount.setText(String.valueOf(adults));
            }
        });
        ImageView plusAdults = (ImageView) findCachedView(ViewIds.plus_adults);
        plusAdults.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View  view) {
                // Same bound for adults: checked-in adults plus pending adults may reach maxAdults
                // but never go past it by way of this button.
                if (tmTicketLogs.getCheckedInAdults() + adults >= organisation.getTicketMasterSettings().getMaxAdults()) return;
                ++adults;
                TextView plusAdultsCount = (TextView) findCachedView(ViewIds.plus_adults_count);
                plusAdultsCount.setText(String.valueOf(adults));
            }
        });
        Button doCheckin = (Button) findCachedView(ViewIds.do_checkin);
        doCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View  view) {
                // A check-in with both counts at zero is refused with a warning, and the panel
                // stays open.
                if (adults == 0 && kids == 0) {
                    ToastUtil.showWarning(TMTicketActivity.this, "Please enter the number of guests to checkin");
                } else {
                    // submitCheckIn reads adults and kids before the panel is hidden; the counters
                    // are only reset the next time the panel opens.
                    submitCheckIn();
                    (findCachedView(ViewIds.mask)).setVisibility(View.GONE);
                    RelativeLayout adder = (RelativeLayout) findCachedView(ViewIds.adults_children_adder);
                    adder.setVisibility(View.GONE);
                    // The activity finishes after a delay of 1000 milliseconds from the check-in,
                    // so the success toast and refreshed counts are on screen first.
                    new Handler().postDelayed(new Runnable() {
                        public final void run() {
                            finish();
                        }
                    }, 0b1111101000L);
                }
            }
        });
        TextView edit = (TextView) findCachedView(ViewIds.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View  view) {
                // Opens the edit screen with the current ticket and logs serialized to strings,
                // plus the location and level; the updated ticket comes back through
                // onActivityResult under this same request code.
                Intent intent = new Intent(TMTicketActivity.this, TMEditTicketActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(getLevel());
                builder.putString("organisation_id", organisation.getId());
                builder.putString("tm_ticket", tmTicket.toString());
                builder.putString("tm_ticket_logs", tmTicketLogs.toString());
                builder.putString("location_id", selectedLocationId);
                builder.apply();
                startActivityForResult(intent, 0b1111111001);
            }
        });
    }

    // Looks up views by id once and caches them for later calls
    public View findCachedView(int id) {
        // The cache map is created lazily on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null result from findViewById is also stored, but because get then returns null, such
        // an id is looked up again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Maps view ids to views for findCachedView and stays null until its first call.
     */
    private HashMap viewCache;
}
