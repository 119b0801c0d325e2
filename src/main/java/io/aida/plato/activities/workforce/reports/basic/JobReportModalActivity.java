/*
 * Hosts WorkforceReportFragment in a modal screen titled "Report" for one chosen job report.
 * onCreate keeps the intent extras and builds the fragment with the current level plus the
 * "feature_id", "job_report" and "job_report_id" extras. It replaces the container's content with
 * the fragment and sets up navigation. Each onResume calls loadItem on the fragment, and closing
 * uses a fade-in with a top-to-bottom exit animation.
 */
package io.aida.plato.activities.workforce.reports.basic;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;

import io.aida.plato.util.BundleLevelKt;

import kotlin.jvm.internal.Intrinsics;

public final class JobReportModalActivity extends NavigationActivity2 {
    private BaseFragment reportFragment;

    /**
     * Copies three extras under the same keys, fetching the extras again and null-checking them
     * before each copy. A missing key is not an error here: putString stores null for it and the
     * fragment receives that.
     */
    private final BaseFragment createFragment() {
        WorkforceReportFragment fragment = new WorkforceReportFragment();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, this.getLevel());
        Bundle extras = this.getIntentExtras();
        if(extras == null) {
            Intrinsics.throwNpe();
        }

        args.putString("feature_id", extras.getString("feature_id"));
        extras = this.getIntentExtras();
        if(extras == null) {
            Intrinsics.throwNpe();
        }

        args.putString("job_report", extras.getString("job_report"));
        extras = this.getIntentExtras();
        if(extras == null) {
            Intrinsics.throwNpe();
        }

        args.putString("job_report_id", extras.getString("job_report_id"));
        fragment.setArguments(args);
        return (BaseFragment)fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // Must precede createFragment, which reads all three copied values back through
        // getIntentExtras.
        this.setIntentExtras(intent.getExtras());
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "manager.beginTransaction()");
        this.reportFragment = this.createFragment();
        if(this.reportFragment == null) {
            Intrinsics.throwNpe();
        }

        transaction.replace(R.id.fragment_container, this.reportFragment);
        // The transaction is applied asynchronously after commit, so the fragment joins the
        // container some time after this method returns.
        transaction.commit();
        this.initNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.reportFragment == null) {
            Intrinsics.throwNpe();
        }

        // Called on each resume, the first included, so the fragment's loadItem runs again
        // whenever this screen returns to the front.
        this.reportFragment.loadItem();
    }

    @Override
    protected String getTitleText() {
        return "Report";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }

    @Override
    protected void setupViews() {
        this.setupDefaultViews();
    }

    @Override
    protected void finishWithAnimation() {
        // finish comes first; overridePendingTransition then sets the animation for that closing
        // transition.
        this.finish();
        this.overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void applyTheme() {
    }
}
