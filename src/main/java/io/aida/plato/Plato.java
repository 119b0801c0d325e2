/*
 * Sets up the app process at launch and then moves the user between top-level screens in answer to
 * bus events. onCreate runs a one-time preference migration and starts the libraries, error
 * reporting, the push registration service, the cached image loader, the temp-dir and no-media
 * setup and a notification channel, in that order. At the end it registers this object for
 * activity lifecycle callbacks and on the default EventBus. After that, each onEvent overload
 * starts one activity in a fresh task and passes it an organisation level. Resume and pause
 * callbacks keep the static foreground flag current, and Companion reads and writes the same
 * static fields.
 */
package io.aida.plato;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import compat.app.BaseApplication;

import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.activities.splash.AccessCodeActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.LanguageSelectionModalActivity;
import io.aida.plato.activities.splash.LevelAccessEvent;
import io.aida.plato.activities.splash.LevelHolder;
import io.aida.plato.activities.splash.LevelHolder2;
import io.aida.plato.activities.splash.UpgradeActivity;
import io.aida.plato.base.events.ProfileIncompleteEvent;
import io.aida.plato.components.fcm.RegistrationIntentService;
import io.aida.plato.core.login.AccessRevokedEvent;
import io.aida.plato.login.LevelArgs;
import io.aida.plato.login.LevelHolderOne;
import io.aida.plato.login.LevelHolderThree;
import io.aida.plato.login.LevelHolderTwo;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.App;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.SafeRunner;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

import de.greenrobot.event.EventBus;

import monitoring.errors.ErrorLogger;
import io.sentry.android.AndroidSentryClientFactory;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import services.core.init.CoreInitializer;
import services.extra.init.ExtraInitializer;

public final class Plato extends BaseApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Only the two setVersionName methods write this field, so it stays null until a caller sets
     * it.
     */
    public static String versionName;
    /**
     * Set true on every resume and false on every pause. Android pauses the old activity before it
     * resumes the next one, so the flag ends true while any activity is on screen.
     */
    private static boolean inForeground;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final String getVersionName() {
            return Plato.versionName;
        }

        public final boolean isInForeground() {
            return Plato.inForeground;
        }

        public final void setVersionName(String versionName) {
            Plato.versionName = versionName;
        }

        public final String readAppVersionName(final Context activity) {
            // A one-element array lets the anonymous Refreshable pass its result back, because a
            // captured local cannot be reassigned. It holds the empty string unless the package
            // lookup completes.
            final String[] versionHolder = new String[]{""};
            SafeRunner.runSafely(new Refreshable() {
                @Override
                public final void refresh() {
                    try {
                        PackageManager pm = activity.getPackageManager();
                        String packageName = activity.getPackageName();
                        int flags = 0;
                        PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
                        String[] holder = versionHolder;
                        String versionName = packageInfo.versionName;
                        holder[0] = versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        // rethrow never returns, because it throws itself. The leading throw only
                        // tells the compiler that this path ends here.
                        throw rethrow(e);
                    }
                }
            });
            return versionHolder[0];
        }

        // Rethrows a checked exception without wrapping or declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Only acts when an attendee identity is stored for the level. It logs that user out, clears
     * the user tags on the error logger and restarts from the first-download screen.
     */
    public final void onEvent(LevelHolderThree event) {
        OrganisationLevel level = event.getLevel();
        if (PreferenceStore.instance.hasAttendeeIdentity(this, level)) {
            (new UserAuthService(this, level)).logout();
            ErrorLogger.getContext().addTag("user_name", (String)null);
            ErrorLogger.getContext().addTag("user_id", (String)null);
            // A level that equals the app credentials is kept as it is. Any other level is swapped
            // for the app credentials when the credentials' organisation isTypeOne, which sends
            // the user back to that root organisation.
            level = !Objects.equals(level, AppConfig.instance.getCredentials()) && (new OrganisationService(this, AppConfig.instance.getCredentials())).getOrganisation().isTypeOne() ? AppConfig.instance.getCredentials() : level;
            Intent intent = new Intent(this, FirstTimeDownloadActivity.class);
            // 268468224 is FLAG_ACTIVITY_NEW_TASK plus FLAG_ACTIVITY_CLEAR_TASK. It starts the
            // target in a new task from this Application context, and the target becomes the only
            // activity in its task. The same value is used by every handler below.
            intent.addFlags(268468224);
            IntentBuilder intentBuilder = new IntentBuilder(intent);
            intentBuilder.withLevel(level);
            intentBuilder.apply();
            this.startActivity(intent);
        }

    }

    // A withdrawn access signs the user out, as signing out does.
    public final void onEvent(AccessRevokedEvent event) {
        // Because this goes through the handler above, a revoked level with no stored attendee
        // identity leads to no logout and no screen change.
        onEvent(new LevelHolderThree(event.getLevel()));
    }

    // A profile missing required fields opens the profile editor, as after a login.
    public final void onEvent(ProfileIncompleteEvent event) {
        // The LevelHolderOne handler also stores the should-complete-profile flag and passes
        // post_login as true.
        onEvent(new LevelHolderOne(event.getLevel()));
    }

    // An organisation behind access codes opens the access-code wall.
    public final void onEvent(LevelAccessEvent event) {
        Intent intent = new Intent(this, AccessCodeActivity.class);
        intent.addFlags(268468224);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(event.getLevel());
        intentBuilder.apply();
        this.startActivity(intent);
    }

    /**
     * Reads nothing from the event. It always opens the first-download screen for the app
     * credentials, passed as JSON under the "level" key rather than through withLevel.
     */
    public final void onEvent(LevelArgs event) {
        Intent intent = new Intent(this, FirstTimeDownloadActivity.class);
        intent.addFlags(268468224);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.putString("level", AppConfig.instance.getCredentials().toJson());
        intentBuilder.apply();
        this.startActivity(intent);
    }

    /**
     * Unlike LevelHolderThree, this logs out without checking for a stored identity. It then opens
     * whichever login activity AppConfig resolves from the organisation and its banner value.
     */
    public final void onEvent(LevelHolderTwo event) {
        OrganisationLevel level = event.getLevel();
        (new UserAuthService(this, level)).logout();
        ErrorLogger.getContext().addTag("user_name", (String)null);
        ErrorLogger.getContext().addTag("user_id", (String)null);
        App organisation = (new OrganisationService(this, level)).getOrganisation();
        String loginType = organisation.getAppConfig().getBanner();
        Class<?> loginActivity = AppConfig.instance.resolveLoginActivity(organisation, loginType);
        Intent intent = new Intent(this, loginActivity);
        intent.addFlags(268468224);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.apply();
        this.startActivity(intent);
    }

    public final void onEvent(LevelHolderOne event) {
        // The flag is written before the editor is launched.
        PreferenceStore.instance.setShouldCompleteProfile(this, event.getLevel(), true);
        OrganisationLevel level = event.getLevel();
        Intent intent = new Intent(this, EditProfileModalActivity.class);
        intent.addFlags(268468224);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.putBoolean("post_login", true);
        intentBuilder.apply();
        this.startActivity(intent);
    }

    public final void onEvent(LevelHolder2 event) {
        OrganisationLevel level = event.getLevel();
        Intent intent = new Intent(this, UpgradeActivity.class);
        intent.addFlags(268468224);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.apply();
        this.startActivity(intent);
    }

    public final void onEvent(LevelHolder event) {
        OrganisationLevel level = event.getLevel();
        Intent intent = new Intent(this, LanguageSelectionModalActivity.class);
        intent.addFlags(268468224);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.apply();
        this.startActivity(intent);
    }

    private final void initSentry() {
        // Called before initImageLoader and ensureNoMediaFile, which both send failures through
        // ErrorLogger.
        ErrorLogger.init("https://SENTRY_PUBLIC_KEY@sentry.events.example/6", new AndroidSentryClientFactory(this));
    }

    private final void startRegistrationService() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // The work is queued through the service's enqueueWork rather than started directly.
        RegistrationIntentService.enqueueWork(this, intent);
    }

    private final void initLibraries() {
        CoreInitializer.initialize(this);
    }

    private final void ensureNoMediaFile() {
        try {
            // If clearing the temp directory throws, the marker-file step is skipped. The error
            // from either step is captured instead of ending startup.
            FileUtils.clearTempDir(this, AppConfig.instance.getCredentials());
            File noMediaFile = FileUtils.getNoMediaFile(this);
            if (!noMediaFile.exists()) {
                // createNewFile throws an IOException when the parent directory is missing, so the
                // parents are created first.
                noMediaFile.getParentFile().mkdirs();
                noMediaFile.createNewFile();
            }
        } catch (IOException e) {
            ErrorLogger.capture(e);
        }

    }

    private final void initPlaceholder() {
    }

    private final void initImageLoader() {
        // Tries three disk-cache choices in order: the internal cache dir, then the external cache
        // dir, then a plain OkHttpClient with no cache if both attempts throw.
        final Picasso.Builder builder = new Picasso.Builder(this);
        OkHttpClient httpClient = new OkHttpClient();
        try {
            File cacheDir = this.getCacheDir();
            // 41943040 bytes is 40 × 1024 × 1024, a 40 MiB HTTP cache.
            Cache cache = new Cache(cacheDir, 41943040L);
            OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient.Builder();
            okhttpClientBuilder.cache(cache);
            httpClient = okhttpClientBuilder.build();
        } catch (Exception e) {
            ErrorLogger.capture(new RuntimeException("Failed to initialize cache with getCacheDir()", e));
            try {
                File externalCacheDir = this.getExternalCacheDir();
                // Without external storage the client falls back to the uncached default.
                if (externalCacheDir == null) {
                    throw new NullPointerException();
                }

                Cache cache = new Cache(externalCacheDir, 41943040L);
                OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient.Builder();
                okhttpClientBuilder.cache(cache);
                httpClient = okhttpClientBuilder.build();
            } catch (Exception e1) {
                ErrorLogger.capture(new RuntimeException("Failed to initialize cache with getExternalCacheDir()", e1));
            }
        }

        builder.downloader(new OkHttp3Downloader(httpClient));
        builder.requestTransformer((Picasso.RequestTransformer)CacheHeaderInterceptor.instance);
        // Picasso allows its singleton to be set only once and throws if one already exists, so
        // this must run before any code takes the default Picasso instance.
        Picasso.setSingletonInstance(builder.build());
    }

    /**
     * These static accessors read and write the same fields as the Companion methods.
     */
    public static final void setVersionName(String versionName) {
        Plato.versionName = versionName;
    }

    public static final boolean isInForeground() {
        return inForeground;
    }

    public static final String getVersionName() {
        return versionName;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        inForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        inForeground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A builder with no detections turned on yields a policy that checks nothing, and it
        // replaces any VM policy set earlier in the process.
        StrictMode.VmPolicy vmPolicy = (new StrictMode.VmPolicy.Builder()).build();
        StrictMode.setVmPolicy(vmPolicy);
        PreferenceStore.instance.ensureDeviceId(this);
        // The completed flag is stored per credentials level and set only after every entry has
        // been copied. A run that is cut off partway therefore repeats the whole copy on the next
        // launch.
        if (!PreferenceStore.instance.isMigrationComplete(this, AppConfig.instance.getCredentials())) {
            Iterator<String> keys = AppConfig.instance.getAttendeeIdentityMap().keySet().iterator();

            while(keys.hasNext()) {
                String key = keys.next();
                // Passes each identity-map key together with the value that map holds for it.
                PreferenceStore.instance.copyPreference(this, key, (String)AppConfig.instance.getAttendeeIdentityMap().get(key));
            }

            PreferenceStore.instance.setMigrationComplete(this, AppConfig.instance.getCredentials());
        }

        ExtraInitializer.initialize(this);
        this.initLibraries();
        this.initSentry();
        this.initPlaceholder();
        this.startRegistrationService();
        this.initImageLoader();
        this.ensureNoMediaFile();
        // Notification channels exist only from API 26 on. Creating a channel whose id already
        // exists does not make a second one, so running this on every launch is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(getPackageName() + "_default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Registration comes last, so the foreground flag and the onEvent handlers only react once
        // every earlier setup step has run. Events posted before this point are not delivered
        // here.
        this.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)this);
        // The EventBus delivers each posted event to the onEvent overload whose parameter type
        // matches it.
        EventBus.getDefault().register(this);
    }
}
