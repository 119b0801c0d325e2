package io.aida.plato.activities.navigation;

/**
 * A modal screen with an app bar and a close button: see NavigationActivity2.
 */
public abstract class BaseNavigationActivity extends NavigationActivity2 {
}
