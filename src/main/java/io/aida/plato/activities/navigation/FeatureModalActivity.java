/*
 * Hosts a whole feature in a modal screen. onCreate reads the feature_id extra and fetches the
 * feature from the current app. It then places the fragment FeatureFragmentFactory builds for that
 * feature into fragment_container, and only after that sets up the toolbar with the feature's
 * name. The fragment reloads on every resume and receives this activity's results.
 */
package io.aida.plato.activities.navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.models.Feature;

/**
 * Shows a whole feature (the profile, a feature of a group...) in a modal, with the same fragment that its tab
 * shows on the home screen (FeatureFragmentFactory).
 */
public final class FeatureModalActivity extends NavigationActivity2 {
    private BaseFragment fragment;
    private Feature feature;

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
        // This is set before setupToolbar runs, because the toolbar title comes from
        // getToolbarTitle, which reads this feature.
        feature = currentApp().getFeature(featureId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = FeatureFragmentFactory.INSTANCE.createFragment(this, getLevel(), feature);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first display and after each return from another screen.
        fragment.loadItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
