/*
 * Shows the comments for one item in a modal screen by hosting a CommentsFragment. onCreate copies
 * the type, identity and feature_id extras from the launching intent into fields. getFragment then
 * packs them, the organisation level and a votable flag into the fragment's arguments, and the
 * fragment replaces the fragment container. Each onResume asks the fragment to refresh, so the
 * comments reload whenever the screen returns to the foreground.
 */
package io.aida.plato.activities.posts;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.ModalNavigationActivity;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

public final class CommentsModalActivity extends ModalNavigationActivity {

    /**
     * Set in onCreate, which always runs before onResume calls refresh on it.
     */
    private BaseFragment fragment;

    private String type;
    private String identity;
    private String featureId;

    @Override
    protected int getLayoutResource() {
        return R.layout.feature_modal;
    }

    @Override
    protected void onPrimaryAction() {
        // The modal offers no primary action of its own, so this only resets it.
        resetPrimaryAction();
    }

    @Override
    protected void closeModal() {
        finish();
        // Called after finish so the exit plays a fade-in with a top-to-bottom exit instead of the
        // default transition.
        overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getModalTitle() {
        return getLocaliser().translate("comments.action");
    }

    @Override
    public void findViews() {
    }

    @Override
    public void applyStyles() {
    }

    @Override
    public void populateViews() {
    }

    private BaseFragment getFragment() {

        // Also stores the new fragment in the field; onCreate assigns the same object again.
        fragment = new CommentsFragment();

        Bundle bundle = new Bundle();

        BundleLevelKt.putLevel(bundle, getLevel());

        bundle.putString("identity", identity);
        bundle.putString("type", type);
        bundle.putString("feature_id", featureId);
        // votable comes from the launch arguments, not from the intent extras read in onCreate,
        // and defaults to false when absent.
        bundle.putBoolean("votable", getLaunchArguments().getBoolean("votable", false));

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // These must be read before getFragment runs, because it copies the fields into the
        // fragment arguments; read later, it would pass nulls.
        type = bundle.getString("type");
        identity = bundle.getString("identity");
        featureId = bundle.getString("feature_id");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = getFragment();

        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.refresh();
    }
}
