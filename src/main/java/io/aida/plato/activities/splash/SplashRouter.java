/*
 * Routes the splash flow to the next screen for an organisation level. navigate takes one of the
 * integer route ids below and either starts an activity directly or delegates to a private step
 * that may call navigate again. routeInitial leads to routeUnauthenticated, which moves to
 * CHECK_TERMS, then routeTermsOrProfile to CHECK_PROFILE, then routeProfile opens either the
 * profile editor or the main activity. Every intent started here carries the level through
 * IntentBuilder.
 */
package io.aida.plato.activities.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.App;
import io.aida.plato.models.User;
import io.aida.plato.util.IntentBuilder;

import kotlin.jvm.internal.Intrinsics;

public final class SplashRouter {
    /**
     * Only instance, created eagerly; the constructor is private.
     */
    public static final SplashRouter INSTANCE = new SplashRouter();
    /**
     * Route ids accepted by navigate, exposed through the getters below. The values are distinct,
     * so each call to navigate matches at most one branch.
     */
    private static int FIRST_TIME_DOWNLOAD = 1;
    private static int IMAGE_ROTATION = 2;
    private static int ROUTE_DEFAULT = 3;
    private static int TERMS = 4;
    private static int CHECK_TERMS = 5;
    private static int CHECK_PROFILE = 6;
    private static int OPEN_MAIN = 7;

    private SplashRouter() {
    }

    public final int getCheckProfile() {
        return CHECK_PROFILE;
    }

    public final int getOpenMain() {
        return OPEN_MAIN;
    }

    public final int getImageRotation() {
        return IMAGE_ROTATION;
    }

    public final int getRouteDefault() {
        return ROUTE_DEFAULT;
    }

    public final int getCheckTerms() {
        return CHECK_TERMS;
    }

    public final int getTerms() {
        return TERMS;
    }

    public final int getFirstTimeDownload() {
        return FIRST_TIME_DOWNLOAD;
    }

    /**
     * Lets the user continue without logging in when an identity is stored or the app allows
     * guests. The attendee identity for this level is tried before the author identity. Otherwise
     * it opens the login activity resolved from the configured login route.
     */
    private final void routeUnauthenticated(Activity context, OrganisationLevel level, App organisation) {
        String identity = PreferenceStore.instance.getAttendeeIdentity(context, level);
        if (identity == null) {
            identity = PreferenceStore.instance.getAuthorIdentity(context);
        }
        if (identity != null || organisation.getAppConfig().isGuestAllowed()) {
            navigate(CHECK_TERMS, context, level);
            return;
        }
        String loginActivity = organisation.getAppConfig().getLoginRoute();
        Intent intent = new Intent(context, AppConfig.AndroidVersion.resolveLoginActivity(organisation, loginActivity));
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.apply();
        context.startActivity(intent);
    }

    private final void routeTermsOrProfile(Activity context, OrganisationLevel level, App organisation) {
        // Skips the terms screen when terms are not required or were already accepted for this
        // level; otherwise it opens TOSActivity.
        if (!organisation.getAppConfig().isTermsRequired() || PreferenceStore.instance.isAcceptPolicy(context, level)) {
            navigate(CHECK_PROFILE, context, level);
            return;
        }
        Intent intent = new Intent(context, TOSActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.apply();
        context.startActivity(intent);
    }

    private final void openFirstTimeDownload(Activity context, OrganisationLevel level) {
        Intent intent = new Intent(context, FirstTimeDownloadActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.apply();
        context.startActivity(intent);
    }

    private final void openImageRotation(Activity context, OrganisationLevel level) {
        Intent intent = new Intent(context, ImageRotationActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.apply();
        context.startActivity(intent);
    }

    public final void navigate(int targetRoute, Activity context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        // Only the first-time download and image rotation routes finish the calling activity; the
        // other routes start their screen and leave the caller running.
        if (targetRoute == FIRST_TIME_DOWNLOAD) {
            openFirstTimeDownload(context, level);
            context.finish();
        }
        if (targetRoute == IMAGE_ROTATION) {
            openImageRotation(context, level);
            context.finish();
        }
        if (targetRoute == ROUTE_DEFAULT) {
            // The default route runs the full check chain when the level equals the credentials
            // level or when the credentials organisation is not type one; otherwise it opens the
            // home screen directly.
            if (Intrinsics.areEqual(level, AppConfig.AndroidVersion.getCredentials()) || !new OrganisationService(context, AppConfig.AndroidVersion.getCredentials()).getOrganisation().isTypeOne()) {
                routeInitial(context, level);
            } else {
                openMainActivity(context, level);
            }
        }
        if (targetRoute == TERMS) {
            // Reopens FirstTimeDownloadActivity with the reload flag set to true.
            openReloadDownload(context, level);
        }
        // The handler is created for every route, but its organisation is read only by the terms
        // and profile checks.
        OrganisationService service = level.createHandler(context);
        if (targetRoute == CHECK_TERMS) {
            routeTermsOrProfile(context, level, service.getOrganisation());
        }
        if (targetRoute == CHECK_PROFILE) {
            routeProfile(context, level, service.getOrganisation());
        }
        if (targetRoute == OPEN_MAIN) {
            openMainActivity(context, level);
        }
    }

    private final void openReloadDownload(Activity context, OrganisationLevel level) {
        Intent intent = new Intent(context, FirstTimeDownloadActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.putBoolean("reload", true);
        intentBuilder.apply();
        context.startActivity(intent);
    }

    private final void openMainActivity(Activity context, OrganisationLevel level) {
        Intent intent = new Intent(context, AppConfig.AndroidVersion.resolveHomeActivity(context, level));
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.apply();
        context.startActivity(intent);
    }

    private final void routeProfile(Activity context, OrganisationLevel level, App organisation) {
        UserAuthService service = new UserAuthService(context, level);
        User user = service.getCurrentUser();
        if (user != null) {
            // A signed-in user goes to the profile editor, flagged post_login, when the stored
            // preference asks for profile completion, when the user is not in the group of all
            // user fields, or when the user fails the default user-field rules. Only a user
            // passing all three checks goes to the home screen.
            if (PreferenceStore.instance.shouldCompleteProfile(context, level) || !user.isInGroup(organisation.getAllUserFields()) || !user.matchesAllRules(organisation.getDefaultUserFieldsCopy())) {
                Intent intent = new Intent(context, EditProfileModalActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.withLevel(level);
                intentBuilder.putBoolean("post_login", true);
                intentBuilder.apply();
                context.startActivity(intent);
            } else {
                openMainActivity(context, level);
            }
            return;
        }
        // Without a current user, the home screen opens only if guests are allowed or a user is
        // optional; any other case throws a RuntimeException.
        if (organisation.getAppConfig().isGuestAllowed() || organisation.getAppConfig().isUserOptional()) {
            openMainActivity(context, level);
            return;
        }
        throw new RuntimeException("no user but user id is in preferences");
    }

    private final void routeInitial(Activity context, OrganisationLevel level) {
        OrganisationService service = level.createHandler(context);
        App organisation = service.getOrganisation();
        String language = PreferenceStore.instance.getLanguage(context, level);
        // Routing continues when the organisation has no appointment configs, or when the stored
        // language is set and supported. Otherwise the stored language is cleared and a
        // LevelHolder for this level is posted on the default EventBus, without starting any
        // screen.
        if (!organisation.hasAppointmentConfigs() || (language != null && organisation.supportsLanguage(language))) {
            routeUnauthenticated(context, level, organisation);
        } else {
            PreferenceStore.instance.setLanguage((Context) context, level, (String) null);
            EventBus.getDefault().post(new LevelHolder(level));
        }
    }
}
