/*
 * Modal screen that hosts a NewPollFragment for one feature. onCreate takes a required
 * "feature_id" extra from the launching intent and builds the fragment with that id and the
 * organisation level as arguments. It places the fragment in fragment_container with replace and
 * commit, then sets up the toolbar with the localised settings title. Every onResume calls
 * loadItem on that same fragment. Close requests go through closeModal, and closeWithAnimation
 * finishes with a custom transition.
 */
package io.aida.plato.activities.profile.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

import kotlin.jvm.internal.Intrinsics;

public final class FeatureConfigModalActivity extends NavigationActivity2 {
    /**
     * Assigned in onCreate and read in onResume; the activity lifecycle runs onCreate first, so it
     * is set by then.
     */
    private BaseFragment contentFragment;
    /**
     * Copied from the intent in onCreate; createFragment must only run after that assignment.
     */
    private String featureId;

    /**
     * The fragment receives two arguments: the level through BundleLevelKt.putLevel, and
     * "feature_id", which NewPollFragment.onCreate requires. An unset featureId throws
     * UninitializedPropertyAccessException.
     */
    private final BaseFragment createFragment() {
        NewPollFragment newPollFragment = new NewPollFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, getLevel());
        String str = this.featureId;
        if (str != null) {
            bundle.putString("feature_id", str);
            newPollFragment.setArguments(bundle);
            return newPollFragment;
        }
        Intrinsics.throwUninitializedPropertyAccessException("featureId");
        throw null;
    }

    @Override
    protected String getToolbarTitle() {
        return getLocaliser().getLabel("profile.labels.settings");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull((Object) intent, "intent");
        // getExtras() is null for an intent with no extras, which throws here; extras without the
        // key yield null and fail the check on the next line with IllegalStateException.
        String string = intent.getExtras().getString("feature_id");
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "extras.getString(\"feature_id\")");
        this.featureId = string;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "manager.beginTransaction()");
        this.contentFragment = createFragment();
        BaseFragment baseFragment = this.contentFragment;
        if (baseFragment != null) {
            // replace removes any fragment already in the container, such as one the fragment
            // manager restored after recreation; commit schedules the change instead of applying
            // it immediately.
            transaction.replace(R.id.fragment_container, baseFragment);
            transaction.commit();
            setupToolbar();
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment baseFragment = this.contentFragment;
        if (baseFragment != null) {
            baseFragment.loadItem();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    protected void onCloseRequested() {
        closeModal();
    }

    @Override
    protected void closeWithAnimation() {
        finish();
        // The first animation applies to the activity being returned to and the second to this one
        // as it leaves.
        overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.feature_modal;
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public void onDataError() {
    }

    @Override
    public void onDataRefreshed() {
    }
}
