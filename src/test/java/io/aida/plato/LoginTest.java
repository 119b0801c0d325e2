package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import app.ui.ids.ViewIds;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.profile.EditProfileModalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The default login (email + PIN), from the app's start, and the profile step after it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        TestServer.clearStatics();
    }

    /** Runs the app from its launcher until the screen of the given class is up. */
    private Activity runUntil(Class<? extends Activity> target) throws Exception {
        TestServer.start();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            if (target.isInstance(activity)) {
                return activity;
            }
            TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 15_000);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private Intent nextScreen() throws Exception {
        TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10_000);
        return shadowOf(app).getNextStartedActivity();
    }

    private void logIn(Activity login, String email, String pin) {
        ((EditText) login.findViewById(ViewIds.email)).setText(email);
        ((EditText) login.findViewById(ViewIds.pin)).setText(pin);
        login.findViewById(ViewIds.login).performClick();
    }

    @Test
    public void emailAndPinLeadThroughTheProfileStepToHome() throws Exception {
        logIn(runUntil(EmailPinLoginActivity.class), "ada@example.com", "1234");
        Intent profile = nextScreen();
        assertEquals(EditProfileModalActivity.class.getName(), profile.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(EditProfileModalActivity.class, profile).setup().get();
        TestServer.idleUntil(() -> false, 1_000);
        editor.findViewById(R.id.next_container).performClick();
        assertEquals(BottomNavigationActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aWrongPinKeepsTheUserOnTheLoginScreen() throws Exception {
        logIn(runUntil(EmailPinLoginActivity.class), "ada@example.com", "9999");
        assertNull(nextScreen());
    }
}
