/*
 * Modal that hosts a WorkforceJobFragment for a job, with its title passed in the intent. onCreate
 * stores the extras, reads the title, builds the fragment from the extras, commits it and then
 * shows the primary action. Activity results are forwarded to that fragment, and each resume asks
 * it to load its item.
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

public final class EditAdditionalJobFieldsActivity extends NavigationModalActivity {
    private BaseFragment fragment;
    /**
     * Filled from the title extra in onCreate.
     */
    private String title;

    /**
     * Copies the level, feature_id, job and job_transition, plus the is_customer and select_store
     * flags, into the fragment's arguments. Both flags become false when their extra is absent.
     */
    private BaseFragment createFragment() {
        WorkforceJobFragment workforceJobFragment = new WorkforceJobFragment();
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
        bundle.putString("job", extras2.getString("job"));
        Bundle extras3 = getExtras();
        if (extras3 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        bundle.putBoolean("is_customer", extras3.getBoolean("is_customer", false));
        Bundle extras4 = getExtras();
        if (extras4 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        bundle.putString("job_transition", extras4.getString("job_transition"));
        Bundle extras5 = getExtras();
        if (extras5 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        bundle.putBoolean("select_store", extras5.getBoolean("select_store"));
        workforceJobFragment.setArguments(bundle);
        return workforceJobFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        // The title is non-null only after onCreate; before that, this throws a
        // NullPointerException.
        String str = this.title;
        if (str != null) {
            return str;
        }
        Intrinsics.throwNpe();
        throw null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the fragment first and then to the base activity; a result that
        // arrives before onCreate has set the fragment throws.
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            baseFragment.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Intrinsics.throwNpe();
        throw null;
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
        // The two-argument getString returns the fallback when the key is missing or maps to null,
        // so title is never null after this line.
        this.title = extras.getString("title", "");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "manager.beginTransaction()");
        // createFragment reads the extras stored just above.
        this.fragment = createFragment();
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            transaction.replace(R.id.fragment_container, baseFragment);
            transaction.commit();
            // The primary action is shown only after the fragment transaction is committed.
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

        // finish comes before overridePendingTransition so that the custom animation applies to
        // this exit.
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
