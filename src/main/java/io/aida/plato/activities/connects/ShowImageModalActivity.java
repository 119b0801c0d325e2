/*
 * Shows a single image in a zoomable full-screen modal, using the "url" extra from the launching
 * intent. onCreate reads the url and fits the zoom view to its width. It then starts a Picasso
 * load into an ImageViewTarget that wraps that view, and calls completeSetup.
 */
package io.aida.plato.activities.connects;

import android.content.Intent;
import android.os.Bundle;

import com.thoughtworks.live2018.R;
import com.squareup.picasso.Picasso;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.components.aspectviews.ImageViewTarget;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import kotlin.jvm.internal.Intrinsics;

public final class ShowImageModalActivity extends NavigationActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // If the activity is launched with no extras at all, a NullPointerException is thrown
        // here. A missing "url" key alone does not throw; it only gives a null url.
        if (extras == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String url = extras.getString("url");
        ImageViewTouch imageView = this.findViewById(R.id.image);
        // The display type is set before the load starts, so the image is scaled to the view width
        // when it arrives.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WIDTH);
        // Picasso finishes the load later, so completeSetup runs before the image appears.
        Picasso.get().load(url).into(new ImageViewTarget(this, imageView, true));
        this.completeSetup();
    }

    @Override
    protected void onNavigateBack() {
        this.goBack();
    }

    @Override
    protected void closeModal() {
        this.finish();
        // The exit plays a fade-in for the screen underneath and a top-to-bottom exit for this
        // modal.
        this.overridePendingTransition(R.anim.abc_fade_in, com.thoughtworks.live2018.R.anim.top_to_bottom_exit);
    }

    @Override
    public void onSetupViews() {
    }

    @Override
    public void onRefreshData() {
    }

    @Override
    public void onDataReady() {
    }

    @Override
    protected String getToolbarTitle() {
        return "Image";
    }

    @Override
    protected int getLayoutResId() {
        return com.thoughtworks.live2018.R.layout.show_image;
    }

}
