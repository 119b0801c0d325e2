/*
 * Shows one contact, passed in as JSON in the fragment arguments, as a profile card with optional
 * phone and email cards, and lets the user dial, email or open the edit screen for it. onCreate
 * parses the arguments into offlineContact and builds the feature service. initViews draws that
 * parsed copy. onProgressHidden then fetches the feature's contact list, swaps in the entry whose
 * local id matches, and redraws. offlineContact is the state every handler reads, so onCreate must
 * set it before any view code runs. Views are looked up through a per-id cache that is emptied
 * when the view is destroyed.
 */
package io.aida.plato.activities.offline_contacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import androidx.fragment.app.FragmentActivity;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.OfflineUnsupportedFeature;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.models.Contact;
import io.aida.plato.models.LocationIndex;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class OfflineContactShowFragment extends BaseFragment {
    /**
     * Maps a boxed view id to the View found for it; findView creates it lazily and clearCache
     * empties it.
     */
    private HashMap _$_findViewCache;
    /**
     * Read from the "feature_id" argument; it binds the service to this feature and is forwarded
     * to the edit screen.
     */
    private String featureId;
    /**
     * The contact on screen. onCreate sets it from the arguments, and a matching fetched contact
     * later replaces it. Read it through getOfflineContact.
     */
    private Contact offlineContact;
    /**
     * Created in onCreate; onProgressHidden throws if it is still unset.
     */
    private OfflineUnsupportedFeature offlineContactsService;

    /**
     * Searches the fragment's root once per id and reuses the result. Returns null without caching
     * when the fragment has no view yet. A null lookup result is stored, but a stored null reads
     * the same as a miss, so the next call searches again.
     */
    public View findView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    /**
     * onDestroyView calls this, so views from a destroyed hierarchy are not handed out after the
     * view is recreated.
     */
    @Override
    public void clearCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.offline_contact_show;
    }

    /**
     * Throws instead of returning null if called before onCreate has set the contact.
     */
    private Contact getOfflineContact() {
        Contact contact = this.offlineContact;
        if (contact == null) {
            Intrinsics.throwUninitializedPropertyAccessException("offlineContact");
        }

        return contact;
    }

    @Override
    protected void initViews() {
        // Draws the argument copy first, so the screen has content before the fetch in
        // onProgressHidden answers.
        this.updateViews();
        this.hideProgressWheel();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle and its "feature_id" and "offline_contact" strings are required; if any is
        // missing, a NullPointerException is thrown here.
        Bundle args = this.getArguments();
        if (args == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(args, "arguments!!");
        String featureIdArgument = args.getString("feature_id");
        if (featureIdArgument == null) {
            Intrinsics.throwNpe();
        }

        this.featureId = featureIdArgument;
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        String contactJson = args.getString("offline_contact");
        if (contactJson == null) {
            Intrinsics.throwNpe();
        }

        JSONObject contactObject = jsonHelper.parseJsonObject(contactJson);
        this.offlineContact = new Contact(contactObject);
        // Bundle.getInt gives 0 when "database_id" is absent. This local id is the key that
        // onDispatch matches fetched contacts against.
        this.getOfflineContact().setLocalId(args.getInt("database_id"));
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        OrganisationLevel level = this.getLevel();
        new OrganisationService(activity, level).getOrganisation();
        FragmentActivity serviceActivity = this.getActivity();
        if (serviceActivity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(serviceActivity, "activity!!");
        OrganisationLevel serviceLevel = this.getLevel();
        // The service is tied to this feature id and level; onProgressHidden fetches the contact
        // list through it.
        this.offlineContactsService = new OfflineUnsupportedFeature(serviceActivity, this.featureId, serviceLevel);
    }

    @Override
    protected void onProgressHidden() {
        // Throws if onCreate has not yet created the service.
        OfflineUnsupportedFeature service = this.offlineContactsService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("offlineContactsService");
        }

        // The dispatcher is built with this fragment. The callback gets the fetched list and a
        // fromCache flag, which is not read here.
        service.fetch(new GuardedDispatcher<LocationIndex>(this) {
            @Override
            protected void onDispatch(boolean fromCache, LocationIndex offlineContacts) {
                Intrinsics.checkParameterIsNotNull(offlineContacts, "offlineContacts");
                // Linear scan that keeps the first contact whose local id equals the shown one's,
                // compared as boxed values with equals. Example: shown id 7, list ids 3 then 7
                // gives the second entry.
                Iterator<Contact> iterator = offlineContacts.iterator();
                Contact match = null;
                while (iterator.hasNext()) {
                    Contact contact = iterator.next();
                    if (Intrinsics.areEqual(contact.getLocalId(), OfflineContactShowFragment.this.getOfflineContact().getLocalId())) {
                        match = contact;
                        break;
                    }
                }

                // With no match, the argument copy and the current views stay as they are.
                if (match != null) {
                    OfflineContactShowFragment.this.offlineContact = match;
                    OfflineContactShowFragment.this.updateViews();
                }
            }
        });
    }

    /**
     * Each handler reads offlineContact at tap time, so a contact swapped in by onDispatch is the
     * one edited, dialled or emailed.
     */
    @Override
    public void setupViews() {
        ((Button) this.findView(ViewIds.edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Sends the three keys onCreate reads ("feature_id", "database_id",
                // "offline_contact") plus the level, so the edit screen opens on the contact as
                // currently shown.
                Intent intent = new Intent(OfflineContactShowFragment.this.getActivity(), EditOfflineContactModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(OfflineContactShowFragment.this.getLevel());
                builder.putString("feature_id", OfflineContactShowFragment.this.featureId);
                Long localId = OfflineContactShowFragment.this.getOfflineContact().getLocalId();
                // A null local id throws. Otherwise the long is cast back to the int type it had
                // in the arguments.
                if (localId == null) {
                    Intrinsics.throwNpe();
                }

                builder.putInt("database_id", (int) localId.longValue());
                builder.putString("offline_contact", OfflineContactShowFragment.this.getOfflineContact().toString());
                builder.apply();
                // If the fragment is detached, the tap does nothing; the phone and email handlers
                // throw in that case instead.
                Activity activity = OfflineContactShowFragment.this.getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        });
        ((RelativeLayout) this.findView(ViewIds.phone_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. The card is only visible when the phone is non-empty.
                Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + OfflineContactShowFragment.this.getOfflineContact().getPhone()));
                Activity activity = OfflineContactShowFragment.this.getActivity();
                // A detached fragment throws a NullPointerException here.
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                activity.startActivity(dialIntent);
            }
        });
        ((RelativeLayout) this.findView(ViewIds.email_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A send intent with the email message MIME type. The recipient goes in
                // EXTRA_EMAIL as a one-element array, and the subject and body are empty strings.
                Intent emailIntent = new Intent("android.intent.action.SEND");
                emailIntent.setData(Uri.parse("mailto:" + OfflineContactShowFragment.this.getOfflineContact().getEmail()));
                emailIntent.setType("message/rfc822");
                IntentBuilder emailIntentBuilder = new IntentBuilder(emailIntent);
                String[] emailAddresses = new String[]{OfflineContactShowFragment.this.getOfflineContact().getEmail()};
                emailIntentBuilder.putStringArray("android.intent.extra.EMAIL", emailAddresses);
                emailIntentBuilder.putString("android.intent.extra.SUBJECT", "");
                emailIntentBuilder.putString("android.intent.extra.TEXT", "");
                emailIntentBuilder.apply();
                Activity activity = OfflineContactShowFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                activity.startActivity(emailIntent);
            }
        });
    }

    /**
     * Copies offlineContact into the views; it runs on first show and again after a fetched match.
     * The phone and email cards are shown only when their value is non-empty.
     */
    private final void updateViews() {
        TextView nameView = (TextView) this.findView(ViewIds.profile_name);
        nameView.setText(this.getOfflineContact().getFullName());
        CharSequence phone = this.getOfflineContact().getPhone();
        // Example: phone "" has length 0, so the card is set GONE, takes no layout space and its
        // dial handler cannot be tapped. Phone "12345" makes the card visible with that text.
        if (phone.length() > 0) {
            RelativeLayout phoneCard = (RelativeLayout) this.findView(ViewIds.phone_card);
            Intrinsics.checkExpressionValueIsNotNull(phoneCard, "phone_card");
            phoneCard.setVisibility(View.VISIBLE);
            TextView phoneView = (TextView) this.findView(ViewIds.phone);
            Intrinsics.checkExpressionValueIsNotNull(phoneView, "phone");
            phoneView.setText(phone);
        } else {
            RelativeLayout phoneCard = (RelativeLayout) this.findView(ViewIds.phone_card);
            Intrinsics.checkExpressionValueIsNotNull(phoneCard, "phone_card");
            phoneCard.setVisibility(View.GONE);
        }

        CharSequence email = this.getOfflineContact().getEmail();
        if (email.length() > 0) {
            RelativeLayout emailCard = (RelativeLayout) this.findView(ViewIds.email_card);
            Intrinsics.checkExpressionValueIsNotNull(emailCard, "email_card");
            emailCard.setVisibility(View.VISIBLE);
            TextView emailView = (TextView) this.findView(ViewIds.email);
            Intrinsics.checkExpressionValueIsNotNull(emailView, "email");
            emailView.setText(email);
        } else {
            RelativeLayout emailCard = (RelativeLayout) this.findView(ViewIds.email_card);
            Intrinsics.checkExpressionValueIsNotNull(emailCard, "email_card");
            emailCard.setVisibility(View.GONE);
        }

        // Designation and company are always written, even when empty.
        TextView designationView = (TextView) this.findView(ViewIds.profile_designation);
        Intrinsics.checkExpressionValueIsNotNull(designationView, "profile_designation");
        designationView.setText(this.getOfflineContact().getDesignation());
        TextView companyView = (TextView) this.findView(ViewIds.profile_company);
        Intrinsics.checkExpressionValueIsNotNull(companyView, "profile_company");
        companyView.setText(this.getOfflineContact().getCompany());
    }

    /**
     * Sets the localised edit label, the theme styling and the tinted icons. It reads no contact
     * data, so it does not depend on updateViews having run.
     */
    @Override
    public void refresh() {
        Button editButton = (Button) this.findView(ViewIds.edit);
        Intrinsics.checkExpressionValueIsNotNull(editButton, "edit");
        editButton.setText(this.getLocaliser().translate("offline_contacts.labels.edit"));
        ThemeStyler themer = this.getThemer();
        RelativeLayout container = (RelativeLayout) this.findView(ViewIds.container);
        Intrinsics.checkExpressionValueIsNotNull(container, "container");
        themer.applyGradientBackground(container);
        this.getThemer().applyAccentButtonStyle(CollectionsKt.listOf((Button) this.findView(ViewIds.edit)));
        themer = this.getThemer();
        RelativeLayout emailCard = (RelativeLayout) this.findView(ViewIds.email_card);
        Intrinsics.checkExpressionValueIsNotNull(emailCard, "email_card");
        List emailViews = Arrays.asList(new TextView[]{(TextView) this.findView(ViewIds.email), (TextView) this.findView(ViewIds.email_label)});
        Intrinsics.checkExpressionValueIsNotNull(emailViews, "Arrays.asList(email, email_label)");
        // Each contact card passes its value and label text views as the first list and an empty
        // second list.
        themer.applyCardStyle(emailCard, emailViews, new ArrayList());
        themer = this.getThemer();
        RelativeLayout phoneCard = (RelativeLayout) this.findView(ViewIds.phone_card);
        Intrinsics.checkExpressionValueIsNotNull(phoneCard, "phone_card");
        List phoneViews = Arrays.asList(new TextView[]{(TextView) this.findView(ViewIds.phone), (TextView) this.findView(ViewIds.phone_label)});
        Intrinsics.checkExpressionValueIsNotNull(phoneViews, "Arrays.asList(phone, phone_label)");
        themer.applyCardStyle(phoneCard, phoneViews, new ArrayList());
        themer = this.getThemer();
        LinearLayout profileCard = (LinearLayout) this.findView(ViewIds.profile_card);
        Intrinsics.checkExpressionValueIsNotNull(profileCard, "profile_card");
        List detailViews = Arrays.asList(new TextView[]{(TextView) this.findView(ViewIds.profile_designation),
                (TextView) this.findView(ViewIds.profile_company)});
        Intrinsics.checkExpressionValueIsNotNull(detailViews, "Arrays.asList(profile_de…gnation, profile_company)");
        List nameViews = Arrays.asList(new TextView[]{(TextView) this.findView(ViewIds.profile_name)});
        Intrinsics.checkExpressionValueIsNotNull(nameViews, "Arrays.asList(profile_name)");
        // The profile card takes designation and company as the first list and the name alone as
        // the second.
        themer.applyCardSecondaryStyle(profileCard, detailViews, nameViews);
        ((ImageView) this.findView(ViewIds.phone_icon)).setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.phone_black_filled, this.getThemer().getAccentColor()));
        ((ImageView) this.findView(ViewIds.email_icon)).setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.email_black_filled, this.getThemer().getAccentColor()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }
}
