/*
 * Robolectric tests of the people features, each starting at a logged-in home, opening a feature
 * from the More tab's grid and driving its screens by clicks. Results are checked on the server
 * through HTTP calls made as other seeded users, or through TestServer's records. keep and set
 * push each replaced server value onto a stack, and the reset step pops that stack to put the
 * values back before clearing static state. Lists fill asynchronously, so the helpers lay out a
 * RecyclerView by hand and wait on the looper until an item showing a given text appears.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.suke.widget.SwitchButton;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.chats.ConversationModalActivity;
import io.aida.plato.activities.chats.ConversationSettingsModalActivity;
import io.aida.plato.activities.chats.CreateGroupConversationModalActivity;
import io.aida.plato.activities.chats.NewGroupConversationModalActivity;
import io.aida.plato.activities.chats.StartConversationModalActivity;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.my_calendar.AddUserToSlotModalActivity;
import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity;
import io.aida.plato.activities.my_calendar.MySlotModalActivity;
import io.aida.plato.activities.my_calendar.NewSlotModalActivity;
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity;
import io.aida.plato.activities.my_contacts.AddContactModalActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.offline_contacts.EditOfflineContactModalActivity;
import io.aida.plato.activities.offline_contacts.ShowOfflineContactModalActivity;
import io.aida.plato.activities.posts.PostModalActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.TimeZone;

/** People: attendees, speakers, chats, meetings and the calendar, leads, offline contacts and the notifications inbox. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    /**
     * Platform, domain and organisation ids joined by slashes, the same three parts that call and
     * getRecords use separately.
     */
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c";
    /**
     * Pairs of {path, value before the change}, pushed by keep and set and popped by reset.
     */
    private final Deque<Object[]> changed = new ArrayDeque<>();

    @After
    public void reset() throws Exception {
        // Popping last-in first-out undoes changes in reverse order, so a path changed twice ends
        // with the value it had before the test.
        while (!changed.isEmpty()) {
            Object[] old = changed.pop();
            // The recorded value may be null, in which case null is written back.
            TestServer.start().set(ORG, (String) old[0], (JsonElement) old[1]);
        }
        TestServer.clearStatics();
    }

    /** Keeps the server state under a path to put back after the test. */
    private void keep(String path) throws Exception {
        // set returns the value it replaced, so writing null first is how the current value is
        // read. A deep copy is then put back, so any in-place change during the test lands on the
        // copy and not on the value saved for reset.
        JsonElement old = TestServer.start().set(ORG, path, null);
        changed.push(new Object[]{path, old});
        TestServer.start().set(ORG, path, old.deepCopy());
    }

    /** Sets a value of the organisation on the server for this test only. */
    private void set(String path, JsonElement value) throws Exception {
        // Unlike keep, the new value goes in at once; only the replaced value is recorded.
        changed.push(new Object[]{path, TestServer.start().set(ORG, path, value)});
    }

    /** Opens a feature of the More grid (position 0 is f5) on the home screen. */
    private static FeatureModalActivity feature(BottomNavigationActivity home, int position) throws Exception {
        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(4).performClick();
        // The fifth bottom tab, clicked just above, is the More tab; its fragment is taken from
        // the pager's adapter, and the wait covers the time until its view and grid exist.
        Fragment more = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(4);
        TestServer.idleUntil(() -> more.getView() != null && more.getView().findViewById(R.id.list) != null, 3_000);
        RecyclerView grid = more.getView().findViewById(R.id.list);
        // Scrolling first gets the holder for a far position, such as 24, bound; without it
        // findViewHolderForAdapterPosition returns null.
        grid.scrollToPosition(position);
        TestServer.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 1_000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Waits a further 1.5 s after opening so the feature's content has loaded before the
        // caller searches it.
        FeatureModalActivity feature = (FeatureModalActivity) Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> false, 1_500);
        return feature;
    }

    private static View content(FragmentActivity screen) {
        // Returns the root view of the fragment in fragment_container, where the feature and modal
        // screens of these tests host their content; this throws if no such fragment is there yet.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** The item of a list that shows the text somewhere in it, after waiting for it. */
    private static View item(View root, int listId, String text) throws Exception {
        // A one-element array lets the lambda keep what its last search found, since a lambda
        // cannot assign a local variable.
        View[] found = new View[1];
        TestServer.idleUntil(() -> (found[0] = find(root, listId, text)) != null, 5_000);
        // Fails with the text in the message when five seconds pass without a match.
        assertNotNull("no item " + text, found[0]);
        return found[0];
    }

    /**
     * Depth-first search for a shown RecyclerView with the given id; returns the first of its
     * child views whose subtree shows the text, or null.
     */
    private static View find(View root, int listId, String text) {
        if (root instanceof RecyclerView && root.getId() == listId && root.isShown()) {
            RecyclerView list = (RecyclerView) root;
            // Robolectric does not lay lists out by itself, so this forces a pass that turns
            // adapter items into child views; only items that fit in the 480×2000 box exist
            // afterwards.
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // A matching list with no hit falls through here too, so lists nested inside its items are
        // searched as well.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), listId, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // A substring match: the empty string matches any TextView, so item(form, list, "")
        // returns the first item that has any text view, which is how pickTime reaches a form's
        // first field.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A request from another seeded user's device: form parameters, that user's token. */
    private static String call(String method, String path, String userId, String form) throws Exception {
        // The URL is the server's base URL, then the organisation path, then the given path, such
        // as /conversations.json.
        HttpURLConnection http = (HttpURLConnection) new URL(TestServer.start().getBaseUrl() + "/platforms/DEFAULT_LEVEL_ID_1/domains/"
                + "DEFAULT_LEVEL_ID_2/organisations/332f0498-2426-4dfd-98b3-c5f440c8d67c" + path).openConnection();
        http.setRequestMethod(method);
        // Seeded users authenticate with a token derived from their id; for u2 the header is Token
        // token="U:u2:token-u2".
        http.setRequestProperty("Authorization", "Token token=\"U:" + userId + ":token-" + userId + "\"");
        // With a null form no body is written, which is how the GET calls are made.
        if (form != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, http.getResponseCode());
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Logs a seeded user in from the app's start and passes the profile step. */
    private static BottomNavigationActivity home(String email, String pin) throws Exception {
        // Repeats the login of LoginTest for a seeded user other than the default one, for example
        // Alan with PIN 4321, ending on the home screen after a 2 s wait.
        Screens.logIn(Screens.runUntil(EmailPinLoginActivity.class), email, pin);
        Activity editor = Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> false, 1_000);
        editor.findViewById(R.id.next_container).performClick();
        BottomNavigationActivity home = (BottomNavigationActivity) Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> false, 2_000);
        return home;
    }

    private static <T extends Activity> T next(Class<T> type) throws Exception {
        // Asserts that the app started an activity of the expected class, then opens it and idles
        // 1.5 s so its content can load.
        Intent intent = Screens.nextScreen();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = type.cast(Screens.open(intent));
        TestServer.idleUntil(() -> false, 1_500);
        return screen;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** How many items of a list show the text. */
    private static int count(RecyclerView list, String text) {
        // The same forced layout as in find; counting every child that shows the text lets a test
        // catch an item that appears twice.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            count += shows(list.getChildAt(i), text) ? 1 : 0;
        }
        return count;
    }

    /** Picks 16:20 five days on in the date-time field that heads a form; the time picked, in seconds. */
    private static long pickTime(View form) throws Exception {
        // The target is five days from now in the default time zone, which is also the zone the
        // pickers and the app's label use.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 5);
        // The empty text matches the form's first item, whose label_edit opens the date picker.
        item(form, R.id.list, "").findViewById(R.id.label_edit).performClick();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 3_000);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes through
        // unchanged.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 3_000);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(16, 20);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> false, 500);
        // 16:20 is shown in 12-hour form, so the label must end with 04:20 PM.
        assertTrue(text(item(form, R.id.list, ""), R.id.label_edit).endsWith("04:20 PM"));
        // Keeps the picked date and sets the time to 16:20:00; the milliseconds of getInstance are
        // left in, but the division by 1000 drops them, giving whole epoch seconds to compare with
        // the server's start.
        when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), 16, 20, 0);
        return when.getTimeInMillis() / 1000;
    }

    @Test
    public void attendeesOfAConnectGroupOpenTheirProfileWhoseEmailCardWritesAMail() throws Exception {
        // Position 0 of the grid is the connect group listing attendees.
        FeatureModalActivity connect = feature(Screens.home(), 0);
        item(content(connect), R.id.list, "Alan Turing").performClick();
        UserModalActivity profile = next(UserModalActivity.class);
        View view = content(profile);
        assertEquals("Alan Turing", text(view, R.id.profile_name));
        assertEquals("Bletchley", text(view, R.id.profile_company));
        assertEquals("alan@example.com", text(view, R.id.email));
        view.findViewById(R.id.email_card).performClick();
        // The mail app is started outside the Screens helpers, so its intent is read from the
        // application's shadow.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("alan@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void speakersOpenTheirProfile() throws Exception {
        FeatureModalActivity speakers = feature(Screens.home(), 1);
        item(content(speakers), R.id.list, "Alan Turing").performClick();
        assertEquals("Computing machinery and intelligence", text(content(next(UserModalActivity.class)), R.id.about));
    }

    @Test
    public void aChatMessageGoesToTheOtherUserWhoseAnswerArrivesLive() throws Exception {
        // Messages sent by the test add conversations and messages on the server; keep has both
        // collections put back afterwards.
        keep("conversations");
        keep("connect_messages");
        FeatureModalActivity chats = feature(Screens.home(), 3);
        item(content(chats), R.id.list, "Alan Turing").performClick();
        ConversationModalActivity conversation = next(ConversationModalActivity.class);
        View view = content(conversation);
        ((EditText) view.findViewById(R.id.text)).setText("Hello Alan");
        view.findViewById(R.id.send).performClick();
        item(view, R.id.list, "Hello Alan");

        // Reads Alan's (u2) conversations to prove the message reached his side; the chat is
        // expected to be his first.
        JsonArray alans = new JsonParser().parse(call("GET", "/conversations.json", "u2", null)).getAsJsonArray();
        String id = alans.get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("Hello Alan", new JsonParser().parse(call("GET", "/conversations/" + id + "/connect_messages.json", "u2", null))
                .getAsJsonArray().get(0).getAsJsonObject().get("text").getAsString());
        ((EditText) view.findViewById(R.id.text)).setText("Are you there?");
        view.findViewById(R.id.send).performClick();
        item(view, R.id.list, "Are you there?");
        // Waits after the second send so the incoming message arrives on its own rather than being
        // shown by the send.
        TestServer.idleUntil(() -> false, 1_500);
        // Alan answers from his own device; the screen is not reopened, so the answer must arrive
        // live.
        call("POST", "/conversations/" + id + "/connect_messages.json", "u2", "text=Hi%20Ada");
        item(view, R.id.list, "Hi Ada");
        TestServer.idleUntil(() -> false, 1_500);
        // After a further wait the answer must still show exactly once.
        assertEquals(1, count(view.findViewById(R.id.list), "Hi Ada"));
    }

    @Test
    public void aNewChatStartsWithAUserPickedFromAllUsers() throws Exception {
        keep("conversations");
        keep("connect_messages");
        // Seeds a conversation with Alan so the chat list has a row to wait for before
        // new_conversation is clicked.
        call("POST", "/conversations.json", "u1", "to_user=u2");
        FeatureModalActivity chats = feature(Screens.home(), 3);
        item(content(chats), R.id.list, "Alan Turing");
        content(chats).findViewById(R.id.new_conversation).performClick();
        StartConversationModalActivity start = next(StartConversationModalActivity.class);
        item(content(start), R.id.list, "Grace Hopper").performClick();
        Intent conversation = Screens.nextScreen();
        assertEquals(ConversationModalActivity.class.getName(), conversation.getComponent().getClassName());
        // Grace Hopper is picked, and the conversation screen receives her id, u3, to write to.
        assertEquals("u3", conversation.getStringExtra("to_id"));
    }

    @Test
    public void aGroupChatOfPickedUsersIsNamedAndTakesMessages() throws Exception {
        keep("conversations");
        keep("connect_messages");
        set("app.features.7.config.allow_group_chat", new JsonPrimitive(true));
        // A seeded conversation with u4 gives the list the Edsger Dijkstra row that the wait below
        // relies on.
        call("POST", "/conversations.json", "u1", "to_user=u4");
        FeatureModalActivity chats = feature(Screens.home(), 3);
        item(content(chats), R.id.list, "Edsger Dijkstra");
        content(chats).findViewById(R.id.new_conversation).performClick();
        content(next(StartConversationModalActivity.class)).findViewById(R.id.new_group).performClick();
        NewGroupConversationModalActivity pick = next(NewGroupConversationModalActivity.class);
        // Going on with nobody picked must start no activity and show a toast instead.
        content(pick).findViewById(R.id.new_conversation).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        item(content(pick), R.id.list, "Alan Turing").performClick();
        item(content(pick), R.id.list, "Grace Hopper").performClick();
        content(pick).findViewById(R.id.new_conversation).performClick();
        CreateGroupConversationModalActivity create = next(CreateGroupConversationModalActivity.class);
        // The create screen lists the picked members; waiting for one makes sure it has loaded
        // before the title is typed.
        item(content(create), R.id.list, "Grace Hopper");
        ((EditText) content(create).findViewById(R.id.title)).setText("Pioneers");
        content(create).findViewById(R.id.new_conversation).performClick();
        View view = content(next(ConversationModalActivity.class));
        ((EditText) view.findViewById(R.id.text)).setText("Hello all");
        view.findViewById(R.id.send).performClick();
        item(view, R.id.list, "Hello all");

        // Read as Grace (u3), a member; the group is her first conversation.
        JsonObject group = new JsonParser().parse(call("GET", "/conversations.json", "u3", null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Pioneers", group.get("title").getAsString());
        // Three users: the logged-in u1 and the two picked.
        assertEquals(3, group.getAsJsonArray("users").size());
        assertEquals("Hello all", new JsonParser().parse(call("GET", "/conversations/" + group.get("id").getAsString() + "/connect_messages.json", "u3", null))
                .getAsJsonArray().get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void aGroupsSettingsRenameMuteRemoveAndAddMembers() throws Exception {
        keep("conversations");
        // The group is created on the server as u1 with u2 and u3, and its id is kept for the
        // final check.
        String id = new JsonParser().parse(call("POST", "/conversations.json", "u1", "is_group=true&title=Pioneers&user_ids=u2,u3"))
                .getAsJsonObject().get("id").getAsString();
        FeatureModalActivity chats = feature(Screens.home(), 3);
        item(content(chats), R.id.list, "Pioneers").performClick();
        ConversationModalActivity conversation = next(ConversationModalActivity.class);
        conversation.getImageView().performClick();
        View view = content(next(ConversationSettingsModalActivity.class));
        // The first click puts the title into edit mode; the second, after typing, saves it.
        view.findViewById(R.id.edit_save_title).performClick();
        ((EditText) view.findViewById(R.id.edit_title)).setText("Computing pioneers");
        view.findViewById(R.id.edit_save_title).performClick();
        assertTrue(TestServer.idleUntil(() -> text(view, R.id.title).equals("Computing pioneers"), 5_000));
        ((SwitchButton) view.findViewById(R.id.mute)).toggle(false);
        // Clicking a member opens a dialog whose remove card removes Grace (u3) from the group.
        item(view, R.id.list, "Grace Hopper").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_card).performClick();
        TestServer.idleUntil(() -> false, 1_500);
        // The renamed title must survive the mute and removal updates.
        assertEquals("Computing pioneers", text(view, R.id.title));
        view.findViewById(R.id.add_users_card).performClick();
        NewGroupConversationModalActivity add = next(NewGroupConversationModalActivity.class);
        item(content(add), R.id.list, "Edsger Dijkstra").performClick();
        content(add).findViewById(R.id.new_conversation).performClick();
        // The add screen finishes once the server has taken the new member.
        assertTrue(TestServer.idleUntil(add::isFinishing, 5_000));

        JsonObject group = new JsonParser().parse(call("GET", "/conversations/" + id + ".json", "u1", null)).getAsJsonObject();
        assertEquals("Computing pioneers", group.get("title").getAsString());
        assertTrue(group.get("is_muted").getAsBoolean());
        // u3 was removed and u4 added, so the members are u1, u2 and u4, in the order the server
        // returns them.
        assertEquals("[\"u1\",\"u2\",\"u4\"]", ids(group.getAsJsonArray("users")));
    }

    private static String ids(JsonArray users) {
        // Reduces user objects to a JSON array of their ids, so the member list compares as one
        // string.
        JsonArray ids = new JsonArray();
        users.forEach(user -> ids.add(user.getAsJsonObject().get("id")));
        return ids.toString();
    }

    @Test
    public void aMeetingRequestForAFreeSlotTakesOneAppointmentCredit() throws Exception {
        // keep covers both the new request and the change to user credits.
        keep("slot_requests");
        keep("users");
        FeatureModalActivity connect = feature(Screens.home(), 0);
        item(content(connect), R.id.list, "Alan Turing").performClick();
        content(next(UserModalActivity.class)).findViewById(R.id.request_meeting_card).performClick();
        SelectSlotModalActivity slots = next(SelectSlotModalActivity.class);
        // Child 1 is clicked below, so the wait needs more than one item in the list; the request
        // is expected on slot sl1.
        TestServer.idleUntil(() -> ((RecyclerView) content(slots).findViewById(R.id.list)).getAdapter().getItemCount() > 1, 5_000);
        RecyclerView list = content(slots).findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.getChildAt(1).performClick();
        ConfirmMeetingModalActivity confirm = next(ConfirmMeetingModalActivity.class);
        content(confirm).findViewById(R.id.request).performClick();
        assertTrue(TestServer.idleUntil(confirm::isFinishing, 5_000));

        JsonObject request = new JsonParser().parse(call("GET", "/users/u2/slot_requests.json", "u2", null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("u1", request.get("requestor_id").getAsString());
        assertEquals("sl1", request.get("slot_id").getAsString());
        // After the request, u1 has 2 appointment credits.
        assertEquals(2, new JsonParser().parse(call("GET", "/users/u1.json", "u1", null)).getAsJsonObject().get("appointment_credits").getAsInt());
    }

    @Test
    public void aMeetingAtAnotherTimeBecomesASlotOfTheOtherUserAndIsRequested() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The zone is fixed so the picked date and time convert to the same epoch seconds in app
        // and test; finally puts the JVM default back for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            requestAMeetingAtAnotherTime();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void requestAMeetingAtAnotherTime() throws Exception {
        keep("slots");
        keep("slot_requests");
        keep("users");
        FeatureModalActivity connect = feature(Screens.home(), 0);
        item(content(connect), R.id.list, "Alan Turing").performClick();
        content(next(UserModalActivity.class)).findViewById(R.id.request_meeting_card).performClick();
        // The request control of the slot list, with no slot chosen, leads to a screen for a time
        // of the user's own choosing.
        content(next(SelectSlotModalActivity.class)).findViewById(R.id.request).performClick();
        NewSlotModalActivity time = next(NewSlotModalActivity.class);
        long picked = pickTime(content(time));
        content(time).findViewById(R.id.request).performClick();
        assertTrue(TestServer.idleUntil(time::isFinishing, 5_000));

        JsonObject request = new JsonParser().parse(call("GET", "/users/u2/slot_requests.json", "u2", null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("u1", request.get("requestor_id").getAsString());
        assertEquals(0, request.get("status").getAsInt());
        JsonArray alans = new JsonParser().parse(call("GET", "/users/u2/slots.json", "u2", null)).getAsJsonArray();
        // The request names the slot made from the picked time, which is second among Alan's
        // slots.
        assertEquals(request.get("slot_id"), alans.get(1).getAsJsonObject().get("id"));
        assertEquals(picked, request.get("start").getAsLong());
        // The new slot lasts 15 minutes: 900 seconds between start and end.
        assertEquals(15 * 60, request.get("end").getAsLong() - request.get("start").getAsLong());
        assertEquals(2, new JsonParser().parse(call("GET", "/users/u1.json", "u1", null)).getAsJsonObject().get("appointment_credits").getAsInt());
    }

    @Test
    public void aNewSlotOfMineIsGivenToTheUserIInvite() throws Exception {
        keep("slots");
        keep("slot_requests");
        set("app.appointment_config.always_show_end_time", new JsonPrimitive(false));
        // Position 24 of the grid is the calendar.
        FeatureModalActivity calendar = feature(Screens.home(), 24);
        content(calendar).findViewById(R.id.add_btn).performClick();
        NewSlotModalActivity slot = next(NewSlotModalActivity.class);
        long picked = pickTime(content(slot));
        content(slot).findViewById(R.id.request).performClick();
        assertTrue(TestServer.idleUntil(slot::isFinishing, 5_000));
        // Nothing resumes the calendar when the modal finishes, so its resume is called by hand to
        // reload the list with the new slot.
        new Instrumentation().callActivityOnResume(calendar);
        item(content(calendar), R.id.list, "Your slot").performClick();
        content(next(MySlotModalActivity.class)).findViewById(R.id.request).performClick();
        AddUserToSlotModalActivity invite = next(AddUserToSlotModalActivity.class);
        item(content(invite), R.id.list, "Grace Hopper").performClick();
        assertTrue(TestServer.idleUntil(invite::isFinishing, 5_000));

        JsonObject meeting = new JsonParser().parse(call("GET", "/users/u3/slot_requests.json", "u3", null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("u1", meeting.get("user_id").getAsString());
        // The invited user gets the meeting at status 1, the value an accepted request holds, not
        // the 0 of a fresh request.
        assertEquals(1, meeting.get("status").getAsInt());
        assertEquals(picked, meeting.get("start").getAsLong());
    }

    @Test
    public void aMeetingRequestShowsInTheCalendarOfTheSlotsOwnerWhoAcceptsIt() throws Exception {
        keep("slot_requests");
        keep("users");
        // Ada (u1) requests Alan's slot sl1 on the server; the app is then logged in as Alan, the
        // owner.
        call("POST", "/users/u2/slots/sl1/slot_requests.json", "u1", "user_id=u2&slot_id=sl1");
        FeatureModalActivity calendar = feature(home("alan@example.com", "4321"), 24);
        item(content(calendar), R.id.list, "Ada Lovelace").performClick();
        ConfirmMeetingModalActivity confirm = next(ConfirmMeetingModalActivity.class);
        content(confirm).findViewById(R.id.request).performClick();
        assertTrue(TestServer.idleUntil(confirm::isFinishing, 5_000));
        // Status 1 once the owner accepts.
        assertEquals(1, new JsonParser().parse(call("GET", "/users/u2/slot_requests.json", "u2", null)).getAsJsonArray().get(0)
                .getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void aRequestorCancelsHerRequestFromHerCalendarWhichFreesTheSlot() throws Exception {
        keep("slot_requests");
        keep("users");
        // The same seeded request, but the app stays logged in as Ada, the requestor.
        call("POST", "/users/u2/slots/sl1/slot_requests.json", "u1", "user_id=u2&slot_id=sl1");
        FeatureModalActivity calendar = feature(Screens.home(), 24);
        item(content(calendar), R.id.list, "Alan Turing").performClick();
        ConfirmMeetingModalActivity confirm = next(ConfirmMeetingModalActivity.class);
        content(confirm).findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestServer.idleUntil(confirm::isFinishing, 5_000));
        // Cancelling sets the request to status 2, and the bookable slot is back to status 0.
        assertEquals(2, new JsonParser().parse(call("GET", "/users/u2/slot_requests.json", "u1", null)).getAsJsonArray().get(0)
                .getAsJsonObject().get("status").getAsInt());
        assertEquals(0, new JsonParser().parse(call("GET", "/users/u2/slots.json?can_book=true", "u1", null)).getAsJsonArray().get(0)
                .getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void aScannedBadgeAddsItsAttendeeAsATaggedLeadAndTheLeadsGoToMyMail() throws Exception {
        set("app.features.27.config.is_export_enabled", new JsonPrimitive(true));
        set("lead_exports", new JsonArray());
        // Position 23 of the grid is the leads feature.
        FeatureModalActivity contacts = feature(Screens.home(), 23);
        content(contacts).findViewById(R.id.scan_btn).performClick();
        // The camera permission is granted before the scan screen opens, so it does not stop to
        // ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Gives any sound the scanner plays a 100 ms length, since Robolectric has no real media
        // to read.
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Activity scan = next(io.aida.plato.activities.my_contacts.ScanContactModalActivity.class);
        BarcodeView camera = ((DecoratedBarcodeView) scan.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // The barcode view's private callback is fetched by reflection so a decoded result can be
        // delivered directly, without a camera.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        TestServer.idleUntil(() -> false, 1_000);
        ((BarcodeCallback) callback.get(camera)).barcodeResult(new BarcodeResult(new Result("TICKET-U2", null, null, BarcodeFormat.QR_CODE), null));
        AddContactModalActivity add = next(AddContactModalActivity.class);
        // The ticket code resolves to Alan Turing's profile.
        assertEquals("Alan Turing", text(content(add), R.id.profile_name));
        content(add).findViewById(R.id.add_btn).performClick();
        item(content(add), R.id.tags_list, "Hardware").performClick();
        content(add).findViewById(R.id.save_with_tags).performClick();
        assertTrue(add.isFinishing());
        // The contacts list is resumed by hand to reload after the add screen finishes.
        new Instrumentation().callActivityOnResume(contacts);
        TestServer.idleUntil(() -> false, 1_500);
        item(content(contacts), R.id.list, "Alan Turing");
        // The newest lead is the last record stored for feature f28; its tags are saved as a JSON
        // array inside a string.
        JsonArray leads = TestServer.start().getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", "/feature_selections/f28/my_contacts.json");
        assertEquals("[\"Hardware\"]", leads.get(leads.size() - 1).getAsJsonObject().get("tags").getAsString());

        // The export goes to the logged-in user's address, checked below.
        content(contacts).findViewById(R.id.export_leads).performClick();
        TestServer.idleUntil(() -> false, 1_500);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Your leads are on their way to your e-mail"));
        // Swapping in an empty array both reads the export records and clears them; the first
        // record is the one this export made, since the list was emptied at the start.
        assertEquals("ada@example.com", TestServer.start().set(ORG, "lead_exports", new JsonArray()).getAsJsonArray().get(0).getAsJsonObject().get("sent_to").getAsString());
    }

    @Test
    public void anOfflineContactNeedsAFirstNameAndIsKeptOnTheDevice() throws Exception {
        FeatureModalActivity offline = feature(Screens.home(), 25);
        content(offline).findViewById(R.id.new_contact).performClick();
        EditOfflineContactModalActivity edit = next(EditOfflineContactModalActivity.class);
        // Saving an empty form must keep the screen open and show a toast.
        content(edit).findViewById(R.id.request).performClick();
        assertFalse(edit.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        RecyclerView form = content(edit).findViewById(R.id.list);
        form.measure(0, 0);
        form.layout(0, 0, 480, 2000);
        ((EditText) ((ViewGroup) form.getChildAt(0)).findViewById(R.id.label_edit)).setText("Grace");
        content(edit).findViewById(R.id.request).performClick();
        // With a first name the form saves and finishes; no server call is checked, as the contact
        // stays on the device.
        assertTrue(edit.isFinishing());
        new Instrumentation().callActivityOnResume(offline);
        TestServer.idleUntil(() -> false, 1_000);
        item(content(offline), R.id.list, "Grace").performClick();
        assertTrue(shows(content(next(ShowOfflineContactModalActivity.class)), "Grace"));
    }

    @Test
    public void aNotificationOpensItsPost() throws Exception {
        // Position 4 of the grid is the notifications inbox.
        FeatureModalActivity inbox = feature(Screens.home(), 4);
        item(content(inbox), R.id.list, "Alan Turing").performClick();
        Intent post = Screens.nextScreen();
        assertEquals(PostModalActivity.class.getName(), post.getComponent().getClassName());
        // The notification points to item t1 of feature f2, passed as extras to the post screen.
        assertEquals("f2", post.getStringExtra("feature_id"));
        assertEquals("t1", post.getStringExtra("item_id"));
    }
}
