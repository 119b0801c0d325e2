/*
 * Shows a customer's workforce jobs for one feature, with a button to open job reports and a
 * button to request a new job. onCreate reads the feature id from the arguments, then builds a job
 * loader and a job-settings provider and takes the provider's current settings. initViews either
 * starts loading through onProgressHidden or only hides the progress wheel, depending on the
 * access check. onProgressHidden reloads the settings and the jobs, and populateViews rebuilds the
 * list adapter and sets button visibility from whatever jobConfiguration and jobList hold at that
 * moment. Views are looked up through a cache keyed by view id, which is cleared when the view is
 * destroyed.
 */
package io.aida.plato.activities.workforce;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.workforce.reports.CustomerReportSelectionModalActivity;
import io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity;
import io.aida.plato.components.likes.EndlessScrollListener;
import io.aida.plato.feature.JobConfigFeature;
import io.aida.plato.feature.JobList;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.App;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.Invitation;
import io.aida.plato.models.Job;
import io.aida.plato.models.JobCollection;
import io.aida.plato.models.JobSettings;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.PermissionList;
import io.aida.plato.models.TitledGroup;
import io.aida.plato.models.User;
import io.aida.plato.models.WorkflowTransition;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import io.aida.plato.recyclerview.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

public final class CustomerWorkforceFragment extends BaseFragment {
    /**
     * Maps a view id to the view found for it; it is created lazily and cleared in onDestroyView.
     */
    private HashMap _$_findViewCache;
    /**
     * Supplies JobSettings: getData gives the value taken in onCreate, and load refreshes it in
     * onProgressHidden.
     */
    private JobConfigFeature dataProvider;
    private String featureId;
    /**
     * Fetches jobs in onProgressHidden and is also handed to each EndlessScrollListener built in
     * populateViews.
     */
    private JobList jobsLoader;
    /**
     * Starts as settings built from an empty JSON object; onCreate replaces it with the provider's
     * data, and a later successful load that differs replaces it again.
     */
    private JobSettings jobConfiguration = new JobSettings(new JSONObject());
    private LinearLayoutManager layoutManager;
    private JobsAdapter adapter;
    /**
     * Stays empty until a job load succeeds, so a failed first load leaves the no-data container
     * showing.
     */
    private JobCollection jobList = new JobCollection();

    /**
     * Rebuilds the screen from the current jobConfiguration and jobList and creates a new adapter
     * on every call; it runs after each job load result and after a settings load that changed the
     * settings.
     */
    private final void populateViews() {
        // When access is allowed, the reports button shows only if the job-reports permission list
        // grants the current user access; a null current user throws NullPointerException, and
        // when access is denied the button is hidden.
        AccessGuard.runIfAllowedOrElse(getActivity(), getLevel(), new Refreshable() {
            @Override
            public final void refresh() {
                User currentUser = CustomerWorkforceFragment.this.getReportsStore().getCurrentUser();
                PermissionList jobReports = CustomerWorkforceFragment.this.jobConfiguration.getJobReports();
                if (currentUser == null) {
                    Intrinsics.throwNpe();
                }
                if (jobReports.hasAccessFor(currentUser)) {
                    Button button = (Button) CustomerWorkforceFragment.this._$_findCachedViewById(ViewIds.show_reports_btn);
                    if (button == null) {
                        Intrinsics.throwNpe();
                    }
                    button.setVisibility(View.VISIBLE);
                    return;
                }
                Button button2 = (Button) CustomerWorkforceFragment.this._$_findCachedViewById(ViewIds.show_reports_btn);
                if (button2 == null) {
                    Intrinsics.throwNpe();
                }
                button2.setVisibility(View.GONE);
            }
        }, new Refreshable() {
            @Override
            public final void refresh() {
                Button button = (Button) CustomerWorkforceFragment.this._$_findCachedViewById(ViewIds.show_reports_btn);
                if (button == null) {
                    Intrinsics.throwNpe();
                }
                button.setVisibility(View.GONE);
            }
        });
        JobList jobList = this.jobsLoader;
        View view = getView();
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        // The scroll listener is built around the same jobsLoader and layoutManager and passed
        // into the new adapter.
        EndlessScrollListener onScrollListener = new EndlessScrollListener(jobList, view, linearLayoutManager, false);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        JobCollection jobCollection = this.jobList;
        OrganisationLevel level = getLevel();
        String str = this.featureId;
        if (str == null) {
            Intrinsics.throwNpe();
        }
        JobSettings jobSettings = this.jobConfiguration;
        View view2 = getView();
        if (view2 == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(view2, "view!!");
        // The adapter gets the current collection and settings objects, so a later replacement of
        // either field needs another populateViews call to reach the list.
        this.adapter = new JobsAdapter(activity, jobCollection, level, str, jobSettings, onScrollListener, view2);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.list);
        if (recyclerView == null) {
            Intrinsics.throwNpe();
        }
        // The single layoutManager from onCreate is reused, while the adapter is new on each
        // rebuild.
        recyclerView.setLayoutManager(this.layoutManager);
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(ViewIds.list);
        if (recyclerView2 == null) {
            Intrinsics.throwNpe();
        }
        recyclerView2.setHasFixedSize(true);
        RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(ViewIds.list);
        if (recyclerView3 == null) {
            Intrinsics.throwNpe();
        }
        JobsAdapter jobsAdapter = this.adapter;
        if (jobsAdapter == null) {
            Intrinsics.throwNpe();
        }
        // The adapter is attached through the base class's wrapAdapter, not directly.
        recyclerView3.setAdapter(wrapAdapter(jobsAdapter));
        // The list and the no-data container are exclusive: an empty collection shows only the
        // container, any jobs show only the list.
        if (this.jobList.isEmpty()) {
            RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.no_data_container);
            if (relativeLayout == null) {
                Intrinsics.throwNpe();
            }
            relativeLayout.setVisibility(View.VISIBLE);
            RecyclerView recyclerView4 = (RecyclerView) _$_findCachedViewById(ViewIds.list);
            if (recyclerView4 == null) {
                Intrinsics.throwNpe();
            }
            recyclerView4.setVisibility(View.GONE);
        } else {
            RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.no_data_container);
            if (relativeLayout2 == null) {
                Intrinsics.throwNpe();
            }
            relativeLayout2.setVisibility(View.GONE);
            RecyclerView recyclerView5 = (RecyclerView) _$_findCachedViewById(ViewIds.list);
            if (recyclerView5 == null) {
                Intrinsics.throwNpe();
            }
            recyclerView5.setVisibility(View.VISIBLE);
        }
        // The request button is shown only when a transition is selected and the feature allows new jobs
        AccessGuard.runIfAllowedOnly(getActivity(), getLevel(), new Refreshable() {
            @Override
            public final void refresh() {
                // Outcomes: no selected transition hides the button; a selected transition with a
                // null new-job flag throws NullPointerException; a false flag hides it; a true
                // flag shows it with the transition's title as its label.
                WorkflowTransition selected = CustomerWorkforceFragment.this.jobConfiguration.getJobStates().getSelected();
                FragmentActivity activity = CustomerWorkforceFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                // The feature is looked up in the organisation by featureId; if it is missing,
                // JobInfo gets a null config.
                OrganisationService organisationService = new OrganisationService(activity, CustomerWorkforceFragment.access$getLevel$p(CustomerWorkforceFragment.this));
                App organisation = organisationService.getOrganisation();
                String featureId = CustomerWorkforceFragment.this.featureId;
                if (featureId == null) {
                    Intrinsics.throwNpe();
                }
                // Throws NullPointerException if the organisation itself comes back null.
                Feature feature = organisation.getFeature(featureId);
                FeatureConfig config = feature != null ? feature.getConfig() : null;
                Boolean isNewJobEnabled = new JobInfo(config).isNewJobEnabled();
                if (selected == null) {
                    Button button = (Button) CustomerWorkforceFragment.this._$_findCachedViewById(ViewIds.request_new_job);
                    if (button == null) {
                        Intrinsics.throwNpe();
                    }
                    button.setVisibility(View.GONE);
                } else if (isNewJobEnabled == null) {
                    Intrinsics.throwNpe();
                } else if (!isNewJobEnabled.booleanValue()) {
                    Button button2 = (Button) CustomerWorkforceFragment.this._$_findCachedViewById(ViewIds.request_new_job);
                    if (button2 == null) {
                        Intrinsics.throwNpe();
                    }
                    button2.setVisibility(View.GONE);
                } else {
                    Button button3 = (Button) CustomerWorkforceFragment.this._$_findCachedViewById(ViewIds.request_new_job);
                    if (button3 == null) {
                        Intrinsics.throwNpe();
                    }
                    button3.setVisibility(View.VISIBLE);
                    Button button4 = (Button) CustomerWorkforceFragment.this._$_findCachedViewById(ViewIds.request_new_job);
                    if (button4 == null) {
                        Intrinsics.throwNpe();
                    }
                    button4.setText(selected.getTitle());
                }
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // Clearing only empties the map; the next lookup refetches each view from the current view
        // hierarchy.
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    // Caches view lookups by id; returns null while the fragment has no view
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        // A lookup that finds nothing is stored as null, and a stored null reads the same as a
        // missing entry, so that id is searched again on the next call.
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Preconditions: arguments and the host activity must exist and the arguments must hold
        // "feature_id", otherwise NullPointerException is thrown here.
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        this.featureId = arguments.getString("feature_id");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        String str = this.featureId;
        if (str == null) {
            Intrinsics.throwNpe();
        }
        OrganisationLevel level = getLevel();
        // The job loader and the settings provider share the same activity, feature id and
        // organisation level.
        this.jobsLoader = new JobList(activity, str, level);
        FragmentActivity activity2 = getActivity();
        if (activity2 == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity2, "activity!!");
        String str2 = this.featureId;
        if (str2 == null) {
            Intrinsics.throwNpe();
        }
        OrganisationLevel configLevel = getLevel();
        this.dataProvider = new JobConfigFeature(activity2, str2, configLevel);
        DataLoader dataLoader = this.dataProvider;
        if (dataLoader == null) {
            Intrinsics.throwNpe();
        }
        // getData is read synchronously, so the settings are available before the first load
        // finishes; the result is cast to JobSettings.
        Object data = dataLoader.getData();
        this.jobConfiguration = (JobSettings) data;
        FragmentActivity activity3 = getActivity();
        // Created once per fragment instance and reused by every adapter rebuild.
        this.layoutManager = new LinearLayoutManager(activity3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.customer_workforce;
    }

    @Override
    protected void initViews() {
        AccessGuard.runIfAllowedOrElse(getActivity(), getLevel(), new Refreshable() {
            @Override
            public final void refresh() {
                CustomerWorkforceFragment.this.onProgressHidden();
            }
        }, new Refreshable() {
            @Override
            public final void refresh() {
                CustomerWorkforceFragment.this.hideProgressWheel();
            }
        });
    }

    @Override
    public void onProgressHidden() {
        RecyclerViewUtils.resetEndless(this.adapter, this.layoutManager);
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.jobs_loading_container);
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.VISIBLE);
        }
        DataLoader dataLoader = this.dataProvider;
        if (dataLoader == null) {
            Intrinsics.throwNpe();
        }
        // The loading container is hidden on both success and error. An error leaves the old
        // settings in place.
        dataLoader.load(new ResultCallback<JobSettings>() {
            @Override
            public void onError(List<String> errors) {
                RelativeLayout loadingContainer = (RelativeLayout) CustomerWorkforceFragment.this._$_findCachedViewById(ViewIds.jobs_loading_container);
                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(JobSettings data) {
                RelativeLayout loadingContainer = (RelativeLayout) CustomerWorkforceFragment.this._$_findCachedViewById(ViewIds.jobs_loading_container);
                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.GONE);
                }
                // Settings are replaced and the screen rebuilt only while attached and only when
                // they differ, so an equal result causes no extra rebuild.
                if (CustomerWorkforceFragment.this.isAttached() && !Intrinsics.areEqual(CustomerWorkforceFragment.this.jobConfiguration, data)) {
                    CustomerWorkforceFragment.this.jobConfiguration = data;
                    CustomerWorkforceFragment.this.populateViews();
                }
            }
        });
        // Jobs are requested only if the fragment is still attached and access is allowed, and the
        // request passes two empty strings.
        if (isAttached()) {
            AccessGuard.runIfAllowedOnly(getActivity(), getLevel(), new Refreshable() {
                @Override
                public final void refresh() {
                    JobList jobsLoader = CustomerWorkforceFragment.this.jobsLoader;
                    if (jobsLoader == null) {
                        Intrinsics.throwNpe();
                    }
                    // A result that arrives after the fragment has detached is ignored on both
                    // success and error paths.
                    jobsLoader.loadJobs("", "", new ResultCallback<JobCollection>() {
                        @Override
                        public void onSuccess(JobCollection data) {
                            if (CustomerWorkforceFragment.this.isAttached()) {
                                // The collection is swapped only when it differs, but the rebuild
                                // and the hiding of the progress wheel always run, so the wheel is
                                // dismissed even for unchanged data.
                                if (!Intrinsics.areEqual(CustomerWorkforceFragment.this.jobList, data)) {
                                    CustomerWorkforceFragment.this.jobList = data;
                                }
                                CustomerWorkforceFragment.this.populateViews();
                                CustomerWorkforceFragment.this.hideProgressWheel();
                            }
                        }

                        @Override
                        public void onError(List<String> errors) {
                            // On failure the screen is rebuilt from the previous jobList, the
                            // wheel is hidden and a localised error toast is shown.
                            if (CustomerWorkforceFragment.this.isAttached()) {
                                CustomerWorkforceFragment.this.populateViews();
                                CustomerWorkforceFragment.this.hideProgressWheel();
                                ToastUtil.showToast(CustomerWorkforceFragment.this.getActivity(), CustomerWorkforceFragment.this.getLocaliser().getString("session.message.error"));
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setupViews() {
        Button button = (Button) _$_findCachedViewById(ViewIds.show_reports_btn);
        if (button == null) {
            Intrinsics.throwNpe();
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                User currentUser = CustomerWorkforceFragment.this.getReportsStore().getCurrentUser();
                PermissionList jobReports = CustomerWorkforceFragment.this.jobConfiguration.getJobReports();
                if (currentUser == null) {
                    Intrinsics.throwNpe();
                }
                // The reports are narrowed to those that apply to the current user before a screen
                // is chosen.
                PermissionList filterByUser = jobReports.filterByUser(currentUser);
                // Exactly one matching report opens it directly, serialised under "job_report".
                // Any other count opens the selection screen instead, with only the level and the
                // feature id: for example two reports, or none.
                if (filterByUser.size() == 1) {
                    Object obj = filterByUser.get(0);
                    Intrinsics.checkExpressionValueIsNotNull(obj, "jobReports[0]");
                    Invitation invitation = (Invitation) obj;
                    Intent intent = new Intent(CustomerWorkforceFragment.this.getActivity(), JobReportModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.withLevel(CustomerWorkforceFragment.this.getLevel());
                    intentBuilder.putString("feature_id", CustomerWorkforceFragment.this.featureId);
                    intentBuilder.putString("job_report", invitation.toString());
                    intentBuilder.apply();
                    Activity activity = CustomerWorkforceFragment.this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }
                    activity.startActivity(intent);
                    return;
                }
                Intent intent2 = new Intent(CustomerWorkforceFragment.this.getActivity(), CustomerReportSelectionModalActivity.class);
                IntentBuilder intentBuilder2 = new IntentBuilder(intent2);
                intentBuilder2.withLevel(CustomerWorkforceFragment.this.getLevel());
                intentBuilder2.putString("feature_id", CustomerWorkforceFragment.this.featureId);
                intentBuilder2.apply();
                Activity activity2 = CustomerWorkforceFragment.this.getActivity();
                if (activity2 == null) {
                    Intrinsics.throwNpe();
                }
                activity2.startActivity(intent2);
            }
        });
        ((Button) _$_findCachedViewById(ViewIds.request_new_job)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The action runs only if the access check allows it.
                AccessGuard.runIfAllowed(CustomerWorkforceFragment.this.getActivity(), CustomerWorkforceFragment.this.getLevel(), new Refreshable() {
                    @Override
                    public final void refresh() {
                        // A request needs at least one job category; with none, a toast is shown
                        // and no screen opens.
                        if (!CustomerWorkforceFragment.this.jobConfiguration.getJobCategories().isEmpty()) {
                            // Only the first category is used. For example, with categories [A, B]
                            // the draft job gets A.
                            TitledGroup titledGroup = (TitledGroup) CustomerWorkforceFragment.this.jobConfiguration.getJobCategories().get(0);
                            Intrinsics.checkExpressionValueIsNotNull(titledGroup, "jobConfiguration.jobCategories.get(0)");
                            JsonObjectBuilder jsonBuilder = new JsonObjectBuilder();
                            jsonBuilder.putObject("job_category", JsonHelper.parseJsonObject(titledGroup.toString()));
                            // The draft job holds only "job_category" and "job_state", the latter
                            // parsed from the string form of the job states' value.
                            jsonBuilder.putObject("job_state", JsonHelper.parseJsonObject(String.valueOf(CustomerWorkforceFragment.this.jobConfiguration.getJobStates().getValue())));
                            JSONObject json = jsonBuilder.getJson();
                            Job job = new Job(json);
                            FragmentActivity activity = CustomerWorkforceFragment.this.getActivity();
                            Intent intent = new Intent(activity, EditAdditionalJobFieldsActivity.class);
                            IntentBuilder intentBuilder = new IntentBuilder(intent);
                            intentBuilder.withLevel(CustomerWorkforceFragment.this.getLevel());
                            intentBuilder.putString("feature_id", CustomerWorkforceFragment.this.featureId);
                            intentBuilder.putString("job", job.toString());
                            // The edit screen also gets the customer flag, the selected transition
                            // and that transition's select-store flag.
                            intentBuilder.putBoolean("is_customer", true);
                            JsonModel selected = CustomerWorkforceFragment.this.jobConfiguration.getJobStates().getSelected();
                            // A null selected transition throws NullPointerException.
                            // populateViews shows this button only when a transition is selected.
                            if (selected == null) {
                                Intrinsics.throwNpe();
                            }
                            intentBuilder.putString("job_transition", selected.toString());
                            WorkflowTransition selected2 = CustomerWorkforceFragment.this.jobConfiguration.getJobStates().getSelected();
                            if (selected2 == null) {
                                Intrinsics.throwNpe();
                            }
                            intentBuilder.putBoolean("select_store", selected2.isSelectWorkforceStore());
                            intentBuilder.apply();
                            Activity activity2 = CustomerWorkforceFragment.this.getActivity();
                            if (activity2 == null) {
                                Intrinsics.throwNpe();
                            }
                            activity2.startActivity(intent);
                            return;
                        }
                        ToastUtil.showToast(CustomerWorkforceFragment.this.getActivity(), "Not job category present");
                    }
                });
            }
        });
    }

    @Override
    public void loadData() {
        RecyclerViewUtils.resetScroll((RecyclerView) _$_findCachedViewById(ViewIds.list));
    }

    @Override
    public void applyTheme() {
        ThemeStyler themer = getThemer();
        View view = getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        TextView[] textViewArr = new TextView[1];
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.no_data_message);
        if (textView == null) {
            Intrinsics.throwNpe();
        }
        textViewArr[0] = textView;
        List asList = Arrays.asList(textViewArr);
        Intrinsics.checkExpressionValueIsNotNull(asList, "Arrays.asList(no_data_message!!)");
        themer.applyCardTextStyle(view, asList, new ArrayList());
        getThemer().applyAccentButtonStyle(Arrays.asList((Button) _$_findCachedViewById(ViewIds.request_new_job), (Button) _$_findCachedViewById(ViewIds.show_reports_btn)));
        ThemeStyler themer2 = getThemer();
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.jobs_loading_container);
        // Throws if the loading container is missing, unlike the nullable handling of the same
        // container in onProgressHidden.
        Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "jobs_loading_container");
        themer2.applyCardBackground(relativeLayout);
        MaterialProgressBar materialProgressBar = (MaterialProgressBar) _$_findCachedViewById(ViewIds.data_fetch_indicator);
        if (materialProgressBar == null) {
            Intrinsics.throwNpe();
        }
        materialProgressBar.setIndeterminateTintList(ColorStateList.valueOf(ImageUtils.withAlpha(getThemer().getAccentColor(), 0.5f)));
        ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.no_data_image);
        if (imageView == null) {
            Intrinsics.throwNpe();
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        // The no-data image is tinted with the theme's light text colour.
        imageView.setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.workforce_nodata, getThemer().getLightTextColor()));
        TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.no_data_message);
        if (textView2 == null) {
            Intrinsics.throwNpe();
        }
        textView2.setText(getLocaliser().localise("global.labels.no_jobs"));
        Button button = (Button) _$_findCachedViewById(ViewIds.show_reports_btn);
        if (button == null) {
            Intrinsics.throwNpe();
        }
        button.setText(getLocaliser().localise("job.labels.view_reports"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    /**
     * Gives the anonymous Refreshable in populateViews access to the organisation level.
     */
    public static final /* synthetic */ OrganisationLevel access$getLevel$p(CustomerWorkforceFragment customerWorkforceFragment) {
        return customerWorkforceFragment.getLevel();
    }
}
