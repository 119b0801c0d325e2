package io.aida.plato.util;

import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

// Layout helpers for the screens' app bars.
public class LayoutUtils {

    // Lays the app bar flat on the content: no elevation, no shadow.
    public static void setupAppBar(ViewGroup appBarLayout) {
        if (appBarLayout == null) return;
        ViewCompat.setElevation(appBarLayout, 0f);
        appBarLayout.setOutlineProvider(null);
        appBarLayout.setStateListAnimator(null);
    }

    public static void applyAppBar(ViewGroup appBarLayout) {
        setupAppBar(appBarLayout);
    }
}
