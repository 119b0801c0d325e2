/*
 * Modal screen that hosts SettingsFragment. onCreate puts the organisation level into the
 * fragment's arguments, places the fragment in fragment_container with replace and commit, and
 * then sets up the toolbar with the localised settings title. Every onResume calls loadItem on
 * that same fragment. Close requests go through closeModal, and closeWithAnimation finishes with a
 * fade-in for the activity being returned to and top_to_bottom_exit for this one.
 */
package io.aida.plato.activities.profile.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsModalActivity extends NavigationActivity2 {
    /**
     * Assigned in onCreate, which runs before onResume, so the loadItem call there finds it set.
     */
    private BaseFragment contentFragment;

    /**
     * Only the level goes into the arguments; SettingsFragment receives nothing else from here.
     */
    private final BaseFragment createFragment() {
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, getLevel());
        settingsFragment.setArguments(bundle);
        return settingsFragment;
    }

    @Override
    protected String getToolbarTitle() {
        return getLocaliser().getLabel("profile.labels.settings");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "manager.beginTransaction()");
        this.contentFragment = createFragment();
        BaseFragment baseFragment = this.contentFragment;
        if (baseFragment != null) {
            // replace removes any fragment already in the container, such as one restored after
            // recreation; commit schedules the change rather than running it immediately.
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
            // loadItem runs on every resume, including the first one straight after onCreate, so
            // the fragment reloads each time the screen returns.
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
