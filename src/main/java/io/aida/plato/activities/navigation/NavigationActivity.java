/*
 * Base screen for a level. onCreate takes the level's OrganisationService and its organisation,
 * and every resume runs organisation sync, analytics sync, push token registration and the rate
 * prompt check, in that order. Both syncs are throttled to once a minute by timestamps in AppPrefs
 * that are saved before the work starts. A fetched organisation that differs from the current one
 * is checked against flag 22, the access code and the profile field rules, and each failed check
 * posts an EventBus event and stops. Otherwise it replaces the current organisation,
 * ImageDownloadTask runs, and the subclass's onSyncComplete is called.
 */
package io.aida.plato.activities.navigation;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import io.aida.plato.AppPrefs;
import io.aida.plato.OrganisationVersion;
import io.aida.plato.activities.splash.ImageDownloadTask;
import io.aida.plato.activities.splash.LevelAccessEvent;
import io.aida.plato.activities.splash.LevelHolder2;
import io.aida.plato.base.events.ProfileIncompleteEvent;
import io.aida.plato.base.BaseActivity;
import io.aida.plato.base.ScreenLifecycle;
import io.aida.plato.components.fcm.RegistrationIntentService;
import io.aida.plato.feature.AnalyticsService;
import io.aida.plato.feature.Callback;
import io.aida.plato.feature.ContentLoader;
import io.aida.plato.feature.ItemLoader;
import io.aida.plato.feature.MyNotifications;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.App;
import io.aida.plato.models.Feature;
import io.aida.plato.models.NotificationList;
import io.aida.plato.models.User;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.SafeRunner;
import io.aida.plato.util.json.JsonObjectBuilder;

import de.greenrobot.event.EventBus;
import io.sentry.Sentry;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public abstract class NavigationActivity extends BaseActivity implements ScreenLifecycle {

    /**
     * Built in onCreate from the level; it is public and also returned by getLevelObjectService.
     */
    public OrganisationService levelObjectService;

    /**
     * Syncs level content each time syncOrganisation gets past its throttle.
     */
    private ContentLoader syncService;

    /**
     * Read in onCreate and replaced only through setOrganisation, after a changed organisation
     * passes the checks in syncOrganisation.
     */
    private App organisation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        levelObjectService = getLevel().organisationService(this);
        syncService = new ContentLoader();
        organisation = levelObjectService.getOrganisation();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so loadData and setupViews can rely on levelObjectService and the
        // organisation being set.
        loadData();
        setupViews();
    }

    protected final App getOrganisation() {
        return organisation;
    }

    protected final void setOrganisation(App organisation) {
        this.organisation = organisation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: organisation sync first, then analytics, FCM token registration
        // and the rate prompt.
        syncOrganisation();
        syncAnalytics();
        registerFcmToken();
        checkRatePrompt();
    }

    public final void checkRatePrompt() {
        // Nothing is shown once the user has rated or opted out for the root level.
        if (!AppPrefs.INSTANCE.hasRated(this, OrganisationVersion.Companion.getRootLevel())
                && !AppPrefs.INSTANCE.doNotShowRateDialog(this, OrganisationVersion.Companion.getRootLevel())
        ) {
            long showRateDialogAfterLastShown =
                    AppPrefs.INSTANCE.getShowRateDialogAfterLastShown(this, OrganisationVersion.Companion.getRootLevel());
            // The required gap is 2*24*60*60*1000 = 172,800,000 ms (two days), and a stored 0
            // passes at once. For example, a last showing 30 hours ago gives 108,000,000 ms, so
            // the code only logs.
            if (showRateDialogAfterLastShown == 0L || new Date().getTime() - showRateDialogAfterLastShown >= 2 * 24 * 60 * 60 * 1000) {
                // More than 4 recorded actions, such as 5, posts the prompt right away. With 4 or
                // fewer, the install-age check below decides.
                if (AppPrefs.INSTANCE.getMinimumActions(
                        this,
                        OrganisationVersion.Companion.getRootLevel()
                ) > 4
                )
                    EventBus.getDefault().post(new RatePromptEvent());
                else {
                    // A NameNotFoundException is rethrown unchecked inside SafeRunner.run.
                    SafeRunner.run(() -> {
                        try {
                            PackageInfo packageInfo =
                                    getPackageManager().getPackageInfo(getPackageName(), 0);
                            long firstInstallTime = packageInfo.firstInstallTime;
                            long differenceInInstall = new Date().getTime() - firstInstallTime;
                            // 3*24*60*60*1000 = 259,200,000 ms, and the app must have been
                            // installed for strictly longer than this.
                            long threeDays = 3 * 24 * 60 * 60 * 1000L;
                            if (differenceInInstall > threeDays) {
                                EventBus.getDefault().post(new RatePromptEvent());
                            } else {
                                Log.d("TTNA", "less than 3 days since app install");
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            throw new RuntimeException(e);
                        }

                    });
                }
            } else {
                Log.d("TTNA", "less than 2 days since last delay");
            }
        }
    }

    public final void registerFcmToken() {
        // Enqueues registration on every resume until the "sentTokenToServer" preference is true.
        // With the default false, the first resume enqueues the work.
        if (!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("sentTokenToServer", false)
        ) {
            Intent fcmIntent = new Intent(this, RegistrationIntentService.class);
            RegistrationIntentService.enqueueWork(this, fcmIntent);
        }
    }

    public final void syncAnalytics() {
        long lastLocalResourceUpdate = AppPrefs.INSTANCE.getLastAnalyticsTimestamp(this, getLevel());
        // Skips when the last run was less than 60,000 ms ago, and a stored 0 means it never ran.
        // For example, a resume 45 s after the last sync only logs.
        if (lastLocalResourceUpdate != 0L && new Date().getTime() - lastLocalResourceUpdate < 1000 * 60) {
            Log.d("TTNA", "less than a minute since last analytics sync");
            return;
        }

        // The timestamp is saved before the enabled check, so a level with analytics disabled
        // still counts as synced for the next minute.
        AppPrefs.INSTANCE.saveLastAnalyticsTimestamp(this, getLevel(), new Date().getTime());
        if (getOrganisation().getSettings().isAnalyticsEnabled()) {
            AnalyticsService analyticsService = new AnalyticsService(this, getLevel());
            analyticsService.sync();
        }
    }

    public final void syncOrganisation() {
        long lastLocalResourceUpdate = AppPrefs.INSTANCE.getLastSyncTimestamp(this, getLevel());
        // Uses the same one-minute throttle as syncAnalytics. The timestamp is saved before the
        // fetch, so a failed fetch also blocks a retry for a minute.
        if (lastLocalResourceUpdate != 0L && new Date().getTime() - lastLocalResourceUpdate < 1000 * 60) {
            Log.d("TTNA", "less than a minute since last sync");
            return;
        }

        AppPrefs.INSTANCE.saveLastSyncTimestamp(this, getLevel(), new Date().getTime());

        // Uses the organisation held before this fetch to find the notifications feature.
        syncMyNotifications();

        levelObjectService.fetch(new Callback<App>() {

            @Override
            public void onSuccess(App organisation) {
                // An equal organisation changes nothing here and skips every check below.
                if (!Objects.equals(organisation, getOrganisation())) {
                    // Flag 22 posts LevelHolder2 and keeps the old organisation.
                    if (organisation.hasFlag(22)) {
                        EventBus.getDefault().post(
                                new LevelHolder2(
                                        getLevel()
                                )
                        );
                        return;
                    }
                    if (organisation.requiresAccessCheck()) {
                        // Checks the access code stored for this level. If access is not granted,
                        // LevelAccessEvent is posted and the update stops.
                        if (!organisation.isAccessGranted(AppPrefs.INSTANCE.getAccessCode(NavigationActivity.this, getLevel()))) {
                            EventBus.getDefault().post(
                                    new LevelAccessEvent(getLevel())
                            );
                            return;
                        }
                    }
                    // The profile field checks apply only when a token is stored for this level.
                    if (AppPrefs.INSTANCE.getToken(NavigationActivity.this, getLevel()) != null) {
                        UserAuthService authService = new UserAuthService(NavigationActivity.this, getLevel());
                        User user = authService.getCurrentUser();
                        if (organisation.requiresAdditionalFields()) {
                            // Missing additional fields here, or missing mandatory fields below,
                            // posts ProfileIncompleteEvent and leaves the old organisation in
                            // place.
                            if (!user.hasFilledAdditionalFields(organisation.getAdditionalFields())) {
                                EventBus.getDefault().post(
                                        new ProfileIncompleteEvent(getLevel())
                                );
                                return;
                            }
                        }
                        if (organisation.requiresMandatoryFields()) {
                            if (!user.hasMandatoryFields(organisation.getMandatoryFields())) {
                                EventBus.getDefault().post(
                                        new ProfileIncompleteEvent(getLevel())
                                );
                                return;
                            }
                        }
                    }
                    // Reached only after every check passes. The new organisation is stored before
                    // the images download, so onSyncComplete sees it.
                    setOrganisation(organisation);
                    ImageDownloadTask imageDownloadTask = new ImageDownloadTask(
                            NavigationActivity.this,
                            getLevel(),
                            new Callback<Boolean>() {

                                @Override
                                public void onError(List<String> refreshDynamicContent) {

                                }

                                @Override
                                public void onSuccess(Boolean refreshDynamicContent) {
                                    // If onSyncComplete throws, the error is sent to Sentry, the
                                    // level's start activity is launched and this activity
                                    // finishes.
                                    try {
                                        onSyncComplete();
                                    } catch (Exception e) {
                                        Sentry.capture(e);
                                        Intent intent = new Intent(
                                                NavigationActivity.this,
                                                OrganisationVersion.Companion.getStartActivityClass(NavigationActivity.this, getLevel())
                                        );
                                        IntentBuilder intentBuilder = new IntentBuilder(intent);
                                        intentBuilder.withLevel(getLevel());
                                        intentBuilder.build();
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            });
                    // ImageDownloadTask errors are ignored, so onSyncComplete runs only on
                    // success.
                    imageDownloadTask.execute(0);
                }
            }

            // Fetch errors are ignored, and the sync timestamp stays saved.
            @Override
            public void onError(List<String> errors) {
            }
        });

        // Called whether or not the organisation changed or the fetch failed.
        syncService.sync(this, getLevel());
    }

    private void syncMyNotifications() {
        // Does nothing unless the organisation has a "MyNotifications" feature. The cached list is
        // read before loading, and a loaded list that differs from it triggers onNotificationRead.
        Feature myNotificationsFeature = getOrganisation().findFeature("MyNotifications");
        if (myNotificationsFeature != null) {
            MyNotifications feature = new MyNotifications(this, Objects.requireNonNull(myNotificationsFeature.getId()), getLevel());
            NotificationList notificationList = feature.getCached();
            feature.load(new Callback<NotificationList>() {

                @Override
                public void onSuccess(NotificationList data) {
                    if (!Objects.equals(notificationList, data)) {
                        onNotificationRead(myNotificationsFeature);
                    }
                }

                @Override
                public void onError(List<String> errors) {

                }
            });
        }
    }

    public final OrganisationService getLevelObjectService() {
        return levelObjectService;
    }

    /**
     * Saves {"unread": true} for the feature and posts ReadNotificationEvent with the feature id.
     */
    private void onNotificationRead(Feature feature) {
        ItemLoader notificationsFeature = new ItemLoader(this, Objects.requireNonNull(feature.getId()), getLevel());
        JsonObjectBuilder jsonBuilder = new JsonObjectBuilder();
        jsonBuilder.add("unread", true);
        String jsonString = jsonBuilder.build().toString();
        notificationsFeature.saveJson(jsonString);
        EventBus.getDefault().post(new ReadNotificationEvent(feature.getId()));
    }

    /**
     * Called after a changed organisation is stored and its images are downloaded. If it throws,
     * the level restarts at its start activity.
     */
    protected abstract void onSyncComplete();

}
