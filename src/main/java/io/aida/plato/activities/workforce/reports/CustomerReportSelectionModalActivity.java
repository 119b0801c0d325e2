/*
 * Hosts CustomerReportSelectionFragment in a modal screen titled "Select Report". onCreate keeps
 * the intent extras and builds the fragment with the current level and the "feature_id" extra. It
 * puts the fragment in the fragment container and sets up navigation, and each onResume then asks
 * the fragment to load its item. Closing uses a fade-in with a top-to-bottom exit animation.
 */
package io.aida.plato.activities.workforce.reports;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

import kotlin.jvm.internal.Intrinsics;

public final class CustomerReportSelectionModalActivity extends NavigationActivity2 {

    private BaseFragment reportFragment;

    /**
     * Relies on setIntentExtras having run first; with no extras it throws. A missing "feature_id"
     * is passed on as null, which makes the fragment's onCreate throw.
     */
    private final BaseFragment createFragment() {

        CustomerReportSelectionFragment fragment = new CustomerReportSelectionFragment();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, getLevel());
        Bundle extras = getIntentExtras();
        if(extras == null) {
            Intrinsics.throwNpe();
        }

        args.putString("feature_id", extras.getString("feature_id"));
        fragment.setArguments(args);

        return (BaseFragment) fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // Stored before createFragment, which reads the extras back through getIntentExtras.
        setIntentExtras(intent.getExtras());

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "manager.beginTransaction()");
        reportFragment = createFragment();

        if(reportFragment == null) Intrinsics.throwNpe();
        transaction
                .replace(R.id.fragment_container, reportFragment);

        // commit schedules the replacement to run later on the main thread, so the fragment is not
        // yet attached when initNavigation runs.
        transaction
                .commit();

        initNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(reportFragment == null) Intrinsics.throwNpe();
        // Runs on every resume, including the first one after onCreate, so returning to this
        // screen calls loadItem on the fragment again.
        reportFragment.loadItem();
    }

    @Override
    protected String getTitleText() {
        return "Select Report";
    }

    @Override
    protected void setupViews() {
        setupDefaultViews();
    }

    @Override
    protected void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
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
