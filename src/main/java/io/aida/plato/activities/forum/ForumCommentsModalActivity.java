/*
 * Modal activity that hosts the post comments fragment, with the translated comments action as its
 * title. onCreate copies type, identity and feature_id from the intent extras into fields. It then
 * builds the fragment, whose arguments combine those fields with the level and with post and
 * votable from the input bundle. The fragment replaces the container contents and the toolbar is
 * set up. On every resume the fragment reloads its item. Closing finishes the activity with a
 * fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

public final class ForumCommentsModalActivity extends NavigationActivity2 {
    private String postType;
    private String identity;
    private String featureId;
    private BaseFragment fragment;

    @Override
    protected String getToolbarTitle() {
        return this.getLocaliser().translate("comments.action");
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // The extras must be read before getFragment runs, because it copies these fields into the
        // fragment's arguments; with no extras, getExtras returns null and this line throws.
        this.postType = extras.getString("type");
        this.identity = extras.getString("identity");
        this.featureId = extras.getString("feature_id");
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // getFragment assigns this.fragment itself and also returns it, so both hold the same
        // instance.
        this.fragment = this.getFragment();
        transaction.replace(R.id.fragment_container, this.fragment);
        transaction.commit();
        this.setupToolbar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }

    @Override
    public void onErrorDismissed() {
    }

    @Override
    public void onLoadingEnded() {
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is set in onCreate, which always runs before onResume, so it reloads on
        // every return to the foreground.
        this.fragment.loadItem();
    }

    @Override
    protected void onRetry() {
        this.reload();
    }

    private final BaseFragment getFragment() {
        this.fragment = new ForumPostCommentsFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, this.getLevel());
        Bundle input = this.getInput();
        bundle.putString("post", input.getString("post"));
        bundle.putString("identity", this.identity);
        bundle.putString("type", this.postType);
        bundle.putString("feature_id", this.featureId);
        input = this.getInput();
        // A missing votable flag is passed on as false.
        bundle.putBoolean("votable", input.getBoolean("votable", false));
        Fragment target = this.fragment;
        target.setArguments(bundle);
        return this.fragment;
    }

    @Override
    protected void closeModal() {
        this.finish();
        this.overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }
}
