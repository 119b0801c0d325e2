package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.ticket_master.TMHomeActivity;
import io.aida.plato.activities.ticket_master.TMLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ticket-master app, which the organisation TM_ORGANISATION_ID gets: its organiser signs in and checks guests in. */
@RunWith(RobolectricTestRunner.class)
public class TicketMasterTest {
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/DEFAULT_LEVEL_ID_3";
    private JsonElement id;
    private JsonElement skipLogin;

    @Before
    public void ticketMasterOrganisation() throws Exception {
        id = TestServer.start().set(ORG, "app.id", new JsonPrimitive("TM_ORGANISATION_ID"));
        skipLogin = TestServer.start().set(ORG, "app.app_config.can_skip_login", new JsonPrimitive(true));
    }

    @After
    public void reset() throws Exception {
        TestServer.start().set(ORG, "app.id", id);
        TestServer.start().set(ORG, "app.app_config.can_skip_login", skipLogin);
        TestServer.clearStatics();
    }

    private static void logIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(ViewIds.email)).setText(email);
        ((EditText) login.findViewById(ViewIds.password)).setText(password);
        login.findViewById(ViewIds.login).performClick();
    }

    /** The organiser's events, after signing in from the app's start. */
    private static TMHomeActivity events() throws Exception {
        logIn(Screens.runUntil(TMLoginActivity.class), "olive@example.com", "gate-keeper");
        TMHomeActivity home = (TMHomeActivity) Screens.open(Screens.nextScreen());
        RecyclerView list = home.findViewById(ViewIds.list);
        TestServer.idleUntil(() -> list.getChildCount() > 0, 10_000);
        return home;
    }

    @Test
    public void organiserSignsInAndSeesTheirEvents() throws Exception {
        TMLoginActivity login = Screens.runUntil(TMLoginActivity.class);
        logIn(login, "olive@example.com", "wrong");
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null, 10_000);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Wrong email or PIN"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        logIn(login, "olive@example.com", "gate-keeper");
        TMHomeActivity home = (TMHomeActivity) Screens.open(Screens.nextScreen());
        RecyclerView list = home.findViewById(ViewIds.list);
        TestServer.idleUntil(() -> list.getChildCount() > 0, 10_000);
        assertEquals(1, list.getChildCount());
        assertEquals("Spring Gala", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
