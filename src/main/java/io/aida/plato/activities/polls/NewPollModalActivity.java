/*
 * Modal screen that hosts a NewPollFragment and hands it the level and feature id from its own
 * intent. onCreate places the fragment and keeps a reference to it, which onActivityResult and
 * onResume then use to forward results and reload it. Closing finishes the activity with a fade-in
 * and top-to-bottom exit animation.
 */
package io.aida.plato.activities.polls;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

import kotlin.jvm.internal.Intrinsics;

public final class NewPollModalActivity extends NavigationActivity2 {
    /**
     * From the "feature_id" extra. It is null if the extra is absent and then goes into the
     * fragment's arguments as null.
     */
    private String featureId;
    private BaseFragment currentFragment;

    /**
     * Builds a new fragment on each call and copies featureId at that moment, so featureId must be
     * read first, as onCreate does.
     */
    private final BaseFragment getFragment() {
        NewPollFragment newPollFragment = new NewPollFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, this.getLevel());
        bundle.putString("feature_id", this.featureId);
        newPollFragment.setArguments(bundle);
        return newPollFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getTitleText() {
        return this.getLocaliser().translate("new_poll.action");
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment sees the result before the superclass does. Nothing is forwarded while the
        // fragment is not yet set.
        BaseFragment fragment = this.currentFragment;
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.featureId = this.getIntent().getStringExtra("feature_id");
        FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(trans, "manager.beginTransaction()");
        // Runs on every onCreate, including recreation; replace swaps out whatever the container
        // already holds.
        this.currentFragment = this.getFragment();
        BaseFragment fragment = this.currentFragment;
        if (fragment == null) {
            Intrinsics.throwNpe();
        }

        trans.replace(R.id.fragment_container, fragment);
        trans.commit();
        this.initModal();
    }

    @Override
    protected void onContentReady() {
        this.showContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadItem runs on every resume, not only the first one.
        BaseFragment fragment = this.currentFragment;
        if (fragment == null) {
            Intrinsics.throwNpe();
        }

        fragment.loadItem();
    }

    @Override
    protected void closeModal() {
        this.finish();
        this.overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }
}
