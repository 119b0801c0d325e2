/*
 * Robolectric tests that drive the agenda tab and the event calendar screen by screen against
 * TestServer, then check both what the views show and what the server stored. The helpers build on
 * each other: firstDay and calendar open lists, session and event tap a row and open the screen
 * that tap started through Screens, and all lays a list out tall so every row becomes a child
 * before texts reads them. Waits go through TestServer.idleUntil, often with a condition that is
 * never true, so only its time limit ends the wait. reset runs after each test to undo stored
 * questions and RSVPs.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

import io.aida.plato.activities.agenda.SendSessionReminder;
import io.aida.plato.activities.agenda.SessionNotesModalActivity;
import io.aida.plato.activities.agenda.SessionQuestionCommentsModalActivity;
import io.aida.plato.activities.agenda.SessionQuestionsModalActivity;
import io.aida.plato.activities.blog.LocationModalActivity;
import io.aida.plato.activities.event_calendars.EventNotesModalActivity;
import io.aida.plato.activities.event_calendars.EventQuestionsModalActivity;
import io.aida.plato.activities.event_calendars.EventRsvpsModalActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** The agenda (tab 0) and the event calendar (f7, in the More grid): browse, open, RSVP, rate, ask, vote, comment, note. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
    /**
     * The organisation's three level ids joined by slashes; this is the key TestServer.set takes
     * in reset.
     */
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c";
    /**
     * The same three ids as a URL path prefix; server appends a feature path to it, and lastRecord
     * keeps only its part from /feature_selections on.
     */
    private static final String FS = "/platforms/DEFAULT_LEVEL_ID_1/domains/DEFAULT_LEVEL_ID_2/organisations/332f0498-2426-4dfd-98b3-c5f440c8d67c/feature_selections/";

    @After
    public void reset() throws Exception {
        // Puts null under the organisation's questions and event_rsvps and clears TestServer's
        // statics, so that what one test posts does not show in the next.
        TestServer.start().set(ORG, "questions", null);
        TestServer.start().set(ORG, "event_rsvps", null);
        TestServer.clearStatics();
    }

    /** What the server answers to a GET of a path under the organisation's feature selections. */
    private static JsonElement server(String path) throws Exception {
        // Opens an HTTP GET on the server's base URL plus FS and the path, reads the body as UTF-8
        // and parses it as one JSON value; try-with-resources closes the stream.
        try (InputStreamReader in = new InputStreamReader(new URL(TestServer.start().getBaseUrl() + FS + path).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        }
    }

    private static JsonObject lastRecord(String path) throws Exception {
        // The path passed is FS cut from "/feature_selections" on, so "f1/sessions/s2/rsvps.json"
        // becomes "/feature_selections/f1/sessions/s2/rsvps.json", looked up under the three level
        // ids.
        JsonArray records = TestServer.start().getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", FS.substring(FS.indexOf("/feature_selections")) + path);
        // The newest record is the last one in the array; the result is null when the server
        // recorded nothing at that path.
        return records.size() == 0 ? null : records.get(records.size() - 1).getAsJsonObject();
    }

    /** The list laid out tall enough for all its items (the test screen shows only the first card or so). */
    private static RecyclerView all(RecyclerView list) {
        // Both specs are EXACTLY, so the list is forced to 1080 by 20,000 pixels and creates a
        // child for each item that fits in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20_000);
        return list;
    }

    private static List<String> texts(RecyclerView list, int id) {
        // Lays the list out first, so the child count covers every item that fits in all's height
        // rather than only the visible screen.
        all(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child must hold a TextView with the id, or the cast or getText throws.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View content(Activity screen) throws Exception {
        // Gives the newly opened screen time to attach its fragment and load before its view is
        // looked up.
        TestServer.idleUntil(() -> false, 1_500);
        // The screen must be an AppCompatActivity with a fragment in fragment_container; the
        // result is that fragment's root view.
        return ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static Fragment page(BottomNavigationActivity home, int index) {
        // The index follows the pager's page order; the tests use 0 for the agenda, 3 for the page
        // holding My sessions and 4 for the More grid.
        return ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(index);
    }

    /** The sessions of the agenda's first day, once shown. */
    private static RecyclerView firstDay(BottomNavigationActivity home) throws Exception {
        // Looks the page up again on every check and waits until its list exists and has at least
        // one laid-out row, for at most 10,000.
        TestServer.idleUntil(() -> page(home, 0).getView().findViewById(R.id.list) != null
                && all(page(home, 0).getView().findViewById(R.id.list)).getChildCount() > 0, 10_000);
        return page(home, 0).getView().findViewById(R.id.list);
    }

    /** The session screen of the agenda's first day's session at the index. */
    private static View session(int index) throws Exception {
        // Starts a fresh home screen on each call.
        return session(Screens.home(), index);
    }

    private static View session(BottomNavigationActivity home, int index) throws Exception {
        // Lays the day out again so the row at the index exists, then taps it; the intent the tap
        // started comes from Screens.nextScreen and is handed to Screens.open.
        all(firstDay(home)).getChildAt(index).performClick();
        return content(Screens.open(Screens.nextScreen()));
    }

    /** The event calendar (the More grid's third feature, f7), once its events show. */
    private static View calendar(BottomNavigationActivity home) throws Exception {
        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(4).performClick();
        // After the tap on the fifth bottom item, this waits so page 4's grid is shown before its
        // third item is tapped.
        TestServer.idleUntil(() -> false, 1_000);
        ((RecyclerView) page(home, 4).getView().findViewById(R.id.list)).getChildAt(2).performClick();
        View calendar = content(Screens.open(Screens.nextScreen()));
        // Returns only once the calendar's event list has a row, waiting up to 10,000.
        TestServer.idleUntil(() -> all(calendar.findViewById(R.id.list)).getChildCount() > 0, 10_000);
        return calendar;
    }

    /** The event screen of the calendar's event at the index. */
    private static View event(BottomNavigationActivity home, int index) throws Exception {
        RecyclerView events = calendar(home).findViewById(R.id.list);
        // Every test that opens an event thereby also checks the calendar's three events and their
        // order.
        assertEquals(List.of("Robot building", "Circuit design", "Soldering talk"), texts(events, R.id.title));
        all(events).getChildAt(index).performClick();
        return content(Screens.open(Screens.nextScreen()));
    }

    /** Opens the calendar's filter: its options. */
    private static RecyclerView openFilter(View calendar) throws Exception {
        // The filter view and its option list appear after the tap, hence the fixed wait and then
        // the wait for options.
        calendar.findViewById(R.id.filter_btn).performClick();
        TestServer.idleUntil(() -> false, 500);
        View filter = calendar.findViewById(R.id.filter_view);
        TestServer.idleUntil(() -> all(filter.findViewById(R.id.list)).getChildCount() > 0, 5_000);
        return filter.findViewById(R.id.list);
    }

    /**
     * One day's two sessions are narrowed first by the search text and then by filter options; a
     * second tap on search is expected to bring both sessions back.
     */
    @Test
    public void theAgendaHasATabADayWhoseSessionsAreSearchedAndFilteredByTrackAndLocation() throws Exception {
        BottomNavigationActivity home = Screens.home();
        RecyclerView day = firstDay(home);
        View agenda = page(home, 0).getView();
        // Two tabs, one for each day of the agenda.
        assertEquals(2, ((TabLayout) agenda.findViewById(R.id.tabs)).getTabCount());
        assertEquals(List.of("Opening keynote", "Machines that think"), texts(day, R.id.title));

        agenda.findViewById(R.id.search).performClick();
        ((EditText) agenda.findViewById(R.id.text)).setText("machines");
        // Typed in lower case, "machines" is expected to leave only "Machines that think" of the
        // two sessions.
        TestServer.idleUntil(() -> all(day).getChildCount() == 1, 2_000);
        assertEquals(List.of("Machines that think"), texts(day, R.id.title));
        agenda.findViewById(R.id.search).performClick();
        TestServer.idleUntil(() -> all(day).getChildCount() == 2, 2_000);

        agenda.findViewById(R.id.filter_btn).performClick();
        TestServer.idleUntil(() -> false, 500);
        RecyclerView options = ((View) agenda.findViewById(R.id.filter_view)).findViewById(R.id.list);
        TestServer.idleUntil(() -> all(options).getChildCount() > 0, 5_000);
        assertEquals(List.of("Computing", "Design", "Main Hall", "Workshop Room"), texts(options, R.id.title));
        // Choosing the first option and applying is expected to keep only the second session and
        // to hide the filter view.
        options.getChildAt(0).performClick();
        ((View) agenda.findViewById(R.id.filter_view)).findViewById(R.id.apply).performClick();
        TestServer.idleUntil(() -> all(day).getChildCount() == 1, 2_000);
        assertEquals(List.of("Machines that think"), texts(day, R.id.title));
        assertEquals(View.GONE, agenda.findViewById(R.id.filter_view).getVisibility());

        agenda.findViewById(R.id.filter_btn).performClick();
        TestServer.idleUntil(() -> false, 500);
        RecyclerView again = ((View) agenda.findViewById(R.id.filter_view)).findViewById(R.id.list);
        TestServer.idleUntil(() -> all(again).getChildCount() > 0, 5_000);
        // Taps the first and fourth options of the reopened filter; after applying, no session is
        // expected to remain.
        again.getChildAt(0).performClick();
        again.getChildAt(3).performClick();
        ((View) agenda.findViewById(R.id.filter_view)).findViewById(R.id.apply).performClick();
        TestServer.idleUntil(() -> all(day).getChildCount() == 0, 2_000);
        assertEquals(0, all(day).getChildCount());
    }

    /**
     * Goes through one session screen: RSVP and its cancellation, a rating with feedback, the
     * venue and its map, and the presentation document.
     */
    @Test
    public void aSessionsRsvpIsSentAndCancelledItsRatingSentItsLocationItsMapAndDocumentOpen() throws Exception {
        View session = session(1);
        assertEquals("Machines that think", ((TextView) session.findViewById(R.id.title)).getText().toString());

        // The RSVP tap posts a record to the session's rsvps path, and the last record's status is
        // "yes".
        session.findViewById(R.id.rsvp).performClick();
        TestServer.idleUntil(() -> false, 1_000);
        assertEquals("yes", lastRecord("f1/sessions/s2/rsvps.json").get("status").getAsString());
        // Cancelling goes through the badge and the confirmation dialog's positive button, which
        // posts a later record with status "no" and shows the RSVP button again.
        session.findViewById(R.id.rsvp_badge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> false, 1_000);
        assertEquals("no", lastRecord("f1/sessions/s2/rsvps.json").get("status").getAsString());
        assertEquals(View.VISIBLE, session.findViewById(R.id.rsvp).getVisibility());

        ((RatingBar) session.findViewById(R.id.rating)).setRating(4);
        ((EditText) session.findViewById(R.id.feedback_edit)).setText("Clear and short");
        assertEquals("OK", ((TextView) session.findViewById(R.id.rating_ok)).getText().toString());
        session.findViewById(R.id.rating_ok).performClick();
        TestServer.idleUntil(() -> false, 1_000);
        // The rating of 4 is stored as "4.0", so it is read back as a string and compared in that
        // form.
        JsonObject rating = lastRecord("f1/sessions/s2/ratings.json");
        assertEquals("4.0", rating.get("rating").getAsString());
        assertEquals("Clear and short", rating.get("feedback").getAsString());

        session.findViewById(R.id.location_container).performClick();
        Intent location = Screens.nextScreen();
        assertEquals(LocationModalActivity.class.getName(), location.getComponent().getClassName());
        View venue = content(Screens.open(location));
        assertEquals("1 Summit Road", ((TextView) venue.findViewById(R.id.address)).getText().toString());
        // Registers an activity that answers ACTION_VIEW geo: intents in the default category, so
        // the package manager can resolve the intent the open button starts.
        ComponentName maps = new ComponentName("maps.app", "maps.app.Map");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, geo);
        venue.findViewById(R.id.location_open).performClick();
        // The started intent's data string is compared whole, with the venue's name URL-encoded.
        assertEquals("geo:0.000000,0.000000?q=0.000000,0.000000(Main%20Hall)", Screens.nextScreen().getDataString());

        session.findViewById(R.id.presentation_card).performClick();
        Intent document = Screens.nextScreen();
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals("application/pdf", document.getType());
        // Only the end of the document's path is checked, so the host and folder part may vary.
        assertTrue(document.getData().getPath().endsWith("documents_machines.pdf"));
    }

    /** The alarm of the session's reminder, if one is set. */
    private static ShadowAlarmManager.ScheduledAlarm reminder() {
        // Walks every alarm the shadow AlarmManager has scheduled and picks the first whose
        // PendingIntent was saved with an intent for SendSessionReminder; alarms without a
        // PendingIntent are skipped.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && SendSessionReminder.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        // null when no such alarm is scheduled, which the cancellation check at the end of the
        // reminder test relies on.
        return null;
    }

    /**
     * An RSVP schedules a reminder alarm; firing it posts a notification whose tap opens the
     * session again, and cancelling the RSVP unschedules it.
     */
    @Test
    public void aSessionsRsvpSetsAReminderAQuarterBeforeItThatOpensTheSessionAndItsCancellationTakesItAway() throws Exception {
        View session = session(1);
        session.findViewById(R.id.rsvp).performClick();
        TestServer.idleUntil(() -> false, 500);
        ShadowAlarmManager.ScheduledAlarm reminder = reminder();
        // The trigger time is compared, in epoch milliseconds, to a fixed instant a quarter of an
        // hour before the session.
        assertEquals(Instant.parse("2026-12-14T10:45:00Z").toEpochMilli(), reminder.getTriggerAtMs());

        // Sending the alarm's PendingIntent runs what the alarm would run when it goes off.
        reminder.operation.send();
        TestServer.idleUntil(() -> false, 500);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Machines that think", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's channel is looked up by its id and must have default importance.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel(notification.getChannelId()).getImportance());
        // The content intent may hold several intents; the last one is opened and is expected to
        // show the session.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        View again = content(Screens.open(opens[opens.length - 1]));
        assertEquals("Machines that think", ((TextView) again.findViewById(R.id.title)).getText().toString());

        session.findViewById(R.id.rsvp_badge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> false, 500);
        // After the confirmed cancellation, no SendSessionReminder alarm remains.
        assertNull(reminder());
    }

    @Test
    public void mySessionsShowOnlyTheSessionsIRsvpd() throws Exception {
        BottomNavigationActivity home = Screens.home();
        // The same home screen serves the RSVP and the later briefcase page, so both happen in one
        // activity.
        session(home, 1).findViewById(R.id.rsvp).performClick();
        TestServer.idleUntil(() -> false, 1_000);

        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(3).performClick();
        TestServer.idleUntil(() -> false, 1_500);
        RecyclerView briefcase = page(home, 3).getView().findViewById(R.id.list);
        // The My sessions row is found by its title, not by a fixed position.
        all(briefcase).getChildAt(texts(briefcase, R.id.title).indexOf("My sessions")).performClick();
        RecyclerView mine = content(Screens.open(Screens.nextScreen())).findViewById(R.id.list);
        TestServer.idleUntil(() -> all(mine).getChildCount() > 0, 5_000);
        // Of the two sessions, only the RSVPd one is expected, read from calendar_title rather
        // than title.
        assertEquals(List.of("Machines that think"), texts(mine, R.id.calendar_title));
    }

    @Test
    public void aQuestionOnASessionIsAskedNotWhenEmptyThenVotedUpAndDownAndCommented() throws Exception {
        session(1).findViewById(R.id.qanda_card).performClick();
        Intent intent = Screens.nextScreen();
        assertEquals(SessionQuestionsModalActivity.class.getName(), intent.getComponent().getClassName());
        View qanda = content(Screens.open(intent));
        // Two taps with an empty question box; the server's list is expected to stay empty.
        qanda.findViewById(R.id.post_question).performClick();
        qanda.findViewById(R.id.post_question).performClick();
        TestServer.idleUntil(() -> false, 500);
        assertEquals(0, server("f1/sessions/s2/questions.json").getAsJsonArray().size());

        ((EditText) qanda.findViewById(R.id.question_edit)).setText("How do machines learn?");
        qanda.findViewById(R.id.post_question).performClick();
        RecyclerView questions = qanda.findViewById(R.id.list);
        TestServer.idleUntil(() -> all(questions).getChildCount() == 1, 5_000);
        assertEquals(List.of("How do machines learn?"), texts(questions, R.id.question));
        assertEquals("u1", server("f1/sessions/s2/questions.json").getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonObject("user").get("id").getAsString());
        // the list is loaded again after the post: the vote waits for it, as a user's would
        TestServer.idleUntil(() -> false, 500);

        // An upvote gives 1, a downvote right after gives -1 rather than 0, and a second downvote
        // gives 0, so a vote the other way replaces the earlier one and the same vote again takes
        // it back.
        questions.getChildAt(0).findViewById(R.id.upvote).performClick();
        TestServer.idleUntil(() -> texts(questions, R.id.upvote_count).equals(List.of("1")), 5_000);
        assertEquals(List.of("1"), texts(questions, R.id.upvote_count));
        JsonObject question = server("f1/sessions/s2/questions.json").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, question.get("net_votes").getAsInt());
        // The vote buttons' container stays visible after voting.
        assertEquals(View.VISIBLE, questions.getChildAt(0).findViewById(R.id.updownvote_container).getVisibility());
        questions.getChildAt(0).findViewById(R.id.downvote).performClick();
        TestServer.idleUntil(() -> texts(questions, R.id.upvote_count).equals(List.of("-1")), 5_000);
        assertEquals(List.of("-1"), texts(questions, R.id.upvote_count));
        questions.getChildAt(0).findViewById(R.id.downvote).performClick();
        TestServer.idleUntil(() -> texts(questions, R.id.upvote_count).equals(List.of("0")), 5_000);
        assertEquals(0, server("f1/sessions/s2/questions.json").getAsJsonArray().get(0).getAsJsonObject().get("net_votes").getAsInt());

        questions.getChildAt(0).findViewById(R.id.comment).performClick();
        Intent comments = Screens.nextScreen();
        assertEquals(SessionQuestionCommentsModalActivity.class.getName(), comments.getComponent().getClassName());
        View thread = content(Screens.open(comments));
        EditText comment = thread.findViewById(R.id.comment_edit);
        comment.setText("From examples");
        // The DONE editor action, not a button, submits the comment.
        comment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestServer.idleUntil(() -> all(thread.findViewById(R.id.list)).getChildCount() == 1, 5_000);
        // The count is checked as the label's full text, ending included.
        assertEquals("1 comments", ((TextView) thread.findViewById(R.id.comments_label)).getText().toString());
        // Comments are stored under the question's own id, taken from the server's record read
        // above.
        JsonArray stored = server("f1/sessions/s2/questions/" + question.get("id").getAsString() + "/comments.json").getAsJsonArray();
        assertEquals("From examples", stored.get(0).getAsJsonObject().get("text").getAsString());
        thread.findViewById(R.id.upvote).performClick();
        TextView votes = thread.findViewById(R.id.upvote_count);
        // idleUntil's result is asserted, so the test fails if the thread's vote count does not
        // read 1 within 5,000.
        assertTrue(TestServer.idleUntil(() -> votes.getText().toString().equals("1"), 5_000));
    }

    @Test
    public void aSessionNoteIsKeptOnTheDeviceAndListed() throws Exception {
        session(1).findViewById(R.id.notes_card).performClick();
        Intent intent = Screens.nextScreen();
        assertEquals(SessionNotesModalActivity.class.getName(), intent.getComponent().getClassName());
        View notes = content(Screens.open(intent));
        EditText text = notes.findViewById(R.id.text);
        text.setText("Ask about learning machines");
        // The DONE action saves the note; nothing is asked of the server here.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView list = notes.findViewById(R.id.list);
        TestServer.idleUntil(() -> all(list).getChildCount() == 1, 2_000);
        assertEquals(List.of("Ask about learning machines"), texts(list, R.id.text));
    }

    /** On a notes screen: a note of the photo the camera took, then one of a recording; both are listed. */
    private static void photoAndRecording(Activity screen, View notes) throws Exception {
        // Both permissions are granted up front, so the camera and microphone taps do not stop at
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Registers EngagementTest.MediaScanner as the provider for the MediaStore authority, so
        // the notes screen's MediaStore calls reach it.
        Robolectric.setupContentProvider(EngagementTest.MediaScanner.class, MediaStore.AUTHORITY);
        // Gives every media source an empty MediaInfo, so ShadowMediaPlayer has information for
        // the recorded audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        RecyclerView list = notes.findViewById(R.id.list);

        notes.findViewById(R.id.camera).performClick();
        TestServer.idleUntil(() -> false, 300);
        // The camera tap starts an activity for a result; the next such start is taken from the
        // shadow activity.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen chooses the photo's location through EXTRA_OUTPUT; the test writes a 1280 by
        // 960 PNG at that path, as a camera would, before reporting RESULT_OK.
        String photo = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        try (FileOutputStream picture = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1280, 960, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, picture);
        }
        // receiveResult delivers the result to the screen as if the camera activity had finished.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        TestServer.idleUntil(() -> all(list).getChildCount() == 1, 2_000);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.image).getVisibility());

        notes.findViewById(R.id.mic).performClick();
        TestServer.idleUntil(() -> false, 300);
        // The recording container shows while recording; done_recording ends the recording, adds
        // the second note and hides the container.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.recording_container).getVisibility());
        notes.findViewById(R.id.done_recording).performClick();
        TestServer.idleUntil(() -> all(list).getChildCount() == 2, 2_000);
        List<Integer> players = new ArrayList<>();
        // The test does not fix the order of the two notes, so it only asks that one of the two
        // rows shows an audio player.
        for (int i = 0; i < 2; i++) {
            players.add(list.getChildAt(i).findViewById(R.id.audio_player_container).getVisibility());
        }
        assertTrue(players.contains(View.VISIBLE));
        assertEquals(View.GONE, notes.findViewById(R.id.recording_container).getVisibility());
    }

    @Test
    public void aSessionNoteOfAPhotoTheCameraTookAndOneOfARecordingAreKeptAndListed() throws Exception {
        session(1).findViewById(R.id.notes_card).performClick();
        Activity screen = Screens.open(Screens.nextScreen());
        photoAndRecording(screen, content(screen));
    }

    /**
     * The same steps as the session notes test, on the notes screen of the calendar's first event.
     */
    @Test
    public void anEventNoteOfAPhotoTheCameraTookAndOneOfARecordingAreKeptAndListed() throws Exception {
        event(Screens.home(), 0).findViewById(R.id.notes_card).performClick();
        Activity screen = Screens.open(Screens.nextScreen());
        photoAndRecording(screen, content(screen));
    }

    @Test
    public void anEventNoteIsKeptOnTheDeviceAndListed() throws Exception {
        event(Screens.home(), 0).findViewById(R.id.notes_card).performClick();
        Intent intent = Screens.nextScreen();
        assertEquals(EventNotesModalActivity.class.getName(), intent.getComponent().getClassName());
        View notes = content(Screens.open(intent));
        EditText text = notes.findViewById(R.id.text);
        text.setText("Bring a screwdriver");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView list = notes.findViewById(R.id.list);
        TestServer.idleUntil(() -> all(list).getChildCount() == 1, 2_000);
        assertEquals(List.of("Bring a screwdriver"), texts(list, R.id.text));
    }

    /**
     * The first event's RSVP takes a seat and lists the attendee, its rating persists, and a
     * further RSVP in the category is refused.
     */
    @Test
    public void anEventsRsvpTakesASeatListsTheAttendeeAndIsRefusedPastItsCategorysMaximum() throws Exception {
        BottomNavigationActivity home = Screens.home();
        View robots = event(home, 0);
        assertEquals("Robot building", ((TextView) robots.findViewById(R.id.title)).getText().toString());
        // Before any RSVP, the badge shows the seat count as text.
        assertEquals("2 seats", ((TextView) robots.findViewById(R.id.rsvp_badge)).getText().toString());
        robots.findViewById(R.id.rsvp).performClick();
        TestServer.idleUntil(() -> false, 1_500);
        assertEquals("Attending", ((TextView) robots.findViewById(R.id.rsvp_badge)).getText().toString());
        assertEquals("u1", server("f7/events/e1/rsvps.json").getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonObject("user").get("id").getAsString());
        ((RatingBar) robots.findViewById(R.id.rating)).setRating(5);
        // Submits a rating of 5, which the event screen opened again below is expected to show.
        robots.findViewById(R.id.rating_ok).performClick();

        // Opens the calendar and the event anew on the same home screen.
        View again = event(home, 0);
        assertEquals(5f, ((RatingBar) again.findViewById(R.id.rating)).getRating(), 0f);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rsvps_card).getVisibility());
        again.findViewById(R.id.rsvps_card).performClick();
        Intent attendees = Screens.nextScreen();
        assertEquals(EventRsvpsModalActivity.class.getName(), attendees.getComponent().getClassName());
        RecyclerView people = content(Screens.open(attendees)).findViewById(R.id.list);
        TestServer.idleUntil(() -> all(people).getChildCount() == 1, 5_000);
        // The attendee list holds one person: the one who RSVPd above.
        assertEquals(List.of("Ada Lovelace"), texts(people, R.id.name));

        // After the first RSVP, an RSVP on the second event is expected to be refused with a
        // toast, with nothing stored and the badge unchanged.
        View circuits = event(home, 1);
        circuits.findViewById(R.id.rsvp).performClick();
        TestServer.idleUntil(() -> false, 1_500);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("You have reached the most RSVPs of this category"));
        assertEquals(0, server("f7/events/e2/rsvps.json").getAsJsonArray().size());
        assertEquals("2 seats", ((TextView) circuits.findViewById(R.id.rsvp_badge)).getText().toString());
    }

    @Test
    public void theEventCalendarShowsTheEventsOfOneMonthAtATime() throws Exception {
        View calendar = calendar(Screens.home());
        RecyclerView events = calendar.findViewById(R.id.list);
        // The calendar opens on the events' month; the next month is empty, and going back shows
        // all three again.
        assertEquals("Dec - 2026", ((TextView) calendar.findViewById(R.id.month_text)).getText().toString());
        calendar.findViewById(R.id.next_month).performClick();
        TestServer.idleUntil(() -> all(events).getChildCount() == 0, 2_000);
        assertEquals("Jan - 2027", ((TextView) calendar.findViewById(R.id.month_text)).getText().toString());
        assertEquals(0, all(events).getChildCount());
        calendar.findViewById(R.id.prev_month).performClick();
        TestServer.idleUntil(() -> all(events).getChildCount() == 3, 2_000);
        assertEquals(List.of("Robot building", "Circuit design", "Soldering talk"), texts(events, R.id.title));
    }

    @Test
    public void theEventCalendarsFilterKeepsTheEventsOfTheChosenCategoriesAndLocations() throws Exception {
        View calendar = calendar(Screens.home());
        View filter = calendar.findViewById(R.id.filter_view);
        RecyclerView events = calendar.findViewById(R.id.list);
        RecyclerView options = openFilter(calendar);
        assertEquals(List.of("Workshops", "Talks", "Workshop Room", "Main Hall"), texts(options, R.id.title));
        // Choosing the first option keeps two of the three events and closes the filter view.
        options.getChildAt(0).performClick();
        filter.findViewById(R.id.apply).performClick();
        TestServer.idleUntil(() -> false, 500);
        assertEquals(View.GONE, filter.getVisibility());
        assertEquals(List.of("Robot building", "Circuit design"), texts(events, R.id.title));

        // Only the fourth option is tapped this time, yet a single event remains, so the first
        // pass's choice is expected to still apply.
        openFilter(calendar).getChildAt(3).performClick();
        filter.findViewById(R.id.apply).performClick();
        TestServer.idleUntil(() -> false, 500);
        assertEquals(List.of("Circuit design"), texts(events, R.id.title));

        openFilter(calendar);
        // The filter_btn inside the filter view is expected to clear the choices and bring back
        // all three events.
        filter.findViewById(R.id.filter_btn).performClick();
        TestServer.idleUntil(() -> false, 500);
        assertEquals(List.of("Robot building", "Circuit design", "Soldering talk"), texts(events, R.id.title));
    }

    @Test
    public void aQuestionOnAnEventIsAskedNotWhenEmpty() throws Exception {
        event(Screens.home(), 0).findViewById(R.id.qanda_card).performClick();
        Intent intent = Screens.nextScreen();
        assertEquals(EventQuestionsModalActivity.class.getName(), intent.getComponent().getClassName());
        View qanda = content(Screens.open(intent));
        // As with sessions, two taps on an empty box are expected to post nothing.
        qanda.findViewById(R.id.post_question).performClick();
        qanda.findViewById(R.id.post_question).performClick();
        TestServer.idleUntil(() -> false, 500);
        assertEquals(0, server("f7/events/e1/event_questions.json").getAsJsonArray().size());

        ((EditText) qanda.findViewById(R.id.question_edit)).setText("Which kits are there?");
        qanda.findViewById(R.id.post_question).performClick();
        RecyclerView questions = qanda.findViewById(R.id.list);
        TestServer.idleUntil(() -> all(questions).getChildCount() == 1, 5_000);
        // The event's question list shows the text in top_description, while the server stores it
        // as title.
        assertEquals(List.of("Which kits are there?"), texts(questions, R.id.top_description));
        assertEquals("Which kits are there?", server("f7/events/e1/event_questions.json").getAsJsonArray().get(0)
                .getAsJsonObject().get("title").getAsString());
    }
}
