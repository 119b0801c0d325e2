/*
 * Shows a session-notes fragment in the modal layout. It passes the fragment the level, plus the
 * session and feature id taken from the launch extras. onCreate hands the intent extras to
 * handleExtras before building the fragment. getFragment and getScreenTitle read getExtrasBundle
 * and throw if it returns null. The fragment goes into the container once, is asked to reload on
 * every resume, and receives the activity's results. Closing finishes with a fade-in and a
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.agenda;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.BaseNavigationActivity;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

import kotlin.jvm.internal.Intrinsics;

public final class SessionNotesModalActivity extends BaseNavigationActivity {
    /**
     * Set in onCreate. onActivityResult and onResume throw if they run while it is still null.
     */
    private BaseFragment fragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    public void onFooterHidden() {
    }

    @Override
    public void onHeaderHidden() {
    }

    @Override
    public void onHeaderShown() {
    }

    private final BaseFragment getFragment() {
        SessionNotesFragment sessionNotesFragment = new SessionNotesFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, getLevel());
        Bundle extrasBundle = getExtrasBundle();
        if (extrasBundle != null) {
            // A missing key is copied as null. Only a null extras bundle makes this throw.
            bundle.putString("session", extrasBundle.getString("session"));
            Bundle extrasBundle2 = getExtrasBundle();
            if (extrasBundle2 != null) {
                bundle.putString("feature_id", extrasBundle2.getString("feature_id"));
                sessionNotesFragment.setArguments(bundle);
                return sessionNotesFragment;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            // The result reaches the fragment only after the base class has handled it.
            baseFragment.onActivityResult(requestCode, resultCode, intent);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    protected String getScreenTitle() {
        Bundle extrasBundle = getExtrasBundle();
        if (extrasBundle != null) {
            // An empty title is used when the key is absent.
            String string = extrasBundle.getString("title", "");
            Intrinsics.checkExpressionValueIsNotNull(string, "extras!!.getString(\"title\", \"\")");
            return string;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        handleExtras(intent.getExtras());
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(beginTransaction, "manager.beginTransaction()");
        this.fragment = getFragment();
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            // Put the fragment into the container and commit
            beginTransaction.replace(R.id.fragment_container, baseFragment);
            // commit only schedules the transaction, so the fragment may not be attached yet when
            // setupNavigation runs.
            beginTransaction.commit();
            setupNavigation();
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
            // Runs on every resume, including the first one after onCreate, so returning to this
            // screen reloads the fragment's item.
            baseFragment.loadItem();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    protected void onBackNavigation() {
        navigateUp();
    }

    @Override
    protected void closeWithTransition() {
        finish();
        // The next screen fades in while this one leaves from top to bottom.
        overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }
}
