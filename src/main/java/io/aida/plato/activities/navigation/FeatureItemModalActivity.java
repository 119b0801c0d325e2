/*
 * Opens a single item of a feature in a modal screen. onCreate looks the feature up from the
 * feature_id extra. createFragment then asks FragmentFactory for a fragment built from that
 * feature, the item_id extra and an optional forced type, and the fragment is placed in
 * fragment_container. The feature must be set before createFragment and setupToolbar run, because
 * the toolbar title is its name.
 */
package io.aida.plato.activities.navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.fragments.FragmentFactory;
import io.aida.plato.models.Feature;

/**
 * Shows one item of a feature (a blog post, a session, a poll, a survey...) in a modal: the fragment comes from
 * FragmentFactory, by the feature's type or the forced type in "force_feature_type".
 */
public final class FeatureItemModalActivity extends NavigationActivity2 {
    private BaseFragment fragment;
    private Feature feature;

    private BaseFragment createFragment() {
        Intent intent = getIntent();
        String itemId = intent.getExtras().getString("item_id");
        String forceFeatureType = intent.getExtras().getString("force_feature_type");
        return FragmentFactory.instance.createFragment(this, getLevel(), feature, itemId, forceFeatureType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getToolbarTitle() {
        return feature.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String featureId = getIntent().getExtras().getString("feature_id");
        // This must come before createFragment and setupToolbar, because both read the feature.
        feature = currentApp().getFeature(featureId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return to this screen, so the item is reloaded each
        // time the user comes back.
        fragment.loadItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on results that arrive at this activity, so the hosted fragment can handle them.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
