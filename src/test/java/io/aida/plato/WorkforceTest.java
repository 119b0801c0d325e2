/*
 * Robolectric tests that drive the Workforce feature (f32) through the app's real screens and
 * check what reaches the server's copy of one organisation. Each test first rewrites parts of that
 * organisation's JSON through set, which records the old value on a stack; reset runs after every
 * test and writes the old values back newest first, then clears TestServer's statics. The helpers
 * log a user in (home), open the feature from the More grid (workforce), find job cards by title
 * (card), and poll the server until a job field holds a value (jobHas). A click that starts a
 * screen is always followed by Screens.nextScreen, whose intent is passed to Screens.open to get
 * the next activity.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.workforce.CustomerJobModalActivity;
import io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity;
import io.aida.plato.activities.workforce.SignatureModalActivity;
import io.aida.plato.activities.workforce.WorkerJobModalActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.stub.PlatoServer;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Workforce (f32): customers request jobs, see and rate them; workers move their jobs through the states; reports. */
@RunWith(RobolectricTestRunner.class)
public class WorkforceTest {
    /**
     * Every set and read in these tests addresses this organisation key; the call-record check
     * passes the same three parts to getRecords separately.
     */
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c";
    /**
     * Stack of {path, previous value} pairs. It is used only through push and pop, so undo runs in
     * reverse order: when a test sets "workforce.f32.jobs" and then
     * "workforce.f32.jobs.0.job_state", the nested value is restored first and the whole array
     * last.
     */
    private final Deque<Object[]> changed = new ArrayDeque<>();

    /**
     * Runs after every test, also after a failing one, so no test sees another's server changes.
     */
    @After
    public void reset() throws Exception {
        // Pops until the stack is empty. Values from a test that pushed nothing are left alone.
        while (!changed.isEmpty()) {
            Object[] old = changed.pop();
            // The stored previous value is written back; a path that held null before the test
            // gets null again.
            TestServer.start().set(ORG, (String) old[0], (JsonElement) old[1]);
        }
        // Runs only after all values have been restored.
        TestServer.clearStatics();
    }

    /** Changes the organisation on the server until the test ends. */
    private void set(String path, String json) throws Exception {
        // TestServer.set returns the value the path held before, and that value is what reset
        // writes back. The text must be JSON: "true" or a number parses to a primitive, "[]" to an
        // empty array.
        changed.push(new Object[]{path, TestServer.start().set(ORG, path, new JsonParser().parse(json))});
    }

    /** A value of the organisation on the server. */
    private static JsonElement read(String path) throws Exception {
        // Reads by swapping in null, which returns the current value, and then writing that value
        // straight back. The path holds null between the two calls.
        JsonElement value = TestServer.start().set(ORG, path, null);
        TestServer.start().set(ORG, path, value);
        return value;
    }

    /**
     * Fresh from the server on each call, so a job that the app has just added shows up. It throws
     * if the path does not hold an array.
     */
    private static JsonArray jobs() throws Exception {
        return read("workforce.f32.jobs").getAsJsonArray();
    }

    /** The Workforce screen, opened from the More grid of the home screen. */
    private static FeatureModalActivity workforce(BottomNavigationActivity home) throws Exception {
        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(4).performClick();
        // Page 4 of the pager is the More page, which matches the fifth bottom-bar item clicked
        // just before.
        Fragment more = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(4);
        // The result is ignored; if the grid never fills within 5 s, the lookups below fail with a
        // null.
        TestServer.idleUntil(() -> more.getView() != null && more.getView().findViewById(R.id.list) != null && ((RecyclerView) more.getView().findViewById(R.id.list)).getChildCount() > 0, 5_000);
        RecyclerView grid = more.getView().findViewById(R.id.list);
        // Position 27 must hold the f32 tile, as the feature_id assertion below checks. The grid
        // is scrolled first because RecyclerView binds holders only near the viewport, and
        // findViewHolderForAdapterPosition returns null for an unbound position.
        grid.scrollToPosition(27);
        TestServer.idleUntil(() -> grid.findViewHolderForAdapterPosition(27) != null, 2_000);
        grid.findViewHolderForAdapterPosition(27).itemView.performClick();
        // The tile's click starts a FeatureModalActivity, so the cast fails if a different tile
        // sits at 27.
        FeatureModalActivity feature = (FeatureModalActivity) Screens.open(Screens.nextScreen());
        assertEquals("f32", feature.getIntent().getStringExtra("feature_id"));
        return feature;
    }

    /**
     * An id missing from the layout gives false rather than an exception. isShown also needs every
     * ancestor to be visible.
     */
    private static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.isShown();
    }

    /** Logs a seeded user in from the app's start and passes the profile step: the home screen. */
    private static BottomNavigationActivity home(String email, String pin) throws Exception {
        // Starts from the login screen and signs in with the given email and PIN.
        Screens.logIn(Screens.runUntil(EmailPinLoginActivity.class), email, pin);
        // The screen after login is a profile editor. Its next_container click passes it without
        // changing anything.
        Activity editor = Screens.open(Screens.nextScreen());
        // The condition is never true, so this just runs the looper for 1 s to let the editor
        // load. The same pattern is used elsewhere as a fixed wait.
        TestServer.idleUntil(() -> false, 1_000);
        editor.findViewById(R.id.next_container).performClick();
        BottomNavigationActivity home = (BottomNavigationActivity) Screens.open(Screens.nextScreen());
        // Gives the home screen 2 s to load before the caller clicks its bottom bar.
        TestServer.idleUntil(() -> false, 2_000);
        return home;
    }

    /** The texts a view shows, its children's too. */
    private static String texts(View view) {
        // EditText and Button are TextViews too, so typed text and button labels count. A hidden
        // view adds nothing, and each shown text ends in "|". For example, a field showing 3 adds
        // "3|", which is what the field test looks for.
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof check sits in the loop condition, so a view that is not a group adds an
        // empty string. Children are walked depth first in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static boolean showsText(Activity screen, String text) {
        // Looks only in the activity's own window; dialogs have windows of their own.
        return texts(screen.getWindow().getDecorView()).contains(text);
    }

    /** The text colour and the background colour of the report cell that shows the text. */
    private static int[] cellColours(View view, String text) {
        // Matches the whole text, not a part of it. The parent's background must be a
        // ColorDrawable or the cast throws. Both colours are ARGB ints.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return new int[] {((TextView) view).getCurrentTextColor(), ((ColorDrawable) ((View) view.getParent()).getBackground()).getColor()};
        }
        // Depth first; the first matching TextView wins, and null means no view shows the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int[] colours = cellColours(((ViewGroup) view).getChildAt(i), text);
            if (colours != null) {
                return colours;
            }
        }
        return null;
    }

    /** The job card of the list whose title is the given text. */
    private static View card(Activity screen, String title) throws Exception {
        // Fails the test if the title is not shown within 5 s.
        assertTrue(TestServer.idleUntil(() -> showsText(screen, title), 5_000));
        // getTouchables lists only views that can take a touch, so the card must be clickable to
        // be found. The title is matched as a part of the card's texts, so "Repair the boiler"
        // would also find "Repair the boiler and the tap".
        for (View view : screen.getWindow().getDecorView().getTouchables()) {
            if (view.getId() == R.id.card && texts(view).contains(title)) {
                return view;
            }
        }
        throw new AssertionError(title + " has no card");
    }

    /**
     * A linear scan of a fresh server copy. It gives null when no job has the id, and every job
     * must have a string id.
     */
    private static JsonObject job(String id) throws Exception {
        for (JsonElement job : jobs()) {
            if (job.getAsJsonObject().get("id").getAsString().equals(id)) {
                return job.getAsJsonObject();
            }
        }
        return null;
    }

    /** Waits until the server's job holds the value at the key ("job_state.title"). */
    private static boolean jobHas(String id, String key, String value) throws Exception {
        // Polls for up to 5 s. The predicate cannot throw checked exceptions, so a server failure
        // is rethrown unchecked.
        return TestServer.idleUntil(() -> {
            try {
                JsonElement found = job(id);
                // The key is split on literal dots (escaped, since split takes a regex), and each
                // part steps one object deeper. For example, "job_state.title" reads
                // job.job_state.title. A missing step gives null, so the poll goes on.
                for (String part : key.split("\\.")) {
                    found = found == null || !found.getAsJsonObject().has(part) ? null : found.getAsJsonObject().get(part);
                }
                // getAsString turns a number or boolean into its text: a float rating of 4 reads
                // "4.0", and a true flag reads "true".
                return found != null && found.getAsString().equals(value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5_000);
    }

    /** Waits for a dialog other than the given one to show. */
    private static Dialog newDialog(Dialog previous) throws Exception {
        // Dialogs are compared by identity. With null, any shown dialog passes; with an earlier
        // dialog, a new dialog object is needed even if it looks the same.
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 5_000));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the positive button of the latest dialog; it throws if that dialog is not an androidx
     * AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aCustomerRequestsAJobAndAnEmptyRequiredFieldIsRefused() throws Exception {
        set("workforce.f32.jobs", "[]");
        // Starts with no jobs so the new job is easy to find.
        FeatureModalActivity workforce = workforce(Screens.home());
        assertTrue(TestServer.idleUntil(() -> shown(workforce, R.id.request_new_job), 5_000));
        workforce.findViewById(R.id.request_new_job).performClick();
        EditAdditionalJobFieldsActivity form = (EditAdditionalJobFieldsActivity) Screens.open(Screens.nextScreen());
        // A fixed wait of 0.5 s that lets the form bind its field rows.
        TestServer.idleUntil(() -> false, 500);
        RecyclerView fields = form.findViewById(R.id.list);
        // The seeded configuration gives the request form exactly two field rows.
        assertEquals(2, fields.getChildCount());

        // Submitting with the description empty must be refused with a toast naming the field.
        form.findViewById(R.id.next_container).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Description"));
        // The count is taken after the refusal, so only the accepted submit can raise it.
        int before = jobs().size();
        ((EditText) fields.getChildAt(0).findViewById(R.id.label_edit)).setText("Fix the kitchen tap");
        form.findViewById(R.id.next_container).performClick();
        // Submitting asks for confirmation before anything is sent.
        confirm();
        assertTrue(TestServer.idleUntil(() -> {
            try {
                return jobs().size() == before + 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5_000));
        // The new job is expected at the end of the array, at the old size as index.
        JsonObject job = jobs().get(before).getAsJsonObject();
        assertEquals("Fix the kitchen tap", job.get("description").getAsString());
        // u1 is the id of the user Screens.home logs in, stored as the job's customer.
        assertEquals("u1", job.get("customer_id").getAsString());
        assertEquals("Requested", job.getAsJsonObject("job_state").get("title").getAsString());
        // After submitting, the app goes to the customer's job screen.
        assertEquals(CustomerJobModalActivity.class.getName(), Screens.nextScreen().getComponent().getClassName());
    }

    @Test
    public void aCustomerSeesTheirJobsAndOpensOne() throws Exception {
        // a newer job first, as the seed holds its jobs: the list shows each job once
        JsonObject gutters = jobs().get(0).getAsJsonObject().deepCopy();
        // The copy gets a new id and title so it counts as a separate job; the deepCopy keeps the
        // seed's job unchanged.
        gutters.addProperty("id", "j9");
        gutters.addProperty("description", "Clean the gutters");
        // Times are in seconds, so the copy is one hour newer than the job it was copied from.
        gutters.addProperty("time", gutters.get("time").getAsLong() + 3600);
        JsonArray newestFirst = new JsonArray();
        newestFirst.add(gutters);
        newestFirst.addAll(jobs());
        set("workforce.f32.jobs", newestFirst.toString());
        FeatureModalActivity workforce = workforce(Screens.home());
        // The card's parent is the job list itself.
        RecyclerView list = (RecyclerView) card(workforce, "Clean the gutters").getParent();
        // Waits up to 2 s for a fourth item, so an adapter that adds a job twice has time to do so
        // before the count is checked.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() > 3, 2_000);
        // Three cards: Clean the gutters, Paint the fence and Repair the boiler, each once.
        assertEquals(3, list.getAdapter().getItemCount());
        card(workforce, "Paint the fence");
        card(workforce, "Repair the boiler").performClick();
        CustomerJobModalActivity screen = (CustomerJobModalActivity) Screens.open(Screens.nextScreen());
        assertTrue(TestServer.idleUntil(() -> showsText(screen, "Repair the boiler") && showsText(screen, "Requested")
                && showsText(screen, "A worker will come soon"), 5_000));
    }

    @Test
    public void aCustomerChangesTheirJobFromItsDetail() throws Exception {
        set("workforce.f32.jobs", jobs().toString());
        card(workforce(Screens.home()), "Repair the boiler").performClick();
        CustomerJobModalActivity screen = (CustomerJobModalActivity) Screens.open(Screens.nextScreen());
        assertTrue(TestServer.idleUntil(() -> shown(screen, R.id.act1), 5_000));
        // For a job that is still requested, the customer's first action is the transition titled
        // "Request a job", which edits the request.
        assertEquals("Request a job", ((TextView) screen.findViewById(R.id.act1)).getText().toString());
        screen.findViewById(R.id.act1).performClick();
        EditAdditionalJobFieldsActivity form = (EditAdditionalJobFieldsActivity) Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> false, 500);
        // The form is filled from the job, so the first row already holds its description.
        EditText description = ((RecyclerView) form.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.label_edit);
        assertEquals("Repair the boiler", description.getText().toString());
        description.setText("Repair the boiler and the tap");
        form.findViewById(R.id.next_container).performClick();
        confirm();
        // j1 is the job titled "Repair the boiler".
        assertTrue(jobHas("j1", "description", "Repair the boiler and the tap"));
    }

    @Test
    public void aCustomerRatesACompletedJob() throws Exception {
        set("workforce.f32.jobs", jobs().toString());
        // "Paint the fence" is the seeded completed job (j2), whose customer action opens the
        // rating screen.
        card(workforce(Screens.home()), "Paint the fence").performClick();
        CustomerJobModalActivity screen = (CustomerJobModalActivity) Screens.open(Screens.nextScreen());
        assertTrue(TestServer.idleUntil(() -> shown(screen, R.id.act1), 5_000));
        screen.findViewById(R.id.act1).performClick();
        Activity rating = Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> shown(rating, R.id.rate), 5_000);
        assertEquals("Rate", ((TextView) rating.findViewById(R.id.rate)).getText().toString());
        ((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.feedback_edit)).setText("Neat work");
        rating.findViewById(R.id.rate).performClick();
        // The rating is stored as a number, so a bar set to 4 reads back as "4.0".
        assertTrue(jobHas("j2", "rating", "4.0"));
        assertEquals("Neat work", job("j2").get("feedback").getAsString());
    }

    @Test
    public void aWorkerSeesTheAssignedJobsOfEachState() throws Exception {
        set("workforce.f32.jobs", jobs().toString());
        // Logs in as the seeded worker instead of the default customer.
        FeatureModalActivity workforce = workforce(home("alan@example.com", "4321"));
        card(workforce, "Repair the boiler");
        // Each tab lists only the jobs in its own state: the completed job is absent from the
        // first tab.
        assertTrue(!showsText(workforce, "Paint the fence"));
        TabLayout tabs = workforce.findViewById(R.id.tabs);
        // There is one tab for each of the three job states, and the completed job is on the last.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        card(workforce, "Paint the fence");
        assertTrue(!showsText(workforce, "Repair the boiler"));
    }

    /** The worker's screen of the seeded job j1, opened from the worker's list of the state (tab) it is in. */
    private WorkerJobModalActivity workerJob(int state) throws Exception {
        // state is a tab index and must match the state j1 is in on the server.
        FeatureModalActivity workforce = workforce(home("alan@example.com", "4321"));
        // Waits for all three tabs, since getTabAt gives null before the tabs are built.
        assertTrue(TestServer.idleUntil(() -> shown(workforce, R.id.tabs) && ((TabLayout) workforce.findViewById(R.id.tabs)).getTabCount() == 3, 5_000));
        ((TabLayout) workforce.findViewById(R.id.tabs)).getTabAt(state).select();
        card(workforce, "Repair the boiler").performClick();
        WorkerJobModalActivity screen = (WorkerJobModalActivity) Screens.open(Screens.nextScreen());
        assertTrue(TestServer.idleUntil(() -> showsText(screen, "Repair the boiler") && shown(screen, R.id.act1), 5_000));
        return screen;
    }

    @Test
    public void aWorkerOpensAJobAndCallsTheCustomer() throws Exception {
        set("workforce.f32.jobs", jobs().toString());
        WorkerJobModalActivity screen = workerJob(0);
        // The worker's screen shows the customer's name.
        assertTrue(showsText(screen, "Ada Lovelace"));
        // The signature part is hidden while the job is in its first state.
        assertTrue(!shown(screen, R.id.signature_container));
        screen.findViewById(R.id.phone_icon).performClick();
        Intent dial = Screens.nextScreen();
        // Calling uses the dial action with a tel: URI, which opens the dialer without placing the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550101", dial.getDataString());
        PlatoServer server = TestServer.start();
        // The call is also logged under the job's call.json with the worker's id, u2.
        assertTrue(TestServer.idleUntil(() -> server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c",
                "/feature_selections/f32/jobs/j1/call.json").toString().contains("u2"), 5_000));
        screen.findViewById(R.id.email_icon).performClick();
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser intent does.
        Intent email = Screens.nextScreen().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("ada@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aWorkerFillsTheFieldsOfAStateMove() throws Exception {
        set("workforce.f32.jobs", jobs().toString());
        // Index 1 of job_states is the state "In progress", as the later assertions show.
        JsonObject inProgress = read("workforce.f32.configuration").getAsJsonObject().getAsJsonArray("job_states").get(1).getAsJsonObject();
        set("workforce.f32.jobs.0.job_state", inProgress.toString());
        set("workforce.f32.configuration.additional_job_fields", "[{\"id\":\"af1\",\"name\":\"Hours worked\",\"data_type\":0,\"mandatory\":true,"
                + "\"job_transitions\":[" + inProgress.getAsJsonArray("job_transitions").get(1) + "],\"job_states\":[{\"id\":\"js3\"}]}]");
        // Tab 1 lists the jobs that are in progress.
        WorkerJobModalActivity worker = workerJob(1);
        assertEquals("Complete", ((TextView) worker.findViewById(R.id.act1)).getText().toString());
        worker.findViewById(R.id.act1).performClick();
        EditAdditionalJobFieldsActivity form = (EditAdditionalJobFieldsActivity) Screens.open(Screens.nextScreen());
        assertTrue(TestServer.idleUntil(() -> showsText(form, "Hours worked"), 5_000));
        ((EditText) ((RecyclerView) form.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.label_edit)).setText("3");
        form.findViewById(R.id.next_container).performClick();
        confirm();
        assertTrue(jobHas("j1", "job_state.title", "Completed"));
        // Field values are stored under additional_fields, keyed by the field's id.
        assertEquals("3", job("j1").getAsJsonObject("additional_fields").get("af1").getAsString());
        // After the move, the next screen shows the job with its new state and the field value;
        // "3|" needs a shown text that ends in 3.
        Activity moved = Screens.open(Screens.nextScreen());
        assertTrue(TestServer.idleUntil(() -> showsText(moved, "Completed") && showsText(moved, "Hours worked") && showsText(moved, "3|"), 5_000));
    }

    @Test
    public void aWorkerMovesAJobThroughItsStates() throws Exception {
        set("workforce.f32.jobs", jobs().toString());
        WorkerJobModalActivity screen = workerJob(0);
        // From the first state the worker's action is "Start", and after confirming it the same
        // button reads "Complete".
        assertEquals("Start", ((TextView) screen.findViewById(R.id.act1)).getText().toString());
        screen.findViewById(R.id.act1).performClick();
        confirm();
        assertTrue(jobHas("j1", "job_state.title", "In progress"));
        // The open screen refreshes by itself; it is not reopened.
        assertTrue(TestServer.idleUntil(() -> showsText(screen, "In progress") && showsText(screen, "Complete"), 5_000));
        screen.findViewById(R.id.act1).performClick();
        confirm();
        assertTrue(jobHas("j1", "job_state.title", "Completed"));
        // Completing a job also sets customer_complete.
        assertEquals("true", job("j1").get("customer_complete").getAsString());
    }

    @Test
    public void aWorkerAddsANoteToAJob() throws Exception {
        set("workforce.f32.jobs", jobs().toString());
        WorkerJobModalActivity screen = workerJob(0);
        // The notes card opens a notes screen of its own.
        screen.findViewById(R.id.notes_card).performClick();
        Activity notes = Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> shown(notes, R.id.submit), 5_000);
        ((EditText) notes.findViewById(R.id.notes)).setText("Needs a new valve");
        notes.findViewById(R.id.submit).performClick();
        assertTrue(jobHas("j1", "notes", "Needs a new valve"));
        // A successful submit closes the notes screen.
        assertTrue(TestServer.idleUntil(notes::isFinishing, 5_000));
    }

    @Test
    public void theCustomerSignsForAJob() throws Exception {
        set("workforce.f32.jobs", jobs().toString());
        set("workforce.f32.jobs.0.job_state", read("workforce.f32.configuration").getAsJsonObject().getAsJsonArray("job_states").get(1).toString());
        WorkerJobModalActivity worker = workerJob(1);
        assertTrue(TestServer.idleUntil(() -> shown(worker, R.id.signature_card), 5_000));
        worker.findViewById(R.id.signature_card).performClick();
        Intent intent = Screens.nextScreen();
        assertEquals(SignatureModalActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Screens.open(intent);
        TestServer.idleUntil(() -> shown(screen, R.id.submit), 5_000);
        screen.findViewById(R.id.submit).performClick();
        // Submitting an empty pad is refused with a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("✖"));
        // The drawing pad is the first child of the signature container.
        View pad = ((ViewGroup) screen.findViewById(R.id.signature_container)).getChildAt(0);
        // A press at (10,10), a move to (40,30) and a release at (60,20), 10 ms apart, draw one
        // stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 20, 0));
        screen.findViewById(R.id.submit).performClick();
        // The stored URL is compared literally, including its {base} part.
        assertTrue(jobHas("j1", "customer_signature_url", "{base}/files/signatures/j1.png"));
        // Signing does not change the job's state.
        assertTrue(jobHas("j1", "job_state.title", "In progress"));
    }

    @Test
    public void aManagerSeesTheReportOfTheDaysJobs() throws Exception {
        set("workforce.f32.jobs", jobs().toString());
        set("workforce.f32.jobs.0.time", String.valueOf(System.currentTimeMillis() / 1000));
        set("workforce.f32.jobs.1.time", String.valueOf(System.currentTimeMillis() / 1000 - 86_400));
        set("users.0.groups", "[{\"id\":\"g-managers\",\"name\":\"Managers\"}]");
        FeatureModalActivity workforce = workforce(Screens.home());
        assertTrue(TestServer.idleUntil(() -> shown(workforce, R.id.show_reports_btn), 5_000));
        workforce.findViewById(R.id.show_reports_btn).performClick();
        Activity report = Screens.open(Screens.nextScreen());
        assertTrue(TestServer.idleUntil(() -> showsText(report, "JOB-1") && showsText(report, "Requested"), 5_000));
        // Only today's jobs are listed, and an empty value must not show as the text "null".
        assertTrue(!showsText(report, "JOB-2") && !showsText(report, "null"));
        int[] colours = cellColours(report.getWindow().getDecorView(), "JOB-1");
        // The job code's text colour must differ from its cell's background.
        assertNotEquals(colours[0], colours[1]);
        // Despite its id, the prev_month button steps back one day: the previous day shows JOB-2
        // and not JOB-1.
        report.findViewById(R.id.prev_month).performClick();
        assertTrue(TestServer.idleUntil(() -> showsText(report, "JOB-2") && !showsText(report, "JOB-1"), 5_000));
        // a day with no jobs: an empty table, and the report goes on
        report.findViewById(R.id.prev_month).performClick();
        // Two days back has no jobs; the table is still drawn, with no job rows.
        assertTrue(TestServer.idleUntil(() -> ((ViewGroup) report.findViewById(R.id.table_view_container)).getChildCount() > 0, 5_000));
        assertTrue(!showsText(report, "JOB-"));
        // next_month steps forward one day, back to JOB-2's day.
        report.findViewById(R.id.next_month).performClick();
        assertTrue(TestServer.idleUntil(() -> showsText(report, "JOB-2"), 5_000));
    }

    @Test
    public void aCustomerPicksTheStoreOfAJobByItsCode() throws Exception {
        set("workforce.f32.jobs", jobs().toString());
        set("workforce.f32.configuration.job_states.0.job_transitions.0.select_workforce_store", "true");
        FeatureModalActivity workforce = workforce(Screens.home());
        assertTrue(TestServer.idleUntil(() -> shown(workforce, R.id.request_new_job), 5_000));
        workforce.findViewById(R.id.request_new_job).performClick();
        EditAdditionalJobFieldsActivity form = (EditAdditionalJobFieldsActivity) Screens.open(Screens.nextScreen());
        assertTrue(TestServer.idleUntil(() -> shown(form, R.id.workforce_store_code), 5_000));
        // The field rows stay hidden until a store is picked.
        assertTrue(!shown(form, R.id.list));

        ((EditText) form.findViewById(R.id.workforce_store_code)).setText("ST-999");
        form.findViewById(R.id.workforce_store_search).performClick();
        // An unknown code brings up a dialog; with null, any shown dialog passes.
        Dialog notFound = newDialog(null);
        confirm();
        // Dismissing that dialog leaves the fields hidden.
        assertTrue(!shown(form, R.id.list));
        ((EditText) form.findViewById(R.id.workforce_store_code)).setText("st-100");
        form.findViewById(R.id.workforce_store_search).performClick();
        // The lower-case code is expected to find the store whose id is st1, checked at the end,
        // through a dialog other than the error dialog.
        newDialog(notFound);
        confirm();
        // A fixed 0.3 s wait for the field rows to appear.
        TestServer.idleUntil(() -> false, 300);
        assertTrue(shown(form, R.id.list));
        ((EditText) ((RecyclerView) form.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.label_edit)).setText("Restock the shelves");
        form.findViewById(R.id.next_container).performClick();
        confirm();
        // The new job, given id j3, records the picked store's id.
        assertTrue(jobHas("j3", "workforce_store_id", "st1"));
    }

    @Test
    public void aManagerChoosesOneOfTheReports() throws Exception {
        set("workforce.f32.jobs", jobs().toString());
        set("workforce.f32.jobs.1.time", String.valueOf(System.currentTimeMillis() / 1000));
        set("users.0.groups", "[{\"id\":\"g-managers\",\"name\":\"Managers\"}]");
        set("workforce.f32.configuration.job_reports", "[{\"id\":\"jr1\",\"title_template\":\"Jobs of the day\",\"from_group_id\":\"g-managers\",\"to_group_id\":\"g-managers\"},"
                + "{\"id\":\"jr2\",\"title_template\":\"Ratings of the day\",\"from_group_id\":\"g-managers\",\"to_group_id\":\"g-managers\"}]");
        FeatureModalActivity workforce = workforce(Screens.home());
        assertTrue(TestServer.idleUntil(() -> shown(workforce, R.id.show_reports_btn), 5_000));
        workforce.findViewById(R.id.show_reports_btn).performClick();
        Activity reports = Screens.open(Screens.nextScreen());
        assertTrue(TestServer.idleUntil(() -> showsText(reports, "Jobs of the day") && showsText(reports, "Ratings of the day"), 5_000));
        RecyclerView list = reports.findViewById(R.id.list);
        // The second row is the second report; the intent carries it as text in its job_report
        // extra.
        list.getChildAt(1).performClick();
        Intent chosen = Screens.nextScreen();
        assertTrue(chosen.getStringExtra("job_report").contains("jr2"));
        Activity report = Screens.open(chosen);
        // The chosen report lists today's job, JOB-2, with its state.
        assertTrue(TestServer.idleUntil(() -> showsText(report, "JOB-2") && showsText(report, "Completed"), 5_000));
    }

    @Test
    public void aPhotoFieldOfAJobRequestUploadsThePictureToS3() throws Exception {
        set("workforce.f32.jobs", "[]");
        set("workforce.f32.configuration.additional_job_fields", "[{\"id\":\"af1\",\"name\":\"Photo of the tap\",\"data_type\":10,"
                + "\"job_transitions\":[{\"id\":\"jt1\",\"title\":\"Request a job\",\"from_state_id\":\"js1\",\"to_state_id\":\"js1\",\"visible_to_customer\":true}],"
                + "\"job_states\":[{\"id\":\"js1\"}]}]");
        // With the permission already granted, the click can start the camera without asking.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Registers EngagementTest.MediaScanner as the provider for the MediaStore authority
        // before the form opens.
        org.robolectric.Robolectric.setupContentProvider(EngagementTest.MediaScanner.class, android.provider.MediaStore.AUTHORITY);
        FeatureModalActivity workforce = workforce(Screens.home());
        assertTrue(TestServer.idleUntil(() -> shown(workforce, R.id.request_new_job), 5_000));
        workforce.findViewById(R.id.request_new_job).performClick();
        EditAdditionalJobFieldsActivity form = (EditAdditionalJobFieldsActivity) Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> false, 500);
        RecyclerView fields = form.findViewById(R.id.list);
        // Row 2 is the added photo field, after the two seeded rows.
        TextView photo = fields.getChildAt(2).findViewById(R.id.label_edit);
        photo.performClick();
        // The click started the camera for a result; its EXTRA_OUTPUT Uri is the file the picture
        // goes to.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = org.robolectric.Shadows.shadowOf(form).getNextStartedActivityForResult();
        java.io.File picture = new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // The test writes a 40 by 30 PNG into that file itself, just as the camera would.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.RGB_565).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // These bytes are compared with the uploaded object at the end.
        byte[] taken = java.nio.file.Files.readAllBytes(picture.toPath());
        // Returns RESULT_OK with an empty data intent, so the form must take the picture from the
        // EXTRA_OUTPUT file.
        org.robolectric.Shadows.shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The field shows the picture's file name once the upload is done; the upload is given up
        // to 10 s.
        assertTrue(TestServer.idleUntil(() -> ((TextView) fields.getChildAt(2).findViewById(R.id.label_edit)).getText().toString().endsWith(picture.getName()), 10_000));

        ((EditText) fields.getChildAt(0).findViewById(R.id.label_edit)).setText("Fix the kitchen tap");
        form.findViewById(R.id.next_container).performClick();
        confirm();
        assertTrue(TestServer.idleUntil(() -> {
            try {
                return jobs().size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5_000));
        // The field's stored value is the uploaded picture's URL.
        String url = jobs().get(0).getAsJsonObject().getAsJsonObject("additional_fields").get("af1").getAsString();
        // The URL has one free segment after documents, then the customer id u1 and digits joined
        // to the file name. Cutting "https:/" leaves "/plato-uploads/…", so appending it to the
        // server's base URL makes the bucket the first path segment, and the object there must
        // hold exactly the bytes written.
        assertTrue(url, url.matches("https://plato-uploads/users/documents/[^/]+/u1/\\d+_" + picture.getName()));
        // the object S3 holds (its bucket and key, on the stand-in's port)
        org.junit.Assert.assertArrayEquals(taken, new java.net.URL(TestServer.start().getBaseUrl() + url.substring("https:/".length())).openStream().readAllBytes());
    }
}
