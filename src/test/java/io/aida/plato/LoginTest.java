/*
 * Robolectric tests that drive the email-and-PIN login from the app's launch through the Screens
 * helpers. A correct PIN leads to the profile editor and then, once its next control is clicked,
 * to the bottom-navigation home. A wrong PIN must leave no further screen started.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.profile.EditProfileModalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The default login (email + PIN), from the app's start, and the profile step after it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void reset() throws Exception {
        // Static state built up by the app during a test is dropped here so the next test starts
        // its login from scratch.
        TestServer.clearStatics();
    }

    @Test
    public void emailAndPinLeadThroughTheProfileStepToHome() throws Exception {
        Screens.logIn(Screens.runUntil(EmailPinLoginActivity.class), "ada@example.com", "1234");
        Intent profile = Screens.nextScreen();
        assertEquals(EditProfileModalActivity.class.getName(), profile.getComponent().getClassName());
        Activity editor = Screens.open(profile);
        // With a condition that never holds, this idles for the whole second, giving the editor
        // time to finish loading before its next control is clicked.
        TestServer.idleUntil(() -> false, 1_000);
        editor.findViewById(R.id.next_container).performClick();
        assertEquals(BottomNavigationActivity.class.getName(), Screens.nextScreen().getComponent().getClassName());
    }

    @Test
    public void aWrongPinKeepsTheUserOnTheLoginScreen() throws Exception {
        Screens.logIn(Screens.runUntil(EmailPinLoginActivity.class), "ada@example.com", "9999");
        // A null next screen means the rejected PIN started no activity at all.
        assertNull(Screens.nextScreen());
    }
}
