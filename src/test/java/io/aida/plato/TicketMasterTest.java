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
import com.google.gson.JsonParser;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.ticket_master.TMHomeActivity;
import io.aida.plato.activities.ticket_master.TMLoginActivity;
import io.aida.plato.activities.ticket_master.TMTicketsActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ticket-master app, which the organisation TM_ORGANISATION_ID gets: its organiser signs in and checks guests in. */
@RunWith(RobolectricTestRunner.class)
public class TicketMasterTest {
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/DEFAULT_LEVEL_ID_3";
    private static final String GALA = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/TM_EVENT_1";
    private final Deque<Object[]> changed = new ArrayDeque<>();

    @Before
    public void ticketMasterOrganisation() throws Exception {
        set(ORG, "app.id", "\"TM_ORGANISATION_ID\"");
        set(ORG, "app.app_config.can_skip_login", "true");
    }

    @After
    public void reset() throws Exception {
        while (!changed.isEmpty()) {
            Object[] old = changed.pop();
            TestServer.start().set((String) old[0], (String) old[1], (JsonElement) old[2]);
        }
        TestServer.clearStatics();
    }

    /** Changes an organisation on the server until the test ends. */
    private void set(String organisation, String path, String json) throws Exception {
        changed.push(new Object[]{organisation, path, TestServer.start().set(organisation, path, new JsonParser().parse(json))});
    }

    /** The latest toast says the message (after the mark Toasty puts before it). */
    private static void assertToast(String message) {
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(message));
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
        assertToast("Wrong email or PIN");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        logIn(login, "olive@example.com", "gate-keeper");
        TMHomeActivity home = (TMHomeActivity) Screens.open(Screens.nextScreen());
        RecyclerView list = home.findViewById(ViewIds.list);
        TestServer.idleUntil(() -> list.getChildCount() > 0, 10_000);
        assertEquals(1, list.getChildCount());
        assertEquals("Spring Gala", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    /** The event's ticket list, opened from the organiser's events, once its sync is done. */
    private static ActivityController<TMTicketsActivity> tickets() throws Exception {
        RecyclerView events = events().findViewById(ViewIds.list);
        events.getChildAt(0).findViewById(R.id.card).performClick();
        ActivityController<TMTicketsActivity> tickets = Robolectric.buildActivity(TMTicketsActivity.class, Screens.nextScreen()).setup();
        RecyclerView list = tickets.get().findViewById(ViewIds.list);
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10_000);
        return tickets;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void ticketsSyncOnlyWhatChangedSinceTheLastMarker() throws Exception {
        ActivityController<TMTicketsActivity> tickets = tickets();
        RecyclerView list = tickets.get().findViewById(ViewIds.list);
        assertEquals(2, list.getChildCount());
        assertEquals("Alan Turing", name(list, 0));
        assertEquals("Grace Hopper", name(list, 1));
        assertToast("2 new tickets loaded");

        set(GALA, "tickets.1.first_name", "\"Alana\"");
        set(GALA, "tickets.1.time", "10");
        tickets.pause().resume();
        TestServer.idleUntil(() -> list.getChildCount() == 2 && name(list, 0).equals("Alana Turing"), 10_000);
        assertEquals("Alana Turing", name(list, 0));
        assertToast("1 new tickets loaded");
    }
}
