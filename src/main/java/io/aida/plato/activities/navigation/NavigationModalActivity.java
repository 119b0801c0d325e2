package io.aida.plato.activities.navigation;

/**
 * A modal screen that shows its primary action when it calls showPrimaryAction(): see NavigationActivity2.
 */
public abstract class NavigationModalActivity extends NavigationActivity2 {
}
