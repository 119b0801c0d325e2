/*
 * Modal that hosts a JobNotesFragment for a job passed as a JSON string in the item extra, titled
 * from the job_notes.action label. onCreate stores the extras and requires the item extra. It then
 * builds the fragment with the feature id and item, commits it and shows the primary action. Each
 * resume asks the fragment to load its item.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationModalActivity;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.models.Job;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class JobNotesModalActivity extends NavigationModalActivity {

    private BaseFragment fragment;

    /**
     * Passes the level, feature_id and the raw item string to the fragment; onCreate must already
     * have stored the extras.
     */
    private BaseFragment createFragment() {
        JobNotesFragment jobNotesFragment = new JobNotesFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, getLevel());
        Bundle extras = getExtras();
        if (extras == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        bundle.putString("feature_id", extras.getString("feature_id"));
        Bundle extras2 = getExtras();
        if (extras2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        bundle.putString("item", extras2.getString("item"));
        jobNotesFragment.setArguments(bundle);
        return jobNotesFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        // The title comes from the label lookup, not from the intent.
        return getLabels().get("job_notes.action");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        setExtras(intent.getExtras());
        Bundle extras = getExtras();
        if (extras == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String bundledJob = extras.getString("item");
        // The item extra is required; without it onCreate throws a NullPointerException before any
        // fragment is created.
        if (bundledJob == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        new Job(JsonHelper.INSTANCE.parseJsonObject(bundledJob));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "manager.beginTransaction()");
        // Built after setExtras because createFragment reads the stored extras.
        this.fragment = createFragment();
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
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
            // Called on every resume, so the fragment is asked to load again each time this screen
            // returns.
            baseFragment.loadItem();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }


    @Override
    protected void onPrimaryAction() {
        // Only the base class step runs; no notes are handled here.
        afterPrimaryAction();
    }

    @Override
    protected void onCloseAction() {
        // The fade-in and top-to-bottom exit animations replace the default closing transition.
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
