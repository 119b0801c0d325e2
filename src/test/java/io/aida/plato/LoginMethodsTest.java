/*
 * Tests each login flow that app_config.login_type selects: a test sets values in the stub
 * organisation's app config, then runUntil opens the launcher screen and follows each started
 * screen in order until the wanted one is up. Screens are then driven by typing into fields and
 * clicking buttons, next() checks and opens each following screen, and refused() checks that a
 * wrong entry only raised a toast. Codes the stub sent by email or text are read back from the
 * server. Every value set during a test is restored after it in the order it was first changed,
 * and static state is then cleared.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.ids.ViewIds;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.login.active_directory.OpenLoginActivity;
import io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity;
import io.aida.plato.activities.login.email_password.EmailConfirmActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordLoginActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordSignupActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordStartActivity;
import io.aida.plato.activities.login.email_password.EmailRequestResetPasswordActivity;
import io.aida.plato.activities.login.email_password.EmailResetPasswordActivity;
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.login.email_pin.EmailResetPinActivity;
import io.aida.plato.activities.login.external.ExternalLoginNoPassActivity;
import io.aida.plato.activities.login.external.ExternalPinLoginActivity;
import io.aida.plato.activities.login.phone_otp.HiveMonkPhoneEnterPinActivity;
import io.aida.plato.activities.login.phone_otp.HiveMonkPhoneOtpSignupActivity;
import io.aida.plato.activities.login.phone_otp.PhoneConfirmActivity;
import io.aida.plato.activities.login.phone_otp.PhoneOtpLoginActivity;
import io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity;
import io.aida.plato.activities.login.phone_pin.PhoneRequestResetPinActivity;
import io.aida.plato.activities.login.phone_pin.PhoneResetPinActivity;
import io.aida.plato.activities.login.social.PublicLoginActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.stub.PlatoServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each login method that app_config.login_type chooses, from the app's start against the stubs/ server: a wrong
 * secret is refused on the screen it was typed on, the right one leads to the profile step after login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginMethodsTest {
    /**
     * The organisation's three path segments, joined with "/" for set and passed one by one to the
     * server's record and code lookups.
     */
    private static final String[] ORG = {"DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c"};

    /**
     * The Robolectric application, whose shadow holds the queue of started activities that
     * nextScreen and refused watch.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps each changed config path to the value it had before this test; insertion order is kept
     * so the restore runs in the same order.
     */
    private final Map<String, JsonElement> changed = new LinkedHashMap<>();
    /**
     * Assigned by set, which every test reaches through runUntil, so reset has a server whenever
     * changed holds entries.
     */
    private PlatoServer server;

    @After
    public void reset() throws Exception {
        // Writes each saved old value back, undoing this test's config changes on the shared stub
        // server.
        changed.forEach((path, old) -> server.set(String.join("/", ORG), "app." + path, old));
        TestServer.clearStatics();
    }

    /** Sets a value of the organisation's app for this test (the old one comes back after it). */
    private void set(String path, JsonElement value) throws Exception {
        // The returned old value is what reset restores later.
        server = TestServer.start();
        JsonElement old = server.set(String.join("/", ORG), "app." + path, value);
        // putIfAbsent keeps the first old value, so setting one path twice still restores the
        // value from before the test.
        changed.putIfAbsent(path, old);
    }

    /** Runs the app from its launcher, with the given login_type, until the screen of the given class is up. */
    private <T extends Activity> T runUntil(String loginType, Class<T> target) throws Exception {
        set("app_config.login_type", new JsonPrimitive(loginType));
        // Starts from the same intent the launcher would use, so the whole startup path decides
        // which login screen comes up.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each pass opens the screen the previous one started; if nothing starts within
        // nextScreen's limit, the null intent makes open fail and the test fails.
        while (true) {
            Activity activity = open(intent);
            if (target.isInstance(activity)) {
                return target.cast(activity);
            }
            intent = nextScreen();
        }
    }

    private Activity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked at once.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private Intent nextScreen() throws Exception {
        // Peeking only waits; getNextStartedActivity then removes the intent from the queue, so
        // each started screen is taken once.
        TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 15_000);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the screen that the app started next, checking that it is of the given class. */
    private Activity next(Class<? extends Activity> expected) throws Exception {
        Intent intent = nextScreen();
        // A null intent is compared as a null class name, so a screen that never starts gives a
        // readable assertion failure.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return open(intent);
    }

    /**
     * Sets the text directly; the screen reads it when its button is clicked.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the answer: true when the screen only showed a message (and started no other). */
    private boolean refused(Activity screen, int button) throws Exception {
        return refused(() -> screen.findViewById(button).performClick());
    }

    private boolean refused(Runnable action) throws Exception {
        // Toast counts are cumulative across the run, so the count is taken before the action and
        // compared after it.
        int toasts = ShadowToast.shownToastCount();
        action.run();
        // Stops waiting at the first sign of an answer, either a new toast or a new started
        // screen, up to the limit.
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() > toasts || shadowOf(app).peekNextStartedActivity() != null, 10_000);
        // A refusal needs both a new toast and no started screen; for example, a count going from
        // 2 to 3 with nothing started returns true.
        return ShadowToast.shownToastCount() > toasts && shadowOf(app).peekNextStartedActivity() == null;
    }

    /**
     * Asks the stub for the code it last sent to the given email or phone; it answers null once
     * the code has been used, as checked after sign-up confirmation.
     */
    private String code(String field, String value) {
        return server.getSentCode(ORG[0], ORG[1], ORG[2], field, value);
    }

    @Test
    public void aForgottenEmailPinIsResetWithTheEmailedCode() throws Exception {
        EmailPinLoginActivity login = runUntil("EmailPinLogin", EmailPinLoginActivity.class);
        type(login, ViewIds.email, "alan@example.com");
        login.findViewById(ViewIds.reset).performClick();
        Activity reset = next(EmailResetPinActivity.class);
        String code = code("email", "alan@example.com");
        // Picks a code certain to differ from the real one: "0001" when the real code is "0000",
        // otherwise "0000".
        type(reset, ViewIds.code, code.equals("0000") ? "0001" : "0000");
        type(reset, ViewIds.pin, "4321");
        assertTrue(refused(reset, ViewIds.reset));
        type(reset, ViewIds.code, code);
        reset.findViewById(ViewIds.reset).performClick();
        next(EditProfileModalActivity.class);
    }

    @Test
    public void emailAndPasswordLogIn() throws Exception {
        EmailPasswordStartActivity start = runUntil("EmailPasswordLogin", EmailPasswordStartActivity.class);
        start.findViewById(ViewIds.login).performClick();
        Activity login = next(EmailPasswordLoginActivity.class);
        // The typed email has a trailing space and the password field is still empty, and this
        // first attempt must be refused.
        type(login, ViewIds.email, "grace@example.com ");
        assertTrue(refused(login, ViewIds.login));
        type(login, ViewIds.password, "not-cobol");
        assertTrue(refused(login, ViewIds.login));
        type(login, ViewIds.password, "cobol-1959");
        login.findViewById(ViewIds.login).performClick();
        next(EditProfileModalActivity.class);
    }

    @Test
    public void emailAndPasswordSignUpIsConfirmedByTheCodeOnce() throws Exception {
        EmailPasswordStartActivity start = runUntil("EmailPasswordLogin", EmailPasswordStartActivity.class);
        start.findViewById(ViewIds.signup).performClick();
        Activity signUp = next(EmailPasswordSignupActivity.class);
        type(signUp, ViewIds.name, "Katherine");
        type(signUp, ViewIds.email, "ada@example.com");
        type(signUp, ViewIds.password, "orbit-62");
        // Sign-up with this email is expected to be refused, which sends the test on to a fresh
        // address.
        assertTrue(refused(signUp, ViewIds.sign_up));
        // nanoTime makes the address new on each run, so sign-up does not collide with accounts
        // the shared stub already holds.
        String email = "katherine" + System.nanoTime() + "@example.com";
        type(signUp, ViewIds.email, email);
        signUp.findViewById(ViewIds.sign_up).performClick();
        Activity confirm = next(EmailConfirmActivity.class);
        String code = code("email", email);
        type(confirm, ViewIds.code, code.equals("0000") ? "0001" : "0000");
        assertTrue(refused(confirm, ViewIds.reset));
        type(confirm, ViewIds.code, code);
        confirm.findViewById(ViewIds.reset).performClick();
        next(EditProfileModalActivity.class);
        // Using the code to confirm sign-up removes it, so a second confirmation with it cannot
        // succeed.
        assertNull(code("email", email));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheEmailedCode() throws Exception {
        EmailPasswordStartActivity start = runUntil("EmailPasswordLogin", EmailPasswordStartActivity.class);
        start.findViewById(ViewIds.login).performClick();
        Activity login = next(EmailPasswordLoginActivity.class);
        type(login, ViewIds.email, "alan@example.com");
        login.findViewById(ViewIds.reset).performClick();
        Activity request = next(EmailRequestResetPasswordActivity.class);
        request.findViewById(ViewIds.reset).performClick();
        Activity reset = next(EmailResetPasswordActivity.class);
        type(reset, ViewIds.code, code("email", "alan@example.com"));
        type(reset, ViewIds.password, "enigma-39");
        reset.findViewById(ViewIds.confirm).performClick();
        next(EditProfileModalActivity.class);
    }

    @Test
    public void emailOtpLogsInWithTheEmailedCode() throws Exception {
        EmailOtpLoginActivity login = runUntil("EmailOtpLogin", EmailOtpLoginActivity.class);
        // With the email field still empty the request is refused before any code is sent.
        assertTrue(refused(login, ViewIds.login));
        type(login, ViewIds.email, "nobody@example.com");
        assertTrue(refused(login, ViewIds.login));
        type(login, ViewIds.email, "ada@example.com");
        login.findViewById(ViewIds.login).performClick();
        Activity confirm = next(EmailConfirmActivity.class);
        assertTrue(refused(confirm, ViewIds.reset));
        type(confirm, ViewIds.code, code("email", "ada@example.com"));
        confirm.findViewById(ViewIds.reset).performClick();
        next(EditProfileModalActivity.class);
    }

    @Test
    public void phoneAndPinLogIn() throws Exception {
        PhonePinLoginActivity login = runUntil("PhonePinLogin", PhonePinLoginActivity.class);
        type(login, ViewIds.phone, "+15550100");
        assertTrue(refused(login, ViewIds.login));
        type(login, ViewIds.pin, "0000");
        assertTrue(refused(login, ViewIds.login));
        type(login, ViewIds.pin, "2468");
        login.findViewById(ViewIds.login).performClick();
        next(EditProfileModalActivity.class);
    }

    @Test
    public void aForgottenPhonePinIsResetWithTheTextedCode() throws Exception {
        PhonePinLoginActivity login = runUntil("PhonePinLogin", PhonePinLoginActivity.class);
        type(login, ViewIds.phone, "+15550100");
        login.findViewById(ViewIds.reset).performClick();
        Activity request = next(PhoneRequestResetPinActivity.class);
        request.findViewById(ViewIds.reset).performClick();
        Activity reset = next(PhoneResetPinActivity.class);
        type(reset, ViewIds.code, code("phone", "+15550100"));
        type(reset, ViewIds.pin, "2468");
        reset.findViewById(ViewIds.reset).performClick();
        next(EditProfileModalActivity.class);
    }

    @Test
    public void phoneOtpLogsInWithTheTextedCode() throws Exception {
        PhoneOtpLoginActivity login = runUntil("PhoneOtpLogin", PhoneOtpLoginActivity.class);
        assertTrue(refused(login, ViewIds.login));
        type(login, ViewIds.phone, "5550199");
        assertTrue(refused(login, ViewIds.login));
        type(login, ViewIds.phone, "5550100");
        login.findViewById(ViewIds.login).performClick();
        Activity confirm = next(PhoneConfirmActivity.class);
        type(confirm, ViewIds.code, code("phone", "+15550100"));
        confirm.findViewById(ViewIds.reset).performClick();
        next(EditProfileModalActivity.class);
    }

    @Test
    public void hiveMonkPhoneOtpSignsUpANewNumber() throws Exception {
        set("id", new JsonPrimitive(""));
        HiveMonkPhoneOtpSignupActivity signUp = runUntil("PhoneOtpLogin", HiveMonkPhoneOtpSignupActivity.class);
        // The remainder keeps the number to at most seven digits, and nanoTime makes it differ
        // between runs.
        String phone = String.valueOf(System.nanoTime() % 10_000_000);
        type(signUp, ViewIds.phone, phone);
        signUp.findViewById(ViewIds.login).performClick();
        Activity pin = next(HiveMonkPhoneEnterPinActivity.class);
        String code = code("phone", "+1" + phone);
        // The pin view submits as soon as it is typed into, so the action passed to refused is the
        // typing itself, with no button click.
        assertTrue(refused(() -> type(pin, ViewIds.pin_view, code.equals("0000") ? "0001" : "0000")));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Wrong code"));
        type(pin, ViewIds.pin_view, code);
        // Typing the right code is enough to move on; no button is clicked.
        next(EditProfileModalActivity.class);
    }

    @Test
    public void externalIdLogsInWithoutPin() throws Exception {
        ExternalLoginNoPassActivity noPin = runUntil("ExternalLoginNoPass", ExternalLoginNoPassActivity.class);
        assertTrue(refused(noPin, ViewIds.login));
        type(noPin, ViewIds.external_id, "EMP-0");
        assertTrue(refused(noPin, ViewIds.login));
        type(noPin, ViewIds.external_id, "EMP-42");
        noPin.findViewById(ViewIds.login).performClick();
        next(EditProfileModalActivity.class);
    }

    @Test
    public void externalIdAndPinLogIn() throws Exception {
        ExternalPinLoginActivity withPin = runUntil("ExternalPinLogin", ExternalPinLoginActivity.class);
        type(withPin, ViewIds.external_id, "EMP-42");
        assertTrue(refused(withPin, ViewIds.login));
        type(withPin, ViewIds.pin, "1111");
        assertTrue(refused(withPin, ViewIds.login));
        type(withPin, ViewIds.pin, "4242");
        withPin.findViewById(ViewIds.login).performClick();
        next(EditProfileModalActivity.class);
    }

    @Test
    public void facebookLoginSendsTheSignedInUserToTheServer() throws Exception {
        set("app_config.oauth_configs", new JsonParser().parse("[{\"service_type\":\"Facebook\",\"enabled\":true,\"client_id\":\"fb-app-1\"}]"));
        PublicLoginActivity login = runUntil("SocialLogin", PublicLoginActivity.class);
        // The stub refuses this token, so the sign-in result must end in a toast with no new
        // screen.
        assertTrue(refused(() -> signInWithFacebook(login, "fb-token-stolen")));
        signInWithFacebook(login, "fb-token-1001");
        next(EditProfileModalActivity.class);
    }

    /** The sign-in page that the login screen opened for its result. */
    private Intent signInPage(Activity login) {
        // Takes the intent the login screen started for a result, checks it is the same one queued
        // at app level, and removes that one as well so nextScreen does not later mistake it for
        // the following screen.
        Intent page = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(page, shadowOf(app).getNextStartedActivity());
        return page;
    }

    /** Clicks the Facebook button and answers the sign-in page with Linus's Facebook user and the given token. */
    private void signInWithFacebook(PublicLoginActivity login, String token) {
        login.findViewById(ViewIds.fb_login).performClick();
        Intent signIn = signInPage(login);
        assertEquals("socialauth://facebook/login?key=fb-app-1", signIn.getDataString());
        // Hands the login screen the result a completed sign-in page would return, carrying the
        // given token and a fixed user's id, email and name.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("access_token", token)
                .putExtra("user_id", "fb-1001").putExtra("email", "linus@example.com").putExtra("name", "Linus"));
    }

    @Test
    public void oidcLoginSignsUpTheProvidersAccount() throws Exception {
        set("app_config.oauth_configs", new JsonParser().parse("[{\"service_type\":\"oidc\",\"enabled\":true,\"client_id\":\"plato\","
                + "\"authorization_endpoint\":\"{base}/oidc/authorize\",\"token_endpoint\":\"{base}/oidc/token\","
                + "\"claims\":\"openid,email\",\"redirect_url\":\"plato://oidc\"}]"));
        OpenLoginActivity login = runUntil("OIDCLogin", OpenLoginActivity.class);
        int toasts = ShadowToast.shownToastCount();
        signInAtTheProvider(login, "barbara@example.com", "wrong");
        // A wrong password at the provider must show at least one new toast.
        assertNotEquals(toasts, ShadowToast.shownToastCount());
        signInAtTheProvider(login, "barbara@example.com", "liskov-1974");
        next(EditProfileModalActivity.class);
    }

    /** Clicks login and plays the browser: signs in on the provider's page and hands its redirect to the app. */
    private void signInAtTheProvider(OpenLoginActivity login, String email, String password) throws Exception {
        login.findViewById(ViewIds.login).performClick();
        Intent browser = signInPage(login);
        // Appends the credentials as query parameters to the authorisation URL the app built,
        // acting as the provider's sign-in form against the stub.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString() + "&email=" + email + "&password=" + password).openConnection();
        // Redirects are not followed so the 302 and its Location header, which carries the
        // provider's redirect back to the app, can be read.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // The redirect URI is returned as the result's data, the way a browser hands it back to
        // the app.
        shadowOf(login).receiveResult(browser, Activity.RESULT_OK, new Intent().setData(Uri.parse(page.getHeaderField("Location"))));
        // Gives the app time to exchange the redirect for tokens before the caller checks toasts
        // or the next screen.
        TestServer.idleUntil(() -> false, 1_000);
    }

    @Test
    public void skipLoginOpensHomeAsAGuest() throws Exception {
        set("app_config.can_skip_login", new JsonPrimitive(true));
        EmailPinLoginActivity login = runUntil("EmailPinLogin", EmailPinLoginActivity.class);
        login.findViewById(ViewIds.skip_login).performClick();
        next(BottomNavigationActivity.class);
    }

    @Test
    public void aGuestIsAskedToLogInForAGuardedActionAndLedToTheLoginScreen() throws Exception {
        set("app_config.force_skip_login", new JsonPrimitive(true));
        BottomNavigationActivity home = runUntil("EmailPinLogin", BottomNavigationActivity.class);
        // the guest opens a session of the agenda and asks to attend it
        Fragment agenda = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(0);
        TestServer.idleUntil(() -> agenda.getView().findViewById(R.id.list) != null && ((RecyclerView) agenda.getView().findViewById(R.id.list)).getChildCount() > 0, 5_000);
        ((RecyclerView) agenda.getView().findViewById(R.id.list)).getChildAt(0).performClick();
        FragmentActivity session = (FragmentActivity) next(FeatureItemModalActivity.class);
        TestServer.idleUntil(() -> false, 1_500);
        session.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.rsvp).performClick();
        // Attending a session as a guest must raise a dialog whose positive button leads to the
        // configured login screen.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(EmailPinLoginActivity.class);
    }
}
