/*
 * Runs actions only when the stored preferences hold an attendee identity for an organisation
 * level, and decides what happens when they don't. Every public method goes through isAllowed. The
 * variants differ only in the denied branch (a login alert, a fallback, both, or nothing) and in
 * whether SafeRunner wraps the work so exceptions are logged instead of thrown.
 */
package io.aida.plato.util;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.login.LoginAlert;

public class AccessGuard {

    /**
     * True when PreferenceStore reports an attendee identity for this level; the check is made
     * again on each call and nothing is cached here.
     */
    public static boolean isAllowed(Context context, OrganisationLevel level) {
        return PreferenceStore.instance.hasAttendeeIdentity(context, level);
    }

    public static void runIfAllowed(Context context, OrganisationLevel level, Refreshable action) {
        if (isAllowed(context, level)) {
            action.refresh();
        } else {
            // When access is denied, nothing runs and the login alert is shown with no follow-up
            // action.
            LoginAlert.instance.show(context, level, null);
        }
    }

    /**
     * When access is denied, nothing happens: no alert and no fallback.
     */
    public static void runIfAllowedOnly(Context context, OrganisationLevel level, Refreshable action) {
        if (isAllowed(context, level)) {
            action.refresh();
        }
    }

    public static void runIfAllowedOrElse(Context context, OrganisationLevel level, Refreshable action, Refreshable fallback) {
        if (isAllowed(context, level)) {
            action.refresh();
        } else {
            fallback.refresh();
        }
    }

    public static void runOrFallback(Context context, OrganisationLevel level, Refreshable action, Refreshable fallback) {
        if (isAllowed(context, level)) {
            action.refresh();
        } else {
            // The fallback runs first, then the login alert opens on top of whatever it produced.
            fallback.refresh();
            LoginAlert.instance.show(context, level, null);
        }
    }

    /**
     * The access check and whichever branch runs both execute inside SafeRunner, so an exception
     * from either is logged and reported instead of reaching the caller.
     */
    public static void runSafelyIfAllowedOrElse(Context context, OrganisationLevel level, Refreshable action, Refreshable fallback) {
        SafeRunner.runSafely(new Refreshable() {
            @Override
            public void refresh() {
                AccessGuard.runIfAllowedOrElse(context, level, action, fallback);
            }
        });
    }

    public static void runSafelyIfAllowed(Context context, OrganisationLevel level, Refreshable action) {
        SafeRunner.runSafely(new Refreshable() {
            @Override
            public void refresh() {
                AccessGuard.runIfAllowedOnly(context, level, action);
            }
        });
    }

    public static void runOrFallbackWithSettings(Context context, OrganisationLevel level, Refreshable action, Refreshable fallback, Refreshable postSetupAction) {
        if (isAllowed(context, level)) {
            action.refresh();
        } else {
            fallback.refresh();
            // Same as runOrFallback, except postSetupAction is handed to the login alert instead
            // of null.
            LoginAlert.instance.show(context, level, postSetupAction);
        }
    }

    /**
     * Each action is checked and wrapped on its own, so an exception in action does not stop
     * nextAction from being tried, and access is evaluated twice.
     */
    public static void runSafelyIfAllowed(Context context, OrganisationLevel level, Refreshable action, Refreshable nextAction) {
        runSafelyIfAllowed(context, level, action);
        runSafelyIfAllowed(context, level, nextAction);
    }

    /**
     * The methods from here on forward unchanged. hasAccess goes to isAllowed, the single-action
     * ones go to runIfAllowed (alert on denial), and whenAllowedOrElse goes to runIfAllowedOrElse.
     */
    public static boolean hasAccess(Context context, OrganisationLevel level) {
        return isAllowed(context, level);
    }

    public static void runWhenAllowed(Context context, OrganisationLevel level, Refreshable action) {
        runIfAllowed(context, level, action);
    }

    public static void run(Context context, OrganisationLevel level, Refreshable action) {
        runIfAllowed(context, level, action);
    }

    public static void withAccess(Context context, OrganisationLevel level, Refreshable action) {
        runIfAllowed(context, level, action);
    }

    public static void whenAllowed(Context context, OrganisationLevel level, Refreshable action) {
        runIfAllowed(context, level, action);
    }

    public static void whenAllowedOrElse(Context context, OrganisationLevel level, Refreshable action, Refreshable fallback) {
        runIfAllowedOrElse(context, level, action, fallback);
    }
}
