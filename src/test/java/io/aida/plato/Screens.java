package io.aida.plato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import app.ui.ids.ViewIds;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app the way a user does: from the launcher, screen by screen, as the app itself starts them. */
public final class Screens {
    private Screens() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the app from its launcher until the screen of the given class is up. */
    public static <T extends Activity> T runUntil(Class<T> target) throws Exception {
        TestServer.start();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Opens each screen the app starts until one is of the target class. If the app starts
        // none, nextScreen() returns null and open() throws instead of looping forever.
        while (true) {
            Activity activity = open(intent);
            if (target.isInstance(activity)) {
                return target.cast(activity);
            }
            intent = nextScreen();
        }
    }

    /** The next screen the app starts (null when it starts none within ten seconds). */
    public static Intent nextScreen() throws Exception {
        // peek leaves the intent queued during the wait; getNextStartedActivity then takes it off.
        TestServer.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null, 10_000);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Opens the screen of a started intent, as the system would. */
    public static Activity open(Intent intent) throws Exception {
        // setup() runs create, start and resume, so views are ready when this returns.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    public static void logIn(Activity login, String email, String pin) {
        ((EditText) login.findViewById(ViewIds.email)).setText(email);
        ((EditText) login.findViewById(ViewIds.pin)).setText(pin);
        login.findViewById(ViewIds.login).performClick();
    }

    /** Logs the seeded user in from the app's start and passes the profile step: the home screen. */
    public static BottomNavigationActivity home() throws Exception {
        // After login the app opens the profile step first; pressing next on it leads to home.
        logIn(runUntil(EmailPinLoginActivity.class), "ada@example.com", "1234");
        Activity editor = open(nextScreen());
        TestServer.idleUntil(() -> false, 1_000);
        editor.findViewById(R.id.next_container).performClick();
        BottomNavigationActivity home = (BottomNavigationActivity) open(nextScreen());
        TestServer.idleUntil(() -> false, 2_000);
        return home;
    }
}
