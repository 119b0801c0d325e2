/*
 * Shows an editable form of six text fields, prefilled from a contact that arrives as JSON in the
 * fragment arguments. Tapping the request button either updates or adds that contact through
 * OfflineUnsupportedFeature, then closes the host activity. onCreate must run first: it parses the
 * arguments and builds the service, and the form data and the save click both read what it sets.
 * initViews builds the form list and its adapter, setupViews wires the save button, and refresh
 * applies labels and theme. Views are looked up through a per-fragment id cache that is emptied
 * whenever the view is destroyed.
 */
package io.aida.plato.activities.offline_contacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.feature.OfflineUnsupportedFeature;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.models.Contact;
import io.aida.plato.models.OptionList2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.form.FormAdapter;
import io.aida.plato.util.form.FormItem;
import io.aida.plato.util.form.FormItemList;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class EditOfflineContactFragment extends BaseFragment {
    /**
     * Created in onCreate for the given feature id and level; the save click uses it to write the
     * contact.
     */
    private OfflineUnsupportedFeature offlineContactsService;
    private String featureId;
    /**
     * Parsed from the offline_contact argument in onCreate; createFormData reads its fields, so it
     * must be set before initViews runs.
     */
    private Contact offlineContact;
    /**
     * Starts as an empty list and is replaced in setupRecyclerView; the save click serialises
     * whichever instance is current, which is the same one the adapter edits.
     */
    private FormItemList formData = new FormItemList();
    private FormAdapter adapter;
    /**
     * Handed to the adapter as its selected position; nothing in this class assigns it, so it
     * keeps its default of 0.
     */
    private int layoutMode;
    /**
     * Created lazily on the first lookup, so it stays null until a view is requested.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.offline_contact_edit;
    }

    @Override
    protected void initViews() {
        // The list and adapter are built before the progress wheel is hidden.
        setupRecyclerView();
        hideProgressWheel();
    }

    @Override
    public void clearCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed stops views of the old hierarchy from being handed
        // out once a new view is created.
        clearCache();
    }

    // Looks a view up once and keeps it by id until the cache is cleared.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            // With no root view yet, null is returned and nothing is cached, so a later call looks
            // the view up again.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null result from findViewById is stored too, but the null check above makes the
            // next call look it up again.
            viewCache.put(id, view);
        }
        return view;
    }

    private final void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The form list is built before the adapter because the adapter is constructed with this
        // exact instance.
        this.formData = createFormData();
        FragmentActivity it = getActivity();
        if (it == null) {
            throw new NullPointerException();
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        FormItemList formItemList = this.formData;
        OrganisationLevel level = getLevel();
        this.adapter = new FormAdapter(it, childFragmentManager, formItemList, level);
        FormAdapter formAdapter = this.adapter;
        if (formAdapter != null) {
            formAdapter.setSelectedPosition(this.layoutMode);
            // The same RecyclerView is fetched several times; after the first lookup the cache
            // returns the stored instance.
            RecyclerView list = (RecyclerView) findCachedView(ViewIds.list);
            list.setLayoutManager(layoutManager);
            ((RecyclerView) findCachedView(ViewIds.list)).setHasFixedSize(true);
            RecyclerView list2 = (RecyclerView) findCachedView(ViewIds.list);
            FormAdapter formAdapter2 = this.adapter;
            if (formAdapter2 != null) {
                // The adapter is passed through the base class's wrapAdapter rather than set
                // directly.
                list2.setAdapter(wrapAdapter(formAdapter2));
                return;
            } else {
                throw new NullPointerException();
            }
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments, or a missing feature_id or offline_contact string, each end in a
        // NullPointerException, so the host must supply all of them.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String string = arguments.getString("feature_id");
            if (string != null) {
                this.featureId = string;
                JsonHelper jsonHelper = JsonHelper.INSTANCE;
                String string2 = arguments.getString("offline_contact");
                if (string2 != null) {
                    this.offlineContact = new Contact(jsonHelper.parseJsonObject(string2));
                    Contact contact = this.offlineContact;
                    // getInt returns 0 when the database_id key is absent; the modal activity puts
                    // -1 when its own extra is missing.
                    contact.setLocalId(arguments.getInt("database_id"));
                    FragmentActivity it = getActivity();
                    if (it != null) {
                        // The organisation is fetched here, but the returned value is not kept.
                        new OrganisationService(it, getLevel()).getOrganisation();
                        FragmentActivity it2 = getActivity();
                        if (it2 != null) {
                            String str = this.featureId;
                            this.offlineContactsService = new OfflineUnsupportedFeature(it2, str, getLevel());
                            return;
                        } else {
                            throw new NullPointerException();
                        }
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    throw new NullPointerException();
                }
            } else {
                throw new NullPointerException();
            }
        } else {
            throw new NullPointerException();
        }
    }

    private final FormItemList createFormData() {
        // Array order is display order: first name, last name, designation, company, phone, email.
        FormItem[] formItemArray = new FormItem[6];
        String label = getLabels().getString("edit_profile.labels.first_name");
        int type = FormItem.CONSTANTS.getTextType();
        OptionList2 optionList = new OptionList2();
        Contact contact = this.offlineContact;
        // Every item is a text field prefilled from the matching contact getter; only this first
        // one passes true as the fourth argument, and first_name is also the field that the save
        // click checks for blank.
        formItemArray[0] = new FormItem("first_name", label, type, true, 0, optionList, -1, -1, contact.getFirstName(), null, null, null, null, false, 15872, null);
        String label2 = getLabels().getString("edit_profile.labels.last_name");
        int type2 = FormItem.CONSTANTS.getTextType();
        OptionList2 optionList2 = new OptionList2();
        Contact contact2 = this.offlineContact;
        formItemArray[1] = new FormItem("last_name", label2, type2, false, 0, optionList2, -1, -1, contact2.getLastName(), null, null, null, null, false, 15872, null);
        String label3 = getLabels().getString("edit_profile.labels.designation");
        int type3 = FormItem.CONSTANTS.getTextType();
        OptionList2 optionList3 = new OptionList2();
        Contact contact3 = this.offlineContact;
        formItemArray[2] = new FormItem("designation", label3, type3, false, 0, optionList3, -1, -1, contact3.getDesignation(), null, null, null, null, false, 15872, null);
        String label4 = getLabels().getString("edit_profile.labels.company");
        int type4 = FormItem.CONSTANTS.getTextType();
        OptionList2 optionList4 = new OptionList2();
        Contact contact4 = this.offlineContact;
        formItemArray[3] = new FormItem("company", label4, type4, false, 0, optionList4, -1, -1, contact4.getCompany(), null, null, null, null, false, 15872, null);
        String label5 = getLabels().getString("edit_profile.labels.phone");
        int type5 = FormItem.CONSTANTS.getTextType();
        OptionList2 optionList5 = new OptionList2();
        Contact contact5 = this.offlineContact;
        formItemArray[4] = new FormItem("phone", label5, type5, false, 0, optionList5, -1, -1, contact5.getPhone(), null, null, null, null, false, 15872, null);
        // The email label comes from the global label set, not from edit_profile like the others.
        String label6 = getLabels().getString("global.labels.email");
        int type6 = FormItem.CONSTANTS.getTextType();
        OptionList2 optionList6 = new OptionList2();
        Contact contact6 = this.offlineContact;
        formItemArray[5] = new FormItem("email", label6, type6, false, 0, optionList6, -1, -1, contact6.getEmail(), null, null, null, null, false, 15872, null);
        List list = CollectionsKt.listOf(formItemArray);
        return new FormItemList(list);
    }

    @Override
    public void setupViews() {
        ((Button) findCachedView(ViewIds.request)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The builder starts with item_id set to the attendee identity, and the form's
                // values are then written into it by toJson.
                FormItemList it = EditOfflineContactFragment.this.formData;
                JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
                PreferenceStore preferenceStore = PreferenceStore.instance;
                FragmentActivity activity = EditOfflineContactFragment.this.getActivity();
                if (activity != null) {
                    jsonObjectBuilder.putString("item_id", preferenceStore.getAttendeeIdentity(activity, EditOfflineContactFragment.this.getLevel()));
                    JSONObject json = it.toJson(jsonObjectBuilder);
                    JsonHelper jsonHelper = JsonHelper.INSTANCE;
                    // optString falls back to "", so a missing, empty or whitespace-only
                    // first_name stops the save and shows a toast made of the field label followed
                    // by the mandatory text.
                    if (StringsKt.isBlank(jsonHelper.optString(json, "first_name", ""))) {
                        ToastUtil.showToast(EditOfflineContactFragment.this.getActivity(), EditOfflineContactFragment.this.getLabels().getString("edit_profile.labels.first_name") + EditOfflineContactFragment.this.getLabels().getString("job_form.labels.mandatory"));
                        return;
                    }
                    // A contact that already has a local id is updated, otherwise it is added.
                    Number localId = EditOfflineContactFragment.this.offlineContact.getLocalId();
                    if (localId != null) {
                        // The stored local id is passed as a long so the existing row is rewritten
                        // instead of a new one being added.
                        EditOfflineContactFragment.this.offlineContactsService.updateContact(new Contact(json), localId.longValue(), false);
                    } else {
                        EditOfflineContactFragment.this.offlineContactsService.saveContact(new Contact(json), false);
                    }
                    // The keyboard is hidden before the activity finishes so it does not linger
                    // over the previous screen.
                    ImageUtils.hideKeyboard(EditOfflineContactFragment.this.getActivity());
                    Activity activity2 = EditOfflineContactFragment.this.getActivity();
                    if (activity2 != null) {
                        // Finishing the host activity returns to the screen that opened the
                        // editor; if the fragment is already detached, nothing is finished.
                        activity2.finish();
                        return;
                    }
                    return;
                }
                throw new NullPointerException();
            }
        });
    }

    @Override
    public void refresh() {
        Button button = (Button) findCachedView(ViewIds.request);
        // The button caption is the generic save label, and the bottomsheet gets the gradient
        // background.
        button.setText(getLabels().getString("global.labels.save"));
        ThemeStyler themer = getThemer();
        BottomSheetLayout bottomsheet = (BottomSheetLayout) findCachedView(ViewIds.bottomsheet);
        themer.applyGradientBackground(bottomsheet);
        getThemer().applyAccentButtonStyle(CollectionsKt.listOf((Button) findCachedView(ViewIds.request)));
    }

    /**
     * Left empty because all of the data comes from the arguments read in onCreate.
     */
    @Override
    public void loadData() {
    }
}
