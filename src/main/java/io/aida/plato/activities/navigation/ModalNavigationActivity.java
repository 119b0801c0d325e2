package io.aida.plato.activities.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;

/**
 * A modal screen whose app bar always offers the primary action (save, send...), see NavigationActivity2. Its
 * screens only refresh their fragment when they come back; the fragment's content is loaded here.
 */
public abstract class ModalNavigationActivity extends NavigationActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPrimaryAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).loadItem();
        }
    }
}
