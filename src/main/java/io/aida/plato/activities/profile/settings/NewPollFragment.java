/*
 * Settings form for one polls feature, opened with a "feature_id" argument. onCreate reads that
 * id, loads the organisation through OrganisationService and creates a PollsService bound to the
 * id and level. initViews finds the feature among the organisation's enabled features and turns
 * its config into form rows with PollsConfig.buildSettings. It shows the rows in the list through
 * a wrapped FormAdapter. The request button sends formItems.toJson() to pollsService.create and
 * stays disabled while the call is pending. Success re-enables it, shows a toast, calls
 * ImageUtils.clear and finishes the activity; failure re-enables it and shows a short toast.
 */
package io.aida.plato.activities.profile.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.polls.PollsConfig;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.feature.PollsService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.App;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.FeatureList;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.form.FormAdapter;
import io.aida.plato.util.form.FormItemList;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NewPollFragment extends BaseFragment {
    /**
     * Built over formItems in setupPollList and replaced each time that method runs.
     */
    private FormAdapter adapter;
    private App organisation;
    private PollsService pollsService;
    /**
     * Read from the arguments in onCreate; setupPollList and the PollsService both depend on it.
     */
    private String featureId;
    /**
     * Starts as an empty list, so toJson has something to serialise even before setupPollList
     * replaces it with the feature's settings.
     */
    private FormItemList formItems = new FormItemList();
    /**
     * Not assigned anywhere in this class, so it stays 0 and setupPollList selects position 0.
     */
    private int viewMode;
    private HashMap viewCache;

    private final void setupPollList() {
        FragmentActivity activity = getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        App app = this.organisation;
        if (app != null) {
            FeatureList featuresEnabled = app.getFeaturesEnabled();
            String str = this.featureId;
            // featureConfig stays null when findById finds no enabled feature with this id, and
            // PollsConfig then receives null.
            FeatureConfig featureConfig = null;
            if (str != null) {
                Feature feature = featuresEnabled.findById(str);
                if (feature != null) {
                    featureConfig = feature.getConfig();
                }
                this.formItems = new PollsConfig(featureConfig).buildSettings();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("featureId");
                throw null;
            }
            FragmentActivity activity2 = getActivity();
            if (activity2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull((Object) activity2, "activity!!");
            // The child fragment manager, tied to this fragment's lifecycle, is handed to the form
            // adapter together with the rows and the level.
            FragmentManager childFragmentManager = getChildFragmentManager();
            Intrinsics.checkExpressionValueIsNotNull((Object) childFragmentManager, "childFragmentManager");
            FormItemList formItemList = this.formItems;
            OrganisationLevel level = getLevel();
            this.adapter = new FormAdapter(activity2, childFragmentManager, formItemList, level);
            FormAdapter formAdapter = this.adapter;
            if (formAdapter != null) {
                formAdapter.setSelectedPosition(this.viewMode);
                // findView returns null before the view exists, and the next line's check then
                // throws IllegalStateException, so this needs a created view.
                RecyclerView recyclerView = (RecyclerView) findView(ViewIds.list);
                Intrinsics.checkExpressionValueIsNotNull((Object) recyclerView, "list");
                recyclerView.setLayoutManager(linearLayoutManager);
                ((RecyclerView) findView(ViewIds.list)).setHasFixedSize(true);
                RecyclerView recyclerView2 = (RecyclerView) findView(ViewIds.list);
                Intrinsics.checkExpressionValueIsNotNull((Object) recyclerView2, "list");
                FormAdapter formAdapter2 = this.adapter;
                if (formAdapter2 != null) {
                    // The list receives wrapAdapter's result; this.adapter still refers to the
                    // inner FormAdapter.
                    recyclerView2.setAdapter(wrapAdapter(formAdapter2));
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }
    }

    @Override
    public void refresh() {
        // Needs the view: without it the button lookup is null and the next check throws
        // IllegalStateException.
        Button button = (Button) findView(ViewIds.request);
        Intrinsics.checkExpressionValueIsNotNull((Object) button, "request");
        button.setText(getLocaliser().getLabel("new_slot.labels.create"));
        ThemeStyler themer = getThemer();
        BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) findView(ViewIds.bottomsheet);
        Intrinsics.checkExpressionValueIsNotNull((Object) bottomSheetLayout, "bottomsheet");
        // The gradient goes on the bottomsheet view, not the fragment root, so new_slot must
        // contain a BottomSheetLayout with that id.
        themer.applyGradientBackground(bottomSheetLayout);
        ThemeStyler themer2 = getThemer();
        themer2.applyAccentButtonStyle(CollectionsKt.listOf((Button) findView(ViewIds.request)));
    }

    @Override
    public void onCreate(Bundle bundle) {
        Bundle arguments;
        super.onCreate(bundle);
        String str = null;
        // Arguments are read only when getArguments() is non-null; otherwise str stays null and
        // the else branch below throws NullPointerException.
        if (!(getArguments() == null || (arguments = getArguments()) == null)) {
            str = arguments.getString("feature_id");
        }
        // A missing "feature_id" argument is fatal, so the fragment must be created with it, as
        // FeatureConfigModalActivity.createFragment does.
        if (str != null) {
            this.featureId = str;
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull((Object) activity, "activity!!");
            // The organisation is read once here and reused by each setupPollList call.
            this.organisation = new OrganisationService(activity, getLevel()).getOrganisation();
            FragmentActivity activity2 = getActivity();
            if (activity2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull((Object) activity2, "activity!!");
            String str2 = this.featureId;
            if (str2 != null) {
                // Create requests from the button go through this service, bound to the feature id
                // and level.
                this.pollsService = new PollsService(activity2, str2, getLevel());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("featureId");
                throw null;
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    protected void initViews() {
        // The list is built before the progress wheel is hidden.
        setupPollList();
        hideProgressWheel();
    }

    @Override
    public void setupViews() {
        ((Button) findView(ViewIds.request)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Button button = (Button) NewPollFragment.this.findView(ViewIds.request);
                Intrinsics.checkExpressionValueIsNotNull((Object) button, "request");
                // Disabling the button and dimming it to half alpha before the request blocks a
                // second tap from sending a duplicate create while the first is pending.
                button.setEnabled(false);
                Button button2 = (Button) NewPollFragment.this.findView(ViewIds.request);
                Intrinsics.checkExpressionValueIsNotNull((Object) button2, "request");
                button2.setAlpha(0.5f);
                // The body is serialised from formItems at tap time, which is the list built by
                // setupPollList.
                NewPollFragment.this.pollsService.create(NewPollFragment.this.formItems.toJson(), new ResultCallback<App>() {
                    @Override
                    public void onSuccess(App app) {
                        // Restores the button to enabled and full opacity before leaving the
                        // screen.
                        Intrinsics.checkParameterIsNotNull(app, "data");
                        Button button = (Button) NewPollFragment.this.findView(ViewIds.request);
                        Intrinsics.checkExpressionValueIsNotNull((Object) button, "request");
                        button.setEnabled(true);
                        Button button2 = (Button) NewPollFragment.this.findView(ViewIds.request);
                        Intrinsics.checkExpressionValueIsNotNull((Object) button2, "request");
                        button2.setAlpha(1.0f);
                        ToastUtil.showLongToast(NewPollFragment.this.getActivity(), "Created Poll Successfully");
                        // ImageUtils.clear receives the activity before it finishes; finish is
                        // skipped when getActivity() returns null because the fragment is
                        // detached.
                        ImageUtils.clear(NewPollFragment.this.getActivity());
                        Activity activity = NewPollFragment.this.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFailure(List<String> list) {
                        // Let the user retry after a failed request
                        Button button = (Button) NewPollFragment.this.findView(ViewIds.request);
                        // This path accepts a null button, as when the view is gone before the
                        // response arrives; the error strings in list are not shown.
                        if (button != null) {
                            button.setEnabled(true);
                            button.setAlpha(1.0f);
                        }
                        ToastUtil.showToast(NewPollFragment.this.getActivity(), "Failed");
                    }
                });
            }
        });
    }

    /**
     * A miss asks the root view; with no root view it returns null without caching, and a cached
     * null counts as a miss.
     */
    public View findView(int i2) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i2);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i2);
            this.viewCache.put(i2, view);
        }
        return view;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views after the hierarchy is destroyed, so lookups after a new onCreateView
        // find the new views.
        clearCache();
    }

    @Override
    public void clearCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        // new_slot must provide list as a RecyclerView, request as a Button and bottomsheet as a
        // BottomSheetLayout, because the casts above depend on those types.
        return R.layout.new_slot;
    }
}
