/*
 * Shows a presentation's slides in a modal by hosting a PresentationSlidesFragment. onCreate
 * builds the fragment from the presentation, slide_position and feature_id intent extras and puts
 * it in the fragment container. It then looks up the feature for feature_id in the level's app
 * store, and that feature's name becomes the modal title. Each onResume makes the fragment load
 * its item again.
 */
package io.aida.plato.activities.presentations;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.ModalNavigationActivity;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.models.Feature;
import io.aida.plato.util.BundleLevelKt;

public final class SlidesModalActivity extends ModalNavigationActivity {

    private BaseFragment fragment;
    /**
     * Holds the Feature found by feature_id, not the presentation extra passed to the fragment;
     * getModalTitle reads its name.
     */
    private Feature presentation;

    @Override
    protected int getLayoutResource() {
        return R.layout.feature_modal;
    }

    @Override
    protected void onPrimaryAction() {
        resetPrimaryAction();
    }

    @Override
    protected void closeModal() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    /**
     * Public entry points that forward to the inherited refreshContent and closeContent.
     */
    public final void refreshFragment() {
        refreshContent();
    }

    public final void closeFragment() {
        closeContent();
    }

    @Override
    protected String getModalTitle() {
        return presentation.getName();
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

        fragment = new PresentationSlidesFragment();

        Bundle bundle = new Bundle();

        BundleLevelKt.putLevel(bundle, getLevel());

        bundle.putString("presentation", getIntent().getExtras().getString("presentation"));
        // getInt yields 0 when slide_position is absent from the extras.
        bundle.putInt("slide_position", getIntent().getExtras().getInt("slide_position"));
        bundle.putString("feature_id", getIntent().getExtras().getString("feature_id"));

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = getFragment();

        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();

        String featureId = getIntent().getExtras().getString("feature_id");
        // getModalTitle dereferences this field, so it must be set before anything asks for the
        // title.
        presentation = getLevel().getAppStore(this).getApp().getFeature(featureId);

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.loadItem();
    }
}
