/*
 * Modal that hosts a JobRequestFragment for a new job, titled from the customer_new_job.action
 * label. onCreate stores the intent extras, commits the fragment with only the level and feature
 * id as arguments, and shows the primary action. Each resume asks the fragment to load its item.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationModalActivity;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

import kotlin.jvm.internal.Intrinsics;

public final class NewJobModalActivity extends NavigationModalActivity {

    private BaseFragment fragment;

    /**
     * Only feature_id is forwarded; unlike the other job modals, no job or item string is passed.
     */
    private BaseFragment createFragment() {
        JobRequestFragment jobRequestFragment = new JobRequestFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, getLevel());
        Bundle extras = getExtras();
        if (extras == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        bundle.putString("feature_id", extras.getString("feature_id"));
        jobRequestFragment.setArguments(bundle);
        return jobRequestFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        return getLabels().get("customer_new_job.action");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // Must run before createFragment, which throws if no extras were stored.
        setExtras(intent.getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "manager.beginTransaction()");
        this.fragment = createFragment();
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            // Replaces any fragment already in the container.
            transaction.replace(R.id.fragment_container, baseFragment);
            transaction.commit();
            showPrimaryAction();
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            // Runs on every resume, including the first after onCreate.
            baseFragment.loadItem();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }


    @Override
    protected void onPrimaryAction() {
        // Only the base class step runs here.
        afterPrimaryAction();
    }

    @Override
    protected void onCloseAction() {
        // finish comes first so that the fade-in and top-to-bottom exit animation applies to this
        // close.
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    /**
     * Header, footer and overlay taps are ignored.
     */
    @Override
    public void onHeaderAction() {

    }

    @Override
    public void onFooterAction() {
    }

    @Override
    public void onOverlayTap() {
    }
}
