/*
 * Opens one blog post in a modal screen. onCreate places a BlogPostFragment in fragment_container,
 * passing the "blog" and "feature_id" extras and the level, then looks up the feature so its name
 * can title the toolbar. Each resume asks the fragment to load its item, and closing uses a
 * fade-in with a top-to-bottom exit animation.
 */
package io.aida.plato.activities.blog;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.models.Feature;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

import kotlin.jvm.internal.Intrinsics;

public final class BlogModalActivity extends NavigationActivity2 {

    private BaseFragment fragment;
    private Feature feature;

    /**
     * Makes a new fragment on each call and copies the "blog" and "feature_id" extras into its
     * arguments unchanged, together with the current level.
     */
    private BaseFragment getFragment() {
        BlogPostFragment fragment = new BlogPostFragment();
        Bundle fragArgs = new Bundle();
        BundleLevelKt.putLevel(fragArgs, getLevel());
        Intent intent = getIntent();
        fragArgs.putString("blog", intent.getExtras().getString("blog"));
        fragArgs.putString("feature_id", intent.getExtras().getString("feature_id"));
        fragment.setArguments(fragArgs);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }


    @Override
    protected String getToolbarTitle() {
        // Reads the feature that onCreate assigns before calling setupToolbar; a feature without a
        // name throws NullPointerException.
        String name = feature.getName();
        if (name == null) Intrinsics.throwNpe();
        return name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Kept in a field so onResume can call loadItem on the same fragment that was placed in
        // the container.
        fragment = getFragment();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        String featureId = getIntent().getExtras().getString("feature_id");
        // A missing "feature_id" extra throws here, after the fragment transaction has already
        // been committed.
        if (featureId == null) Intrinsics.throwNpe();
        // The feature comes from the app data of the level's data store, keyed by the id from the
        // intent.
        feature = getLevel().getDataStore(this).getApp().getFeature(featureId);
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the post is reloaded each time the screen
        // returns.
        fragment.loadItem();
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void applyTheme() {
    }

    @Override
    protected void onUpPressed() {
        navigateBack();
    }

    @Override
    protected void finishScreen() {
        finish();
        // Called right after finish so the closing screen uses the fade-in and top-to-bottom exit
        // animations.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }
}
