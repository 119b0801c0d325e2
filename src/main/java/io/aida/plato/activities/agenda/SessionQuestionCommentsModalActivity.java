/*
 * Hosts a post-comments fragment for one session question in the modal layout. onCreate copies
 * type, identity and feature id from the intent extras into fields, and only then builds the
 * fragment. getFragment puts those fields into the fragment's arguments, together with the session
 * question, session and votable values read through getExtrasBundle. handleExtras is not called
 * here, and getFragment throws if getExtrasBundle returns null. The title is the localized
 * comments label, and the fragment reloads on every resume.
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

public final class SessionQuestionCommentsModalActivity extends BaseNavigationActivity {
    /**
     * featureId, identity and type are filled in onCreate before getFragment reads them. Each is
     * null when its extra is missing.
     */
    private String featureId;
    private BaseFragment fragment;
    private String identity;
    private String type;

    private final BaseFragment getFragment() {
        // Assigns the field as well as returning it, and onCreate then stores the same instance
        // again.
        this.fragment = new PostCommentsFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, getLevel());
        Bundle extrasBundle = getExtrasBundle();
        if (extrasBundle != null) {
            bundle.putString("session_question", extrasBundle.getString("session_question"));
            Bundle extrasBundle2 = getExtrasBundle();
            if (extrasBundle2 != null) {
                bundle.putString("session", extrasBundle2.getString("session"));
                bundle.putString("identity", this.identity);
                bundle.putString("type", this.type);
                bundle.putString("feature_id", this.featureId);
                Bundle extrasBundle3 = getExtrasBundle();
                if (extrasBundle3 != null) {
                    // votable is false when the launcher did not set it.
                    bundle.putBoolean("votable", extrasBundle3.getBoolean("votable", false));
                    BaseFragment baseFragment = this.fragment;
                    if (baseFragment != null) {
                        baseFragment.setArguments(bundle);
                        BaseFragment baseFragment2 = this.fragment;
                        if (baseFragment2 != null) {
                            return baseFragment2;
                        }
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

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

    @Override
    protected String getScreenTitle() {
        // A fixed localized label rather than an extra, so no title needs to be passed in.
        return getLocalizer().getString("comments.action");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Bundle extras = intent.getExtras();
        // Launching without extras throws here, before any fragment is built.
        if (extras == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.type = extras.getString("type");
        this.identity = extras.getString("identity");
        this.featureId = extras.getString("feature_id");
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(beginTransaction, "manager.beginTransaction()");
        this.fragment = getFragment();
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            // Put the fragment into the container and commit
            beginTransaction.replace(R.id.fragment_container, baseFragment);
            // commit only schedules the replace, so the fragment may not be attached when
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
            // Called on every resume, so coming back to this screen reloads the comments
            // fragment's item.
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
        // The next screen fades in while this one exits from top to bottom.
        overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }
}
