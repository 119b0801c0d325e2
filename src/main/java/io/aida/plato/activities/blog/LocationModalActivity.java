/*
 * Opens one location in a modal screen. onCreate parses the "location" extra as JSON into a
 * LocationItem, then hands it to a LocationDetailFragment in fragment_container along with the
 * level. The location's title heads the toolbar, each resume asks the fragment to load its item,
 * and closing fades in with a top-to-bottom exit animation.
 */
package io.aida.plato.activities.blog;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.event_calendars.LocationDetailFragment;
import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.models.LocationItem;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class LocationModalActivity extends NavigationActivity2 {

    private LocationItem location;
    private BaseFragment fragment;

    /**
     * Needs the location field to be set first, so onCreate parses the extra before calling this;
     * a null location throws NullPointerException.
     */
    private BaseFragment getFragment() {
        LocationDetailFragment fragment = new LocationDetailFragment();
        Bundle fragArgs = new Bundle();
        BundleLevelKt.putLevel(fragArgs, getLevel());
        LocationItem location = this.location;
        if (location == null) Intrinsics.throwNpe();
        // The fragment receives the LocationItem's toString() under "location", not the original
        // intent extra.
        fragArgs.putString("location", location.toString());
        fragment.setArguments(fragArgs);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }
    
    @Override
    protected String getToolbarTitle() {
        // A location without a title throws NullPointerException when the toolbar is set up.
        String title = location.getTitle();
        if (title == null) Intrinsics.throwNpe();
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String locationExtra = extras.getString("location");
        // A missing "location" extra throws here, before any fragment is created.
        if (locationExtra == null) Intrinsics.throwNpe();
        String locationJson = locationExtra;
        JSONObject locationObject = JsonHelper.INSTANCE.parseJsonObject(locationJson);
        // Parsing comes first because getFragment and getToolbarTitle both read this field.
        location = new LocationItem(locationObject);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = this.getFragment();
        // Kept in a field so onResume can call loadItem on the same fragment that was placed in
        // the container.
        transaction.replace(R.id.fragment_container, this.fragment);
        transaction.commit();
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the location is reloaded each time the screen returns.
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
        // Set right after finish so the closing screen uses the fade-in and top-to-bottom exit
        // animations.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }
}
