/*
 * Modal screen that hosts a LanguageSelectionFragment for the current level inside the
 * feature_modal layout's container. The fragment is created and swapped in on each creation, the
 * toolbar gets an empty title, and each resume asks the fragment to load its item. Closing
 * finishes with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.splash;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

public final class LanguageSelectionModalActivity extends NavigationActivity2 {
    private BaseFragment fragment;

    private final LanguageSelectionFragment createFragment() {
        LanguageSelectionFragment languageFragment = new LanguageSelectionFragment();
        Bundle b = new Bundle();
        // The level travels in the arguments bundle so the fragment works with the same level as
        // this activity.
        BundleLevelKt.putLevel(b, this.getLevel());
        languageFragment.setArguments(b);
        return languageFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.fragment = (BaseFragment) this.createFragment();
        if (this.fragment != null) {
            BaseFragment currentFragment = this.fragment;
            // replace swaps out any fragment already in the container, such as one restored after
            // recreation, for the new instance held in the field.
            transaction.replace(R.id.fragment_container, currentFragment);
            transaction.commit();
        } else {
            throw new NullPointerException();
        }

        this.setupToolbar();
        this.setupCloseButton();
        this.applyTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.fragment != null) {
            // loadItem runs on every resume, so the fragment's content is reloaded whenever the
            // modal returns to the foreground.
            fragment.loadItem();
        } else {
            throw new NullPointerException();
        }

    }

    @Override
    protected void closeWithAnimation() {
        this.finish();
        // overridePendingTransition right after finish sets the animation used for this close.
        this.overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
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
    protected int getLayoutResource() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected void onCloseRequested() {
    }
}
