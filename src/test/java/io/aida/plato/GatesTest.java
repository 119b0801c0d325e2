/*
 * Runs the app from its launcher and through login under Robolectric, changing the organisation on
 * the stub server so that each gate appears: language, terms, upgrade, access code, profile fields
 * and user revocation. Screens are followed through the intents the application records as
 * started: runUntil builds each intent's activity in turn, nextScreen waits for the next intent,
 * and open checks an intent's target before building it. home logs in through the profile step and
 * drops pending intents. comeBack then resets the last sync time and pauses and resumes home so
 * that the organisation is fetched again.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.activities.splash.AccessCodeActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.LanguageSelectionModalActivity;
import io.aida.plato.activities.splash.TOSActivity;
import io.aida.plato.activities.splash.UpgradeActivity;
import io.aida.plato.repository.DatabaseOpenHelper;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The gates after the app's start and the login: each shows when the organisation asks for it, and passing it goes on. */
@RunWith(RobolectricTestRunner.class)
public class GatesTest {
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A stack of path and returned-value pairs; reset pops the newest first, so a path set several
     * times in one test, like minimum_version in the upgrade test, ends with the value it had
     * before its first change.
     */
    private final Deque<Object[]> changed = new ArrayDeque<>();

    @After
    public void reset() throws Exception {
        while (!changed.isEmpty()) {
            Object[] old = changed.pop();
            TestServer.start().set(ORG, (String) old[0], (JsonElement) old[1]);
        }
        // Runs only after every change has been written back.
        TestServer.clearStatics();
    }

    /** Changes the organisation on the server until the test ends. */
    private void set(String path, String json) throws Exception {
        // A null json is passed on as null instead of being parsed; the profile test uses this to
        // clear the user's phone.
        changed.push(new Object[]{path, TestServer.start().set(ORG, path, json == null ? null : new JsonParser().parse(json))});
    }

    /** Runs the app from its launcher until the screen of the given class is up. */
    private Activity runUntil(Class<? extends Activity> target) throws Exception {
        TestServer.start();
        // The launcher intent gives the first screen to build; each later pass of the loop uses
        // the next intent the app started.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            // setup() takes each activity through its lifecycle up to resumed before its class is
            // checked.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            if (target.isInstance(activity)) {
                return activity;
            }
            // Waits up to 15 s for the built screen to start another one; getNextStartedActivity
            // then takes that intent off the queue.
            TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 15_000);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Starts the app from its launcher; returns the screen its start leads to. */
    private Intent start() throws Exception {
        runUntil(FirstTimeDownloadActivity.class);
        // Returns, without opening it, the intent that the first-time download screen starts next.
        return nextScreen();
    }

    private Intent nextScreen() throws Exception {
        // Peeks first so that the wait does not consume the intent, then takes it; after 10 s with
        // nothing started this returns null.
        TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10_000);
        return shadowOf(app).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        // Maps a missing intent to null so that callers can compare names without a null check.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private Activity open(Class<? extends Activity> screen, Intent intent) throws Exception {
        // Fails before building anything if the intent leads to another screen.
        assertEquals(screen.getName(), name(intent));
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestServer.idleUntil(() -> false, 1_000);
        return activity;
    }

    private void logIn() throws Exception {
        Activity login = runUntil(EmailPinLoginActivity.class);
        ((EditText) login.findViewById(ViewIds.email)).setText("ada@example.com");
        ((EditText) login.findViewById(ViewIds.pin)).setText("1234");
        // Submits the stub user's e-mail and PIN; the caller reads the screen that follows.
        login.findViewById(ViewIds.login).performClick();
    }

    /** Logs in as ada through the profile step to home. */
    private ActivityController<BottomNavigationActivity> home() throws Exception {
        logIn();
        // With no gate set, login leads to the profile step, whose next control leads home.
        open(EditProfileModalActivity.class, nextScreen()).findViewById(R.id.next_container).performClick();
        Intent home = nextScreen();
        assertEquals(BottomNavigationActivity.class.getName(), name(home));
        ActivityController<BottomNavigationActivity> controller = Robolectric.buildActivity(BottomNavigationActivity.class, home).setup();
        TestServer.idleUntil(() -> false, 2_000);
        // Drops the intents started while home loaded, so a later nextScreen sees only what the
        // return to the front starts.
        shadowOf(app).clearNextStartedActivities();
        return controller;
    }

    /** Home comes back to the front a while later and fetches the organisation again; returns the screen it leads to. */
    private Intent comeBack(ActivityController<BottomNavigationActivity> home) throws Exception {
        // Sets the last sync time to 0 so that the resume fetches the organisation again.
        PreferenceStore.setLastSyncTime(app, AppConfig.instance.getCredentials(), 0L);
        home.pause().resume();
        return nextScreen();
    }

    @Test
    public void languageGateListsTheLanguagesAndThePickedOneLeadsOnToLogin() throws Exception {
        set("app.app_config.default_lang", "{\"name\":\"English\",\"code\":\"en\"}");
        set("app.app_config.langs", "[{\"name\":\"Deutsch\",\"code\":\"de\"}]");
        // A default language plus one more gives two entries in the list.
        Activity languages = runUntil(LanguageSelectionModalActivity.class);
        TestServer.idleUntil(() -> languages.findViewById(R.id.list) != null, 5_000);
        RecyclerView list = languages.findViewById(R.id.list);
        // Measuring and laying out at 480 by 800 makes the list create view holders, which
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the added language, so the stored language becomes "de" and login follows.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(EmailPinLoginActivity.class.getName(), name(nextScreen()));
        assertEquals("de", PreferenceStore.getLanguage(app, AppConfig.instance.getCredentials()));
    }

    @Test
    public void termsGateShowsAfterLoginAndAcceptingLeadsOnToTheProfileStep() throws Exception {
        set("app.app_config.force_accept_terms", "true");
        logIn();
        // With terms forced, login leads to the terms screen; confirming stores the acceptance and
        // moves on to the profile step.
        open(TOSActivity.class, nextScreen()).findViewById(R.id.confirm).performClick();
        assertEquals(EditProfileModalActivity.class.getName(), name(nextScreen()));
        assertTrue(PreferenceStore.isAcceptPolicy(app, AppConfig.instance.getCredentials()));
    }

    @Test
    public void upgradeGateStopsTheAppWhenTheOrganisationNeedsANewerOne() throws Exception {
        set("app.plato_version.minimum_version", "23");
        // With a minimum version of 23 the start shows the upgrade screen and starts nothing after
        // it.
        open(UpgradeActivity.class, start());
        assertNull(shadowOf(app).getNextStartedActivity());
        set("app.plato_version.minimum_version", "0");
        // Empties the local organisations table before the login run that follows.
        DatabaseOpenHelper.Companion.getInstance(app).getWritableDatabase().delete("organisations", null, null);
        ActivityController<BottomNavigationActivity> home = home();
        set("app.plato_version.minimum_version", "23");
        // Raising the minimum again while home is up makes the refetch open the upgrade screen.
        Activity upgrade = open(UpgradeActivity.class, comeBack(home));
        upgrade.findViewById(R.id.confirm).performClick();
        // Confirming starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        upgrade.onBackPressed();
        // Back finishes the upgrade screen, yet a new run from the launcher still ends on it.
        assertTrue(upgrade.isFinishing());
        runUntil(UpgradeActivity.class);
    }

    @Test
    public void accessCodeGateOpensForOneOfTheOrganisationsCodes() throws Exception {
        // Logs in first; the organisation then asks for the single code PLATO-42.
        ActivityController<BottomNavigationActivity> home = home();
        set("app.access_codes", "[{\"code\":\"PLATO-42\"}]");
        Activity wall = open(AccessCodeActivity.class, comeBack(home));
        ((EditText) wall.findViewById(R.id.code)).setText("PLATO-41");
        wall.findViewById(R.id.confirm).performClick();
        // A wrong code starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        wall.onBackPressed();
        // A fresh start shows the gate too; the lowercase "plato-42" is accepted, so the
        // comparison ignores case.
        wall = open(AccessCodeActivity.class, start());
        ((EditText) wall.findViewById(R.id.code)).setText("plato-42");
        wall.findViewById(R.id.confirm).performClick();
        assertEquals(BottomNavigationActivity.class.getName(), name(nextScreen()));
        // Afterwards a run from the launcher reaches home.
        runUntil(BottomNavigationActivity.class);
    }

    @Test
    public void profileGateAsksForAFieldTheOrganisationMakesMandatory() throws Exception {
        set("users.0.phone", null);
        ActivityController<BottomNavigationActivity> home = home();
        set("app.default_user_fields", "[{\"id\":\"phone\",\"name\":\"phone\",\"mandatory\":true}]");
        // With the phone cleared and made mandatory, the refetch brings back the profile editor,
        // and next starts nothing until a phone is entered.
        Activity editor = open(EditProfileModalActivity.class, comeBack(home));
        editor.findViewById(R.id.next_container).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.phone_edit)).setText("+44 20 7946 0000");
        editor.findViewById(R.id.next_container).performClick();
        assertEquals(BottomNavigationActivity.class.getName(), name(nextScreen()));
    }

    @Test
    public void aRevokedUserIsSignedOutAndTheAppStartsOver() throws Exception {
        ActivityController<BottomNavigationActivity> home = home();
        set("users.0.revoked", "true");
        // Revoking the user sends the refetch back to the first-time download screen and removes
        // the stored attendee identity.
        assertEquals(FirstTimeDownloadActivity.class.getName(), name(comeBack(home)));
        assertFalse(PreferenceStore.hasAttendeeIdentity(app, AppConfig.instance.getCredentials()));
    }
}
