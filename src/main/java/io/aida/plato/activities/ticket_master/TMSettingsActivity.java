/*
 * Shows and runs a settings screen for one organisation. loadData inflates the tm_settings layout,
 * reads "organisation_id" from the intent extras, builds an OrganisationRepository and picks the
 * matching App from its organisations. Both are kept in fields that updateLocationText and the
 * click handlers read back through the static getters, which throw if loadData has not set them
 * yet. refresh applies the theme to the cards, labels, icons and dividers, and setupViews attaches
 * handlers to the close, location, reload, analytics and exit controls. onResume rewrites the
 * location label from PreferenceStore each time the screen returns. Every view lookup goes through
 * findCachedView, which memoises findViewById results in a map shared by all these methods.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.feature.ActivityInitializer;
import io.aida.plato.feature.Callback;
import io.aida.plato.feature.OrganisationRepository;
import io.aida.plato.models.App;
import io.aida.plato.models.LocationItem;
import io.aida.plato.util.ConfirmDialog;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Settings activity that holds the organisation and its repository and hands both to the screens
 * it opens.
 */
public final class TMSettingsActivity extends TicketMasterBaseActivity {

    /**
     * Assigned once in loadData from the repository's list and null until then. Read it through
     * getOrganisation, which throws on null instead of returning it.
     */
    private App organisation;

    /**
     * Created in loadData. The reload card's handler uses it to save the organisation again.
     */
    private OrganisationRepository subOrganisationsService;

    /**
     * Lazily created map from boxed view id to the View found for it. It is read and filled only
     * by findCachedView.
     */
    private HashMap _$_findViewCache;

    /**
     * Returns the activity's level. The location and analytics handlers pass it to
     * IntentBuilder.withLevel so the started screen gets the same level.
     */
    public static final OrganisationLevel getComponent(TMSettingsActivity tMSettingsActivity) {
        return tMSettingsActivity.getLevel();
    }

    /**
     * Static accessor used by the anonymous handlers. If loadData has not stored an organisation,
     * the Kotlin runtime throws UninitializedPropertyAccessException naming the field. The
     * following throw null is never reached; it only gives Java a terminating statement.
     */
    public static final App getOrganisation(TMSettingsActivity activity) {
        App organisation = activity.organisation;
        if (organisation != null) {
            return organisation;
        }
        Intrinsics.throwUninitializedPropertyAccessException("organisation");
        throw null;
    }

    /**
     * Same guard as getOrganisation, applied to the repository field.
     */
    public static final OrganisationRepository getSubOrganisationsService(TMSettingsActivity activity) {
        OrganisationRepository organisationRepository = activity.subOrganisationsService;
        if (organisationRepository != null) {
            return organisationRepository;
        }
        Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
        throw null;
    }

    /**
     * Re-themes the whole screen. It runs after super.refresh(), so these settings are applied
     * after whatever the base class styles.
     */
    @Override
    public void refresh() {
        super.refresh();
        ThemeStyler themer = getThemer();
        RelativeLayout container = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.container);
        Intrinsics.checkExpressionValueIsNotNull(container, "container");
        // The outer container gets the page title in the third list argument. Each card below
        // instead passes its labels in the second argument and an empty list in the other slot.
        themer.applyCardTextStyle(container, new ArrayList(), CollectionsKt.listOf((TextView) TMSettingsActivity.this.findCachedView(ViewIds.page_title)));
        ThemeStyler themer2 = getThemer();
        RelativeLayout printer_card = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.printer_card);
        Intrinsics.checkExpressionValueIsNotNull(printer_card, "printer_card");
        // Printer and projection cards each style two text views: the label and the
        // current-selection text beside it.
        themer2.applyCardStyle(printer_card, CollectionsKt.listOf(new TextView[]{(TextView) TMSettingsActivity.this.findCachedView(ViewIds.printer), (TextView) TMSettingsActivity.this.findCachedView(ViewIds.printer_selection)}), new ArrayList());
        ThemeStyler themer3 = getThemer();
        RelativeLayout projection_card = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.projection_card);
        Intrinsics.checkExpressionValueIsNotNull(projection_card, "projection_card");
        themer3.applyCardStyle(projection_card, CollectionsKt.listOf(new TextView[]{(TextView) TMSettingsActivity.this.findCachedView(ViewIds.projection), (TextView) TMSettingsActivity.this.findCachedView(ViewIds.projection_selection)}), new ArrayList());
        ThemeStyler themer4 = getThemer();
        RelativeLayout location_card = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.location_card);
        Intrinsics.checkExpressionValueIsNotNull(location_card, "location_card");
        // The location card also styles location_selection, which updateLocationText fills in
        // later.
        themer4.applyCardStyle(location_card, CollectionsKt.listOf(new TextView[]{(TextView) TMSettingsActivity.this.findCachedView(ViewIds.location), (TextView) TMSettingsActivity.this.findCachedView(ViewIds.location_selection)}), new ArrayList());
        ThemeStyler themer5 = getThemer();
        RelativeLayout scan_card = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.scan_card);
        Intrinsics.checkExpressionValueIsNotNull(scan_card, "scan_card");
        // Cards from scan onward each have a single label.
        themer5.applyCardStyle(scan_card, CollectionsKt.listOf((TextView) TMSettingsActivity.this.findCachedView(ViewIds.scan)), new ArrayList());
        ThemeStyler themer6 = getThemer();
        RelativeLayout analytics_card = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.analytics_card);
        Intrinsics.checkExpressionValueIsNotNull(analytics_card, "analytics_card");
        themer6.applyCardStyle(analytics_card, CollectionsKt.listOf((TextView) TMSettingsActivity.this.findCachedView(ViewIds.analytics)), new ArrayList());
        ThemeStyler themer7 = getThemer();
        RelativeLayout advanced_card = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.advanced_card);
        Intrinsics.checkExpressionValueIsNotNull(advanced_card, "advanced_card");
        themer7.applyCardStyle(advanced_card, CollectionsKt.listOf((TextView) TMSettingsActivity.this.findCachedView(ViewIds.advanced)), new ArrayList());
        ThemeStyler themer8 = getThemer();
        RelativeLayout reload_configuration_card = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.reload_configuration_card);
        Intrinsics.checkExpressionValueIsNotNull(reload_configuration_card, "reload_configuration_card");
        themer8.applyCardStyle(reload_configuration_card, CollectionsKt.listOf((TextView) TMSettingsActivity.this.findCachedView(ViewIds.reload_configuration)), new ArrayList());
        ThemeStyler themer9 = getThemer();
        RelativeLayout exit_card = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.exit_card);
        Intrinsics.checkExpressionValueIsNotNull(exit_card, "exit_card");
        themer9.applyCardStyle(exit_card, CollectionsKt.listOf((TextView) TMSettingsActivity.this.findCachedView(ViewIds.exit)), new ArrayList());
        ((TextView) TMSettingsActivity.this.findCachedView(ViewIds.exit)).setTextColor(getThemer().getAccentColor());
        ((TextView) TMSettingsActivity.this.findCachedView(ViewIds.reload_configuration)).setTextColor(getThemer().getAccentColor());
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.close)).setImageBitmap(ImageUtils.getTintedBitmap(TMSettingsActivity.this, R.drawable.modal_close, getThemer().getLightTextColor()));
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.printer_icon)).setImageBitmap(ImageUtils.getTintedBitmap(TMSettingsActivity.this, R.drawable.print_black, getThemer().getLightTextColor()));
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.projection_icon)).setImageBitmap(ImageUtils.getTintedBitmap(TMSettingsActivity.this, R.drawable.presentations_selected, getThemer().getLightTextColor()));
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.location_icon)).setImageBitmap(ImageUtils.getTintedBitmap(TMSettingsActivity.this, R.drawable.location_black_filled, getThemer().getLightTextColor()));
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.scan_icon)).setImageBitmap(ImageUtils.getTintedBitmap(TMSettingsActivity.this, R.drawable.qr_selected, getThemer().getLightTextColor()));
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.analytics_icon)).setImageBitmap(ImageUtils.getTintedBitmap(TMSettingsActivity.this, R.drawable.barchart_selected, getThemer().getLightTextColor()));
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.advanced_icon)).setImageBitmap(ImageUtils.getTintedBitmap(TMSettingsActivity.this, R.drawable.modal_settings, getThemer().getLightTextColor()));
        // The tinted "open" arrow bitmap is built once and shared by the six rows that show it,
        // instead of being tinted six times.
        Bitmap bitmap = ImageUtils.getTintedBitmap(TMSettingsActivity.this, R.drawable.faqs_more, getThemer().getLightTextColor());
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.printer_open)).setImageBitmap(bitmap);
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.projection_open)).setImageBitmap(bitmap);
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.location_open)).setImageBitmap(bitmap);
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.scan_open)).setImageBitmap(bitmap);
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.analytics_open)).setImageBitmap(bitmap);
        ((ImageView) TMSettingsActivity.this.findCachedView(ViewIds.advanced_open)).setImageBitmap(bitmap);
        // Dividers use the primary text colour at 0.2 alpha, so they follow the theme but appear
        // faint against the card background.
        int dividerColor = ImageUtils.withAlpha(getThemer().getPrimaryTextColor(), 0.2f);
        // Twelve separator views get the same divider colour. The exit, reload, location and scan
        // rows also have a bottom separator.
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_printer).setBackgroundColor(dividerColor);
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_projection).setBackgroundColor(dividerColor);
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_location).setBackgroundColor(dividerColor);
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_scan).setBackgroundColor(dividerColor);
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_analytics).setBackgroundColor(dividerColor);
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_advanced).setBackgroundColor(dividerColor);
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_reload_configuration).setBackgroundColor(dividerColor);
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_exit).setBackgroundColor(dividerColor);
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_exit_bottom).setBackgroundColor(dividerColor);
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_reload_configuration_bottom).setBackgroundColor(dividerColor);
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_location_bottom).setBackgroundColor(dividerColor);
        TMSettingsActivity.this.findCachedView(ViewIds.card_separator_scan_bottom).setBackgroundColor(dividerColor);
        // Only the printer, projection, scan and advanced cards are set to 0.8 alpha. Location,
        // analytics, reload and exit keep their default opacity.
        RelativeLayout printer_card2 = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.printer_card);
        Intrinsics.checkExpressionValueIsNotNull(printer_card2, "printer_card");
        printer_card2.setAlpha(0.8f);
        RelativeLayout projection_card2 = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.projection_card);
        Intrinsics.checkExpressionValueIsNotNull(projection_card2, "projection_card");
        projection_card2.setAlpha(0.8f);
        RelativeLayout scan_card2 = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.scan_card);
        Intrinsics.checkExpressionValueIsNotNull(scan_card2, "scan_card");
        scan_card2.setAlpha(0.8f);
        RelativeLayout advanced_card2 = (RelativeLayout) TMSettingsActivity.this.findCachedView(ViewIds.advanced_card);
        Intrinsics.checkExpressionValueIsNotNull(advanced_card2, "advanced_card");
        advanced_card2.setAlpha(0.8f);
    }

    /**
     * Shows the stored location title for this organisation, or "None". The preference key level
     * is built from the organisation's platform id, domain id and id. The location title is then
     * looked up in the organisation's location list.
     */
    public final void updateLocationText() {
        String tmLocation = PreferenceStore.instance.getTmLocation(this, OrganisationLevel.factory.create(TMSettingsActivity.getOrganisation(TMSettingsActivity.this).getPlatformId(), TMSettingsActivity.getOrganisation(TMSettingsActivity.this).getDomainId(), TMSettingsActivity.getOrganisation(TMSettingsActivity.this).getId()));
        // A blank value (empty or whitespace only) means no location has been chosen, so the label
        // falls back to "None".
        if (StringsKt.isBlank(tmLocation)) {
            TextView location_selection = (TextView) TMSettingsActivity.this.findCachedView(ViewIds.location_selection);
            Intrinsics.checkExpressionValueIsNotNull(location_selection, "location_selection");
            location_selection.setText("None");
            return;
        }
        // A stored id can stop matching any location, for example after the organisation's
        // location list changes. In that case getLocation returns null and the label falls back to
        // "None" below rather than showing a stale id.
        LocationItem locationItem = TMSettingsActivity.getOrganisation(TMSettingsActivity.this).getLocations().getLocation(tmLocation);
        if (locationItem != null) {
            TextView location_selection2 = (TextView) TMSettingsActivity.this.findCachedView(ViewIds.location_selection);
            Intrinsics.checkExpressionValueIsNotNull(location_selection2, "location_selection");
            location_selection2.setText(locationItem.getTitle());
            return;
        }
        TextView location_selection3 = (TextView) TMSettingsActivity.this.findCachedView(ViewIds.location_selection);
        Intrinsics.checkExpressionValueIsNotNull(location_selection3, "location_selection");
        location_selection3.setText("None");
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Runs each time the activity returns to the foreground. After the user picks a location in
     * TMSelectLocationActivity and comes back, the label shows the new choice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateLocationText();
    }

    /**
     * Attaches click handlers to five controls. Printer, projection, scan and advanced get no
     * handler here.
     */
    @Override
    public void setupViews() {
        ((ImageView) findCachedView(ViewIds.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closes the screen without calling setResult, unlike the exit path below.
                TMSettingsActivity.this.finish();
            }
        });
        ((RelativeLayout) findCachedView(ViewIds.location_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens location selection with the same level and the current organisation's id
                // under "organisation_id", the same key loadData reads.
                Intent startIntent = new Intent(TMSettingsActivity.this, TMSelectLocationActivity.class);
                IntentBuilder builder = new IntentBuilder(startIntent);
                builder.withLevel(TMSettingsActivity.getComponent(TMSettingsActivity.this));
                builder.putString("organisation_id", TMSettingsActivity.getOrganisation(TMSettingsActivity.this).getId());
                builder.apply();
                TMSettingsActivity.this.startActivity(startIntent);
            }
        });
        ((RelativeLayout) findCachedView(ViewIds.reload_configuration_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Saves the current organisation through the repository, passing true as the last
                // argument. The outcome is reported only as a long toast: "Loading failed" on
                // error and "Loaded successfully" on success.
                TMSettingsActivity.getSubOrganisationsService(TMSettingsActivity.this).saveOrganisation(TMSettingsActivity.getOrganisation(TMSettingsActivity.this), new Callback<App>() {
                    @Override
                    public void onError(List<String> list) {
                        ToastUtil.showLongToast(TMSettingsActivity.this, "Loading failed");
                    }
                    @Override
                    public void onSuccess(App data) {
                        // The success payload must be non-null; a null App throws before the toast
                        // is shown.
                        Intrinsics.checkParameterIsNotNull(data, "data");
                        ToastUtil.showLongToast(TMSettingsActivity.this, "Loaded successfully");
                    }
                }, true);
            }
        });
        ((RelativeLayout) findCachedView(ViewIds.analytics_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens analytics with the same level and "organisation_id" extras as the location
                // screen.
                Intent startIntent = new Intent(TMSettingsActivity.this, TMAnalyticsActivity.class);
                IntentBuilder builder = new IntentBuilder(startIntent);
                builder.withLevel(TMSettingsActivity.getComponent(TMSettingsActivity.this));
                builder.putString("organisation_id", TMSettingsActivity.getOrganisation(TMSettingsActivity.this).getId());
                builder.apply();
                TMSettingsActivity.this.startActivity(startIntent);
            }
        });
        ((RelativeLayout) findCachedView(ViewIds.exit_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Asks for confirmation with the title "Exit <organisation name>" and the message
                // "Are you sure?". The dialog gets a level built from the organisation's platform,
                // domain and id, as in updateLocationText.
                ConfirmDialog.showConfirmDialog(TMSettingsActivity.this, OrganisationLevel.factory.create(TMSettingsActivity.getOrganisation(TMSettingsActivity.this).getPlatformId(), TMSettingsActivity.getOrganisation(TMSettingsActivity.this).getDomainId(), TMSettingsActivity.getOrganisation(TMSettingsActivity.this).getId()), "Exit " + TMSettingsActivity.getOrganisation(TMSettingsActivity.this).getName(), "Are you sure?", new Callback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The dialog's result must be a Boolean: another type throws
                        // ClassCastException, and null fails on unboxing.
                        exit(((Boolean) data).booleanValue());
                    }

                    // Sets result -1 (Activity.RESULT_OK) with an empty Intent, then finishes, so
                    // the activity that started this one receives an OK result.
                    public void exit(boolean exit) {
                        Intent intent = new Intent();
                        TMSettingsActivity.this.setResult(-1, intent);
                        TMSettingsActivity.this.finish();
                    }

                    @Override
                    public void onError(List list) {
                    }
                });
            }
        });
    }

    /**
     * Must run before the handlers or updateLocationText read organisation or
     * subOrganisationsService. setContentView comes first so that later findCachedView calls find
     * the layout's views.
     */
    @Override
    public void loadData() {
        setContentView(R.layout.tm_settings);
        // The ActivityInitializer is constructed with this activity and its level, and the
        // reference is not kept.
        new ActivityInitializer(this, getLevel());
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // Extras are stored and read back through the base class. If the intent has no extras, the
        // bundle is null and throwNpe fails the activity here.
        setExtras(intent.getExtras());
        Bundle bundle = getExtras();
        if (bundle == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Null if the extra is absent; the search below then matches only an organisation whose id
        // is also null.
        String organisationId = bundle.getString("organisation_id");
        // The repository is built from the level's organisation id, not from organisationId, so it
        // must list the organisation passed in the extras.
        this.subOrganisationsService = new OrganisationRepository(this, getLevel().getOrganisationId(), getLevel());
        OrganisationSource organisationSource = this.subOrganisationsService;
        if (organisationSource != null) {
            // Find the organisation whose id was passed in the extras
            Iterator iterator = organisationSource.getOrganisations().iterator();
            // Linear search that keeps the first App whose id equals organisationId. If ids
            // repeat, the earliest one in the list wins.
            Object element = null;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Object next = iterator.next();
                if (Intrinsics.areEqual(((App) next).getId(), organisationId)) {
                    element = next;
                    break;
                }
            }
            App app = (App) element;
            // If no organisation matches, throwNpe ends loading with a NullPointerException
            // instead of leaving the field unset.
            if (app != null) {
                this.organisation = app;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
            throw null;
        }
    }

    /**
     * Returns the view for an id, calling findViewById at most once per id while a non-null result
     * is cached. For example, the first lookup of ViewIds.exit finds the view and stores it, and
     * later lookups come from the map.
     */
    public View findCachedView(int val) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = (View) _$_findViewCache.get(val);
        // A null result is stored too, but get then returns null again, so an id with no view is
        // searched on every call.
        if (view == null) {
            view = findViewById(val);
            _$_findViewCache.put(val, view);
        }
        return view;
    }
}
