/*
 * Drives the ticket-master screens end to end against the test server: an organiser signs in,
 * opens the event's ticket list, syncs it, scans codes and checks a guest in, creates and edits a
 * ticket, and uses settings, location choice and analytics. Tests change server data only through
 * set and keep, which push the value they replace onto a stack. reset pops that stack after each
 * test and writes every value back, so the next test starts from the seeded data. The helpers
 * build on one another: events() signs in, tickets() opens the first event, and the scanner
 * helpers reach BarcodeView's private callback by reflection to feed it codes without a camera.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.gson.JsonParser;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.ticket_master.TMAnalyticsActivity;
import io.aida.plato.activities.ticket_master.TMCreateTicketActivity;
import io.aida.plato.activities.ticket_master.TMEditTicketActivity;
import io.aida.plato.activities.ticket_master.TMHomeActivity;
import io.aida.plato.activities.ticket_master.TMLoginActivity;
import io.aida.plato.activities.ticket_master.TMOrganiserScanActivity;
import io.aida.plato.activities.ticket_master.TMSelectLocationActivity;
import io.aida.plato.activities.ticket_master.TMSettingsActivity;
import io.aida.plato.activities.ticket_master.TMTicketActivity;
import io.aida.plato.activities.ticket_master.TMTicketsActivity;
import io.aida.plato.stub.PlatoServer;

import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The ticket-master app, which the organisation TM_ORGANISATION_ID gets: its organiser signs in and checks guests in. */
@RunWith(RobolectricTestRunner.class)
public class TicketMasterTest {
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c";
    /**
     * Path of the one event the organiser sees; its tickets, ticket_logs and locations are edited
     * under this key.
     */
    private static final String GALA = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/TM_EVENT_1";
    /**
     * Stack of {organisation, path, replaced value}. It is last-in-first-out, so if a path is set
     * twice in one test, the second change is undone first and the first change's saved value, the
     * original, is written last.
     */
    private final Deque<Object[]> changed = new ArrayDeque<>();

    /** The app's organisation becomes the ticket-master one; it lets the start go on without an attendee (an organiser has none). */
    @Before
    public void ticketMasterOrganisation() throws Exception {
        set(ORG, "app.id", "\"TM_ORGANISATION_ID\"");
        set(ORG, "app.app_config.can_skip_login", "true");
    }

    /**
     * Runs after each test, even a failing one, so changes made before an assertion failed are
     * still undone.
     */
    @After
    public void reset() throws Exception {
        // Pops in reverse order of the changes; the value set hands back here is the test's own
        // value and is not needed.
        while (!changed.isEmpty()) {
            Object[] old = changed.pop();
            // The casts match the element order pushed by set and keep: organisation, path, old
            // value.
            TestServer.start().set((String) old[0], (String) old[1], (JsonElement) old[2]);
        }
        // Statics are cleared only after the server data is put back.
        TestServer.clearStatics();
    }

    /** Changes an organisation on the server until the test ends. */
    private void set(String organisation, String path, String json) throws Exception {
        // set returns the element it replaced, and that is what is saved for reset. Gson's
        // JsonParser reads leniently, so text such as the settings test's unquoted keys and
        // single-quoted strings is accepted.
        changed.push(new Object[]{organisation, path, TestServer.start().set(organisation, path, new JsonParser().parse(json))});
    }

    /** Keeps an organisation's value on the server as it is now, to be put back when the test ends. */
    private void keep(String organisation, String path) throws Exception {
        // Writing null is the only way shown to read the current value, because set returns what
        // it replaced; the path is briefly empty until the next line.
        JsonElement old = TestServer.start().set(organisation, path, null);
        // The server gets a deep copy and the saved element stays apart from it, so any change
        // made during the test to the stored value cannot alter what reset writes back.
        TestServer.start().set(organisation, path, old.deepCopy());
        changed.push(new Object[]{organisation, path, old});
    }

    /** The latest toast says the message (after the mark Toasty puts before it). */
    private static void assertToast(String message) {
        // Uses endsWith so the prefix before the message does not matter; the actual text is the
        // failure message, to show what was toasted instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(message));
    }

    /**
     * Only fills in the fields and taps; it does not wait, so each caller waits for the server's
     * answer itself.
     */
    private static void logIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(ViewIds.email)).setText(email);
        ((EditText) login.findViewById(ViewIds.password)).setText(password);
        login.findViewById(ViewIds.login).performClick();
    }

    /** The organiser's events, after signing in from the app's start. */
    private static TMHomeActivity events() throws Exception {
        // The credentials must match the seeded organiser; runUntil moves through the app's start
        // screens until the login screen is reached, which the can_skip_login setting from @Before
        // allows.
        logIn(Screens.runUntil(TMLoginActivity.class), "olive@example.com", "gate-keeper");
        // The successful login has started the home screen; nextScreen takes that intent and open
        // brings it up.
        TMHomeActivity home = (TMHomeActivity) Screens.open(Screens.nextScreen());
        RecyclerView list = home.findViewById(ViewIds.list);
        // The events arrive from the server asynchronously, so this waits up to 10 s for the first
        // row before handing the screen back.
        TestServer.idleUntil(() -> list.getChildCount() > 0, 10_000);
        return home;
    }

    @Test
    public void organiserSignsInAndSeesTheirEvents() throws Exception {
        // Both logins below use this one screen, to show that a failed attempt leaves it usable.
        TMLoginActivity login = Screens.runUntil(TMLoginActivity.class);
        logIn(login, "olive@example.com", "wrong");
        // Waits for any toast to appear, then checks its text.
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null, 10_000);
        assertToast("Wrong email or PIN");
        // A wrong PIN must not start another screen: the queue of started activities is empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // The same screen, now with the right PIN, signs in and goes on to the home screen.
        logIn(login, "olive@example.com", "gate-keeper");
        TMHomeActivity home = (TMHomeActivity) Screens.open(Screens.nextScreen());
        RecyclerView list = home.findViewById(ViewIds.list);
        TestServer.idleUntil(() -> list.getChildCount() > 0, 10_000);
        // Exactly one event belongs to this organiser in the seeded data.
        assertEquals(1, list.getChildCount());
        assertEquals("Spring Gala", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    /** The event's ticket list, opened from the organiser's events, once its sync is done. */
    private static ActivityController<TMTicketsActivity> tickets() throws Exception {
        // events() has already waited for the event rows, so row 0 exists to be tapped.
        RecyclerView events = events().findViewById(ViewIds.list);
        events.getChildAt(0).findViewById(R.id.card).performClick();
        // setup() runs create, start and resume. The controller is returned rather than the
        // activity so that tests can pause and resume it, which starts a new sync.
        ActivityController<TMTicketsActivity> tickets = Robolectric.buildActivity(TMTicketsActivity.class, Screens.nextScreen()).setup();
        RecyclerView list = tickets.get().findViewById(ViewIds.list);
        // The adapter is checked as well as the row count, so the wait ends only once the list is
        // filled from the sync.
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10_000);
        return tickets;
    }

    /**
     * Reads the name of a child by its layout index among the rows currently shown.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void ticketsSyncOnlyWhatChangedSinceTheLastMarker() throws Exception {
        // The first sync has no marker yet, so it loads both seeded tickets and the toast counts
        // 2.
        ActivityController<TMTicketsActivity> tickets = tickets();
        RecyclerView list = tickets.get().findViewById(ViewIds.list);
        assertEquals(2, list.getChildCount());
        assertEquals("Alan Turing", name(list, 0));
        assertEquals("Grace Hopper", name(list, 1));
        assertToast("2 new tickets loaded");

        set(GALA, "tickets.1.first_name", "\"Alana\"");
        set(GALA, "tickets.1.time", "10");
        // Pause then resume re-runs the screen's sync.
        tickets.pause().resume();
        // The row count must stay 2: the changed ticket replaces its old row instead of being
        // added as a third.
        TestServer.idleUntil(() -> list.getChildCount() == 2 && name(list, 0).equals("Alana Turing"), 10_000);
        assertEquals("Alana Turing", name(list, 0));
        // The toast now counts 1, the one ticket newer than the marker, not the 2 already loaded.
        assertToast("1 new tickets loaded");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The scanner's decode callback, once the scanner has loaded the event's tickets and check-ins. */
    private static BarcodeCallback decoder(TMOrganiserScanActivity scanner) throws Exception {
        // callback is a private field of BarcodeView, so it is read by reflection.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(ViewIds.barcode_scanner)).getBarcodeView();
        // The field stays null until the scanner starts decoding, so a non-null value shows the
        // scanner is ready.
        TestServer.idleUntil(() -> {
            try {
                return callback.get(view) != null;
            } catch (IllegalAccessException e) {
                // setAccessible(true) was called above, but the checked exception still has to be
                // handled inside the lambda, so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }, 10_000);
        return (BarcodeCallback) callback.get(view);
    }

    /** Back on the scanner: it syncs and reloads the check-ins, then decodes again. */
    private static void resume(ActivityController<TMOrganiserScanActivity> scanner) throws Exception {
        // The old callback is cleared first. Otherwise decoder() would return it at once, before
        // the resumed scanner has reloaded the check-ins and set a new one.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        callback.set(((DecoratedBarcodeView) scanner.get().findViewById(ViewIds.barcode_scanner)).getBarcodeView(), null);
        // Pause then resume makes the scanner sync and reload, as a return to the screen does.
        scanner.pause().resume();
    }

    /** Hands a code to the scanner as the camera's decoder does. */
    private static void scan(TMOrganiserScanActivity scanner, String code) throws Exception {
        // The result carries only the text and the QR format; raw bytes, result points and the
        // source image are null, and the scanner reads only the text.
        decoder(scanner).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }

    @Test
    public void aScannedGuestIsCheckedInOnceAndTheirNextScanShowsIt() throws Exception {
        // Saves the event's check-in log, because the check-in below adds to it.
        keep(GALA, "ticket_logs");
        PlatoServer server = TestServer.start();
        // The camera permission is granted up front so the scanner opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric's media player needs media info for any source it prepares; this provider
        // returns default info for every source, so the scan sound does not fail.
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo());
        tickets().get().findViewById(ViewIds.scan).performClick();
        ActivityController<TMOrganiserScanActivity> scanner = Robolectric.buildActivity(TMOrganiserScanActivity.class, Screens.nextScreen()).setup();
        // A code that matches no ticket leaves the scanner on screen with a toast.
        scan(scanner.get(), "NOT-A-TICKET");
        assertToast("Ticket not found");

        // This code belongs to a seeded ticket whose check-in count starts at 0.
        scan(scanner.get(), "GALA-001");
        TMTicketActivity ticket = (TMTicketActivity) Screens.open(Screens.nextScreen());
        assertEquals("Grace Hopper", text(ticket, ViewIds.name));
        assertEquals("0", text(ticket, ViewIds.checked_in_count));
        assertEquals("Check in", text(ticket, ViewIds.check_in));
        // The check-in button opens the counters. Two adults plus one kid are then submitted, 2 +
        // 1 = 3 guests.
        ticket.findViewById(ViewIds.check_in).performClick();
        ticket.findViewById(ViewIds.plus_adults).performClick();
        ticket.findViewById(ViewIds.plus_adults).performClick();
        ticket.findViewById(ViewIds.plus_kids).performClick();
        ticket.findViewById(ViewIds.do_checkin).performClick();
        assertToast("Checked in successfully");

        // Going back to the scanner syncs the new check-in to the server.
        resume(scanner);
        // Waits until the sync has stored the log, before scanning again.
        TestServer.idleUntil(() -> server.getTicketLogs(GALA).size() > 0, 10_000);
        scan(scanner.get(), "GALA-001");
        TMTicketActivity again = (TMTicketActivity) Screens.open(Screens.nextScreen());
        // 3 is the 2 adults plus the 1 kid checked in above. That reaches the ticket's maximum, so
        // the button is hidden and the message is shown.
        assertEquals("3", text(again, ViewIds.checked_in_count));
        assertEquals("The Guest has checked in the maximum number of guests possible", text(again, ViewIds.message));
        assertEquals(View.GONE, again.findViewById(ViewIds.check_in).getVisibility());
        // There is still one log entry: opening the ticket again added none. The entry holds the 2
        // adults.
        assertEquals(1, server.getTicketLogs(GALA).size());
        assertEquals(2, server.getTicketLogs(GALA).get(0).getAsJsonObject().get("adults").getAsInt());
    }

    /** A form's fields once laid out (FormAdapter: the field's input is its label_edit). */
    private static RecyclerView form(Activity screen, int fields) throws Exception {
        // Waits for the exact number of fields, since the form lays them out after its data loads.
        RecyclerView form = screen.findViewById(ViewIds.list);
        TestServer.idleUntil(() -> form.getChildCount() == fields, 10_000);
        return form;
    }

    /**
     * Types into the label_edit input of the field shown at that position.
     */
    private static void type(RecyclerView form, int position, String text) {
        ((EditText) form.getChildAt(position).findViewById(R.id.label_edit)).setText(text);
    }

    @Test
    public void anOrganiserCreatesATicketAndEditsIt() throws Exception {
        // Saves the event's tickets, because a new one is created below.
        keep(GALA, "tickets");
        ActivityController<TMTicketsActivity> tickets = tickets();
        tickets.get().findViewById(ViewIds.new_attendee).performClick();
        TMCreateTicketActivity create = (TMCreateTicketActivity) Screens.open(Screens.nextScreen());
        // The create form has four fields: the ticket type first, then first name, last name and
        // email.
        RecyclerView form = form(create, 4);
        // Tapping the type field opens a choice dialog. Item 1 is picked and confirmed, and it
        // shows up below as the ticket type VIP.
        form.getChildAt(0).findViewById(R.id.label_edit).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(1);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this simply lets the app run for 500 ms while the form
        // rebinds after the type choice.
        TestServer.idleUntil(() -> false, 500);
        type(form, 1, "Katherine");
        type(form, 2, "Johnson");
        type(form, 3, "katherine@example.com");
        create.findViewById(R.id.save).performClick();


        // Saving opens the new ticket's screen; the success toast comes with it.
        TMTicketActivity ticket = (TMTicketActivity) Screens.open(Screens.nextScreen());
        assertToast("Created successfully");
        assertEquals("Katherine Johnson", text(ticket, ViewIds.name));
        assertEquals("VIP", text(ticket, ViewIds.ticket_type));

        ticket.findViewById(ViewIds.edit).performClick();
        // The intent is kept so the edit screen's result can be delivered against it below.
        Intent editing = Screens.nextScreen();
        TMEditTicketActivity edit = (TMEditTicketActivity) Screens.open(editing);
        // The edit form shows three fields, without the ticket type; the first is the first name.
        RecyclerView fields = form(edit, 3);
        assertEquals("Katherine", ((EditText) fields.getChildAt(0).findViewById(R.id.label_edit)).getText().toString());
        type(fields, 0, "Kate");
        edit.findViewById(ViewIds.save).performClick();
        // The edit screen finishes once the server has saved the change.
        TestServer.idleUntil(edit::isFinishing, 10_000);
        // Robolectric does not pass a result back by itself, so the edit screen's result code and
        // intent are handed to the ticket screen, which then shows the new name.
        shadowOf(ticket).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Kate Johnson", text(ticket, ViewIds.name));

        // Resuming the list syncs again. The new ticket is the third row, after the two seeded
        // ones.
        tickets.pause().resume();
        RecyclerView list = tickets.get().findViewById(ViewIds.list);
        TestServer.idleUntil(() -> list.getChildCount() == 3, 10_000);
        assertEquals("Kate Johnson", name(list, 2));
    }

    @Test
    public void settingsReloadTheEventPickTheLocationAndCountItsCheckIns() throws Exception {
        set(GALA, "ticket_logs", "[{ticket_id: 't2', location_id: 'loc1', author_id: 'a1', device_id: 'door-2', adults: 1, kids: 1, marker: 5}]");
        TMTicketsActivity tickets = tickets().get();
        tickets.findViewById(ViewIds.settings).performClick();
        ActivityController<TMSettingsActivity> screen = Robolectric.buildActivity(TMSettingsActivity.class, Screens.nextScreen()).setup();
        TMSettingsActivity settings = screen.get();
        // No location is chosen yet, so the settings show None.
        assertEquals("None", text(settings, ViewIds.location_selection));
        assertEquals("Analytics", text(settings, ViewIds.analytics));

        settings.findViewById(ViewIds.location_card).performClick();
        TMSelectLocationActivity locations = (TMSelectLocationActivity) Screens.open(Screens.nextScreen());
        RecyclerView places = locations.findViewById(ViewIds.list);
        // The picker shows two rows. Server location 0 is the one at row 1, here and in the
        // analytics list.
        TestServer.idleUntil(() -> places.getChildCount() == 2, 10_000);
        assertEquals("Main entrance", ((TextView) places.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // The title's text colour must differ from the card's background colour, or the title
        // could not be read on it.
        assertNotEquals(((ColorDrawable) places.getChildAt(1).findViewById(R.id.card).getBackground()).getColor(), ((TextView) places.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());
        // Choosing a location closes the picker at once. Settings show the choice only after a
        // pause and resume re-reads it.
        places.getChildAt(1).findViewById(R.id.card).performClick();
        assertTrue(locations.isFinishing());
        screen.pause().resume();
        assertEquals("Main entrance", text(settings, ViewIds.location_selection));

        set(GALA, "app.locations.0.title", "'North gate'");
        settings.findViewById(ViewIds.reload_configuration_card).performClick();
        // String.valueOf turns a missing toast into "null" text, so the check cannot fail on null
        // while nothing has been toasted yet.
        TestServer.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("Loaded successfully"), 10_000);
        assertToast("Loaded successfully");

        settings.findViewById(ViewIds.analytics_card).performClick();
        TMAnalyticsActivity analytics = (TMAnalyticsActivity) Screens.open(Screens.nextScreen());
        RecyclerView counts = analytics.findViewById(ViewIds.list);
        TestServer.idleUntil(() -> counts.getChildCount() == 2, 10_000);
        // Row 1 is the renamed location, which holds the seeded check-in.
        View gate = counts.getChildAt(1);
        assertEquals("North gate", ((TextView) gate.findViewById(R.id.title)).getText().toString());
        assertEquals("Adults: 1", ((TextView) gate.findViewById(R.id.adults_status)).getText().toString());
        assertEquals("Kids: 1", ((TextView) gate.findViewById(R.id.kids_status)).getText().toString());
        // The check-in came from the server, so none is waiting to be synced and the count is 0.
        assertEquals("Not synced: 0", ((TextView) gate.findViewById(R.id.status)).getText().toString());
        assertNotEquals(((ColorDrawable) gate.findViewById(R.id.card).getBackground()).getColor(), ((TextView) gate.findViewById(R.id.title)).getCurrentTextColor());
    }
}
