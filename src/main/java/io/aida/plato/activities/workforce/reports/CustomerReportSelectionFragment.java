/*
 * Shows the job reports that the current user may pick for one feature, as a themed list. onCreate
 * reads the feature id from the arguments, builds a JobConfigFeature loader for it at the current
 * level and keeps the loader's data as the JobSettings. bindViews finds the list view, and
 * initViews then fills it through setupRecyclerView. So onCreate and bindViews must both have run
 * before initViews, or a NullPointerException follows.
 */
package io.aida.plato.activities.workforce.reports;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.workforce.reports.excel.JobReportsAdapter;
import io.aida.plato.feature.JobConfigFeature;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.JobSettings;
import io.aida.plato.models.PermissionList;
import io.aida.plato.models.User;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class CustomerReportSelectionFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private JobSettings report;

    private JobReportsAdapter excelAdapter;

    private String featureId;

    private JobConfigFeature reportLoader;

    /**
     * Filters the settings' job reports down to those the current user may see. It then builds a
     * JobReportsAdapter from the activity, level, feature id, filtered list and themer, and
     * attaches it, wrapped, to the list. A missing user, activity, feature id or list view throws
     * a NullPointerException rather than leaving the list empty.
     */
    private void setupRecyclerView() {
        User user = getUserService().getCurrentUser();

        PermissionList reports = report.getJobReports();

        if(user == null) Intrinsics.throwNpe();
        // Keep only the reports available to the current user
        reports = reports.filterByUser(user);

        FragmentActivity context = getActivity();

        LinearLayoutManager lm = new LinearLayoutManager(context);
        FragmentActivity activity = getActivity();

        if(activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        OrganisationLevel level = getLevel();
        String feature_id = featureId;
        if(feature_id == null) Intrinsics.throwNpe();
        ThemeStyler themer = getThemer();
        this.excelAdapter = new JobReportsAdapter(activity, level, feature_id, reports, themer);

        if(recyclerView == null) {
            Intrinsics.throwNpe();
        }
        recyclerView.setLayoutManager(lm);
        // Declares that the list's own size does not depend on its items, so the RecyclerView can
        // skip re-measuring itself when they change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(wrapAdapter(excelAdapter));
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void bindViews() {
        View view= getView();
        if(view == null) Intrinsics.throwNpe();
        this.recyclerView = (RecyclerView) view.findViewById(R.id.list);
    }

    @Override
    public void applyTheme() {
        ThemeStyler themer = getThemer();
        View view = getView();
        if(view == null) Intrinsics.throwNpe();
        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        themer.applyGradientBackground(view);
    }

    @Override
    public void onProgressHidden() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments == null) Intrinsics.throwNpe();
        // The key is set by CustomerReportSelectionModalActivity from its own intent extras; a
        // missing key leaves featureId null and the check below throws.
        this.featureId = arguments.getString("feature_id");
        FragmentActivity context = getActivity();

        if(context == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(context, "activity!!");
        String feature_id = featureId;
        if(feature_id == null) Intrinsics.throwNpe();
        OrganisationLevel level = getLevel();
        this.reportLoader = new JobConfigFeature(context, feature_id, level);
        DataLoader loader = (DataLoader)this.reportLoader;
        if(loader == null) Intrinsics.throwNpe();
        // The settings are taken from the loader once, here; setupRecyclerView reads this value
        // later and does not query the loader again.
        this.report = (JobSettings)loader.getData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.job_reports_selection;
    }

    @Override
    protected void initViews() {
        // The adapter is attached before loadData runs, and the progress wheel is hidden as soon
        // as loadData returns.
        setupRecyclerView();

        loadData();
        hideProgressWheel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }



    private HashMap viewCache;

    @Override
    public void clearCache() {
        // The null check makes clearing before any cache exists a no-op.
        if(viewCache != null) {
            viewCache.clear();
        }

    }
}
