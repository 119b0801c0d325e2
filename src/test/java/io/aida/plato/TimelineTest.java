/*
 * Drives the app's home screen under Robolectric against the local TestServer, tapping real views
 * and then checking both what the screens show and what the server stored for the org at ORG. A
 * test reaches a tab through tab(), follows each screen the app launches with Screens.nextScreen()
 * and Screens.open() or modal(), and waits on asynchronous work with TestServer.idleUntil. That
 * wait is often given a condition that is never true, so it simply idles for the full time. Cards
 * are found by their text with card(), position() and pollCard(), bottom-sheet rows with
 * tapMenu(), and server values with state(). The admin tests depend on reset() running after each
 * test.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.thoughtworks.live2018.R;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;

import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.activities.timeline.SendNotificationActivity;
import io.aida.plato.util.IntentBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The timeline (tab 1) and polls (tab 2): reading, liking, commenting, posting, voting, polls. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * Runs after every test, passed or failed, so the admin flag set by adminHome() never reaches
     * the next test; the flag is cleared even when the test never set it.
     */
    @After
    public void reset() throws Exception {
        TestServer.start().set(ORG, "users.0.is_admin", null);
        TestServer.clearStatics();
    }

    /**
     * Uses the same index for the bottom bar's child view and the pager adapter's item, so the two
     * must list the tabs in the same order; here 1 is the timeline and 2 the polls.
     */
    private static View tab(BottomNavigationActivity home, int index) throws Exception {
        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(index).performClick();
        // The condition is never true, so this always idles the full 1.5 s while the pager
        // switches and the page's fragment builds its views.
        TestServer.idleUntil(() -> false, 1_500);
        Fragment page = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(index);
        return page.getView();
    }

    /**
     * Every read and write of server state in these tests goes through this org path, so all of
     * them see the same seeded data.
     */
    static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c";

    /** A value of the server's state (read, then put back as it was). */
    static JsonElement state(String path) throws Exception {
        // Setting a path to null hands back the value it held, which is how the value is read; the
        // next line writes it back, so a read costs two writes and leaves the state as it was.
        JsonElement value = TestServer.start().set(ORG, path, null);
        TestServer.start().set(ORG, path, value);
        return value;
    }

    /** Taps the row of a menu sheet whose title is the given one. */
    static boolean tapMenu(View root, String title) {
        // The match is on exact text, and the click goes to the label's parent, the row, because
        // that is what gets tapped; the result is what performClick returns for that row.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(title)) {
            return ((View) root.getParent()).performClick();
        }
        // Searches depth first and stops at the first match, so when two rows share a title only
        // the earlier one in view order is tapped.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapMenu(((ViewGroup) root).getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The card in a list whose text is the given one (null when none is shown). */
    static View card(RecyclerView list, String text) {
        // The position is an index among the list's laid-out children, not an adapter position, so
        // a card scrolled out of view is reported as missing.
        int position = position(list, text);
        return position < 0 ? null : list.getChildAt(position);
    }

    /** The position of the card in a list whose text is the given one (-1 when none is shown). */
    static int position(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView description = list.getChildAt(i).findViewById(R.id.top_description);
            // Cards without a top_description, or with it hidden, are skipped, so headers and poll
            // cards in the same list never match a post's text.
            if (description != null && description.getVisibility() == View.VISIBLE && description.getText().toString().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The fragment a modal screen shows, once it has had time to load. */
    static View modal(Intent intent) throws Exception {
        // The 1.5 s wait lets the screen attach its fragment to fragment_container; asking for it
        // sooner could find no fragment.
        AppCompatActivity screen = (AppCompatActivity) Screens.open(intent);
        TestServer.idleUntil(() -> false, 1_500);
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void theFeedShowsPostsWhoseLikesAndCommentsAreCounted() throws Exception {
        // Both seeded items, the welcome post and the poll question, are expected on the timeline
        // tab.
        RecyclerView list = tab(Screens.home(), 1).findViewById(R.id.list);
        View post = card(list, "Welcome to the Plato summit!");
        assertNotNull(card(list, "Which talk do you look forward to most?"));

        post.findViewById(R.id.like).performClick();
        // The card is found again on each check because the list may rebind its views once the
        // like is saved, which would leave the first view stale.
        TestServer.idleUntil(() -> "1".equals(((TextView) card(list, "Welcome to the Plato summit!").findViewById(R.id.like_count)).getText().toString()), 3_000);
        View liked = card(list, "Welcome to the Plato summit!");
        assertEquals("1", ((TextView) liked.findViewById(R.id.like_count)).getText().toString());
        liked.findViewById(R.id.likers_text).performClick();
        // Tapping the likers text starts a screen that is only recorded, so it is opened here from
        // the recorded intent; the first liker shown is the seeded user.
        RecyclerView likers = modal(Screens.nextScreen()).findViewById(R.id.list);
        assertEquals("Ada Lovelace", ((TextView) likers.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // A tap on the card itself, not on one of its buttons, opens the single post screen.
        liked.performClick();
        Activity item = Screens.open(Screens.nextScreen());
        assertEquals("Welcome to the Plato summit!", ((TextView) item.findViewById(R.id.top_description)).getText().toString());

        liked.findViewById(R.id.comment).performClick();
        View comments = modal(Screens.nextScreen());
        EditText edit = comments.findViewById(R.id.comment_edit);
        edit.setText("See you there");
        // The comment is sent through the keyboard's Done action, not through a button.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView commentList = comments.findViewById(R.id.list);
        TestServer.idleUntil(() -> card(commentList, "See you there") != null, 3_000);
        assertNotNull(card(commentList, "See you there"));
        // Waits a further 500 ms so the timeline card can pick up the new comment count before it
        // is checked.
        TestServer.idleUntil(() -> false, 500);
        assertEquals("1", ((TextView) card(list, "Welcome to the Plato summit!").findViewById(R.id.comments_count)).getText().toString());
    }

    @Test
    public void aPostIsCreatedOnTopEditedAndDeletedButAnEmptyOneIsNotSent() throws Exception {
        BottomNavigationActivity home = Screens.home();
        View timeline = tab(home, 1);
        RecyclerView list = timeline.findViewById(R.id.list);
        timeline.findViewById(R.id.post_btn).performClick();
        Intent request = Screens.nextScreen();
        Activity newPost = Screens.open(request);
        // The count is taken before anything is posted; it is compared again after the empty post
        // and again after the delete.
        int before = state("published.f2.timeline_items").getAsJsonArray().size();
        // With no message, tapping post must store nothing; the 500 ms wait gives a request time
        // to arrive if one were sent.
        newPost.findViewById(R.id.post).performClick();
        TestServer.idleUntil(() -> false, 500);
        assertEquals(before, state("published.f2.timeline_items").getAsJsonArray().size());

        ((TextView) newPost.findViewById(R.id.message)).setText("Hello from Ada");
        newPost.findViewById(R.id.post).performClick();
        // The screen finishing marks that the post was saved.
        TestServer.idleUntil(newPost::isFinishing, 3_000);
        // New timeline items are stored at index 0, newest first; "u1" is the seeded user's id.
        JsonObject stored = state("published.f2.timeline_items").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Hello from Ada", stored.get("text").getAsString());
        assertEquals("u1", stored.getAsJsonObject("user").get("id").getAsString());
        // Returns OK for the original request and then resumes the home screen, so the timeline
        // reloads and shows the new post.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        TestServer.idleUntil(() -> card(list, "Hello from Ada") != null, 3_000);
        // Every card laid out above the new post must have its description hidden, so the new post
        // is the first text card, on top.
        for (int i = 0; i < position(list, "Hello from Ada"); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.top_description).getVisibility());
        }

        // A long press opens the timeline's bottom sheet, which offers Edit and Delete.
        card(list, "Hello from Ada").performLongClick();
        assertTrue(tapMenu(timeline.findViewById(R.id.bottomsheet), "Edit"));
        Activity edit = Screens.open(Screens.nextScreen());
        ((TextView) edit.findViewById(R.id.message)).setText("Hello again from Ada");
        edit.findViewById(R.id.action_button).performClick();
        TestServer.idleUntil(() -> card(list, "Hello again from Ada") != null, 3_000);
        assertNotNull(card(list, "Hello again from Ada"));
        assertEquals("Hello again from Ada", state("published.f2.timeline_items").getAsJsonArray().get(0).getAsJsonObject().get("text").getAsString());

        card(list, "Hello again from Ada").performLongClick();
        assertTrue(tapMenu(timeline.findViewById(R.id.bottomsheet), "Delete"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> false, 1_000);
        assertEquals(before, state("published.f2.timeline_items").getAsJsonArray().size());
        // After resuming, the timeline shows a new_data control, and tapping it reloads the list
        // so the deleted post goes away.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        TestServer.idleUntil(() -> false, 1_500);
        timeline.findViewById(R.id.new_data).performClick();
        TestServer.idleUntil(() -> card(list, "Hello again from Ada") == null, 3_000);
        assertNull(card(list, "Hello again from Ada"));
    }

    /** The votes the server counts for each option of the seeded poll. */
    private static String votes() throws Exception {
        StringBuilder votes = new StringBuilder();
        for (JsonElement option : state("published.f3.polls").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("poll_options")) {
            votes.append(option.getAsJsonObject().get("votes").getAsInt()).append(' ');
        }
        return votes.toString().trim();
    }

    @Test
    public void aPollIsListedAndAVoteIsCountedOnce() throws Exception {
        View polls = tab(Screens.home(), 2);
        RecyclerView list = polls.findViewById(R.id.list);
        pollCard(list, "Which talk do you look forward to most?").performClick();
        View poll = modal(Screens.nextScreen());
        RecyclerView options = poll.findViewById(R.id.options);
        // "0 0" shows the seeded poll has two options and no votes yet.
        assertEquals("0 0", votes());

        // Votes for the second option; the second child of its row then shows that option's share,
        // 100% of a single vote.
        options.getChildAt(1).performClick();
        TestServer.idleUntil(() -> false, 1_500);
        assertEquals("0 1", votes());
        assertEquals("100%", ((TextView) ((ViewGroup) options.getChildAt(1)).getChildAt(1)).getText().toString());
        // A second tap on another option after voting must leave the counts at "0 1", so a user's
        // vote is counted once.
        options.getChildAt(0).performClick();
        TestServer.idleUntil(() -> false, 1_000);
        assertEquals("0 1", votes());
    }

    /** Ada as an organiser: the home screen of the seeded user made an admin for the test (put back by reset()). */
    private static BottomNavigationActivity adminHome() throws Exception {
        // Must run before Screens.home() so the app loads the user as an admin; reset() clears the
        // flag again.
        TestServer.start().set(ORG, "users.0.is_admin", new JsonPrimitive(true));
        return Screens.home();
    }

    @Test
    public void anAdminDraftsAnAnnouncementAndPublishesItToTheTimeline() throws Exception {
        BottomNavigationActivity home = adminHome();
        tab(home, 1).findViewById(R.id.admin_btn).performClick();
        AppCompatActivity admin = (AppCompatActivity) Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> false, 1_000);
        // The request is kept, because its result is handed back to the admin screen later so the
        // drafts list reloads.
        admin.findViewById(R.id.action_button).performClick();
        Intent request = Screens.nextScreen();
        // Camera permission and a content provider under MediaStore's authority are both set up
        // before the photo flow starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(EngagementTest.MediaScanner.class, MediaStore.AUTHORITY);
        // Built through an ActivityController rather than Screens.open so the screen can be
        // recreated below.
        ActivityController<SendNotificationActivity> sending = Robolectric.buildActivity(SendNotificationActivity.class, request).setup();
        sending.get().findViewById(R.id.camera).performClick();
        assertTrue(tapMenu(sending.get().findViewById(R.id.bottomsheet), "Take a photo"));
        ShadowActivity.IntentForResult camera = shadowOf(sending.get()).getNextStartedActivityForResult();
        // the app is stopped while the camera is open, and the screen is made again when the photo comes back
        Activity send = sending.recreate().get();
        // The camera returns OK with an empty intent, and the screen goes on to start the UCrop
        // activity.
        shadowOf(send).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals("com.yalantis.ucrop.UCropActivity", shadowOf(send).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ((TextView) send.findViewById(R.id.message)).setText("Lunch is served");
        send.findViewById(R.id.post).performClick();
        TestServer.idleUntil(() -> false, 1_500);
        // The draft just sent is the last notification; state() is called twice here, and each
        // call restores what it read.
        JsonObject draft = state("notifications").getAsJsonArray().get(state("notifications").getAsJsonArray().size() - 1).getAsJsonObject();
        assertEquals("Lunch is served", draft.get("text").getAsString());
        // The announcement is stored as an unpublished draft until it is published from the admin
        // screen.
        assertFalse(draft.get("is_published").getAsBoolean());

        shadowOf(admin).receiveResult(request, Activity.RESULT_OK, null);
        RecyclerView drafts = admin.findViewById(R.id.list);
        TestServer.idleUntil(() -> card(drafts, "Lunch is served") != null, 3_000);
        assertEquals("Publish", ((TextView) card(drafts, "Lunch is served").findViewById(R.id.publish_button)).getText().toString());
        card(drafts, "Lunch is served").findViewById(R.id.publish_button).performClick();
        // Once published, the draft leaves the drafts list and becomes the newest timeline item,
        // at index 0.
        TestServer.idleUntil(() -> card(drafts, "Lunch is served") == null, 3_000);
        assertNull(card(drafts, "Lunch is served"));
        assertEquals("Lunch is served", state("published.f2.timeline_items").getAsJsonArray().get(0).getAsJsonObject().get("text").getAsString());

        // The timeline is shown again and resumed, and then new_data is tapped to reload it before
        // the announcement is looked for.
        View timeline = tab(home, 1);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        TestServer.idleUntil(() -> false, 1_500);
        timeline.findViewById(R.id.new_data).performClick();
        TestServer.idleUntil(() -> false, 500);
        assertNotNull(card(timeline.findViewById(R.id.list), "Lunch is served"));
    }

    /** The card of a poll list whose question is the given one (null when none is shown). */
    private static View pollCard(RecyclerView list, String question) {
        // Every child must have a question view, since its text is read without a null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.question)).getText().toString().equals(question)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void anAdminCreatesAPollThatIsListedOncePublished() throws Exception {
        BottomNavigationActivity home = adminHome();
        View polls = tab(home, 2);
        polls.findViewById(R.id.new_poll).performClick();
        Activity modal = Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> false, 1_000);
        View form = ((AppCompatActivity) modal).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        int before = state("published.f3.polls").getAsJsonArray().size();
        ((EditText) form.findViewById(R.id.question)).setText("Coffee or tea?");
        ((EditText) form.findViewById(R.id.option_text1)).setText("Coffee");
        // With a question and only one option, the request must store nothing.
        form.findViewById(R.id.request).performClick();
        TestServer.idleUntil(() -> false, 500);
        assertEquals(before, state("published.f3.polls").getAsJsonArray().size());

        ((EditText) form.findViewById(R.id.option_text2)).setText("Tea");
        form.findViewById(R.id.request).performClick();
        TestServer.idleUntil(modal::isFinishing, 10_000);
        // Unlike timeline items, a new poll is appended at the end, so it sits at the old count's
        // index.
        JsonObject draft = state("published.f3.polls").getAsJsonArray().get(before).getAsJsonObject();
        assertEquals("Coffee or tea?", draft.get("question").getAsString());
        assertEquals("Tea", draft.getAsJsonArray("poll_options").get(1).getAsJsonObject().get("option").getAsString());
        assertFalse(draft.get("is_published").getAsBoolean());

        tab(home, 1).findViewById(R.id.admin_btn).performClick();
        Activity admin = Screens.open(Screens.nextScreen());
        // The draft polls list on the admin screen shows the question as a card's top_description,
        // so card() finds it by question.
        RecyclerView drafts = admin.findViewById(R.id.polls);
        TestServer.idleUntil(() -> card(drafts, "Coffee or tea?") != null, 10_000);
        card(drafts, "Coffee or tea?").findViewById(R.id.publish_button).performClick();
        TestServer.idleUntil(() -> card(drafts, "Coffee or tea?") == null, 10_000);
        // Publishing sets is_published on the stored poll instead of removing it.
        assertTrue(state("published.f3.polls").getAsJsonArray().get(before).getAsJsonObject().get("is_published").getAsBoolean());

        RecyclerView list = tab(home, 2).findViewById(R.id.list);
        TestServer.idleUntil(() -> false, 1_500);
        // new_data is tapped on the polls view first obtained from tab 2, which the list reloads
        // from.
        polls.findViewById(R.id.new_data).performClick();
        TestServer.idleUntil(() -> pollCard(list, "Coffee or tea?") != null, 10_000);
        assertNotNull(pollCard(list, "Coffee or tea?"));
    }

    @Test
    public void aPickedPhotoIsCroppedAndPostedWithItsImage() throws Exception {
        BottomNavigationActivity home = Screens.home();
        tab(home, 1);
        File picked = new File(home.getCacheDir(), "picked.png");
        // A 40×20 PNG stands for the picked photo, written to the app's cache directory.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picked);
        // the photo the timeline hands on once it is picked (TimelineFragment, request 1001)
        Intent intent = new Intent(home, NewPostActivity.class);
        new IntentBuilder(intent).putString("path", picked.getAbsolutePath()).withLevel(AppConfig.AndroidVersion.getLevel())
                .putBoolean("post_Image", true).putString("feature_id", "f2").apply();
        Activity newPost = Screens.open(intent);
        Intent cropRequest = Screens.nextScreen();
        // Opening the crop request runs the crop, which finishes OK with a 20×20 result from the
        // 40×20 image, a square of its shorter side.
        Activity crop = Screens.open(cropRequest);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(20, shadowOf(crop).getResultIntent().getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 0));
        assertEquals(20, shadowOf(crop).getResultIntent().getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 0));
        // the crop is written over the picked file; its preview (ImageView.setImageURI) is not shown here, as
        // Robolectric's legacy graphics can't decode it, and the post sends the file itself

        ((TextView) newPost.findViewById(R.id.message)).setText("A photo from the hall");
        newPost.findViewById(R.id.post).performClick();
        TestServer.idleUntil(newPost::isFinishing, 3_000);
        JsonObject stored = state("published.f2.timeline_items").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("A photo from the hall", stored.get("text").getAsString());
        // The stored URL keeps the literal "{base}" prefix followed by "/files/".
        assertTrue(stored.get("image_url").getAsString().startsWith("{base}/files/"));
    }

    @Test
    public void aRecordedVideoIsUploadedToS3AndPosted() throws Exception {
        BottomNavigationActivity home = Screens.home();
        tab(home, 1);
        File video = new File(home.getCacheDir(), "clip.mp4");
        // The file holds only a short text, not real video data; that text is what the upload must
        // carry.
        Files.write(video.toPath(), "a recorded clip".getBytes(StandardCharsets.UTF_8));
        // the frame the post's thumbnail is taken from
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), 2000, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        // the video the timeline hands on once it is recorded (TimelineFragment, request 1012)
        Intent intent = new Intent(home, NewPostActivity.class);
        new IntentBuilder(intent).putString("video_path", video.getAbsolutePath()).withLevel(AppConfig.AndroidVersion.getLevel())
                .putBoolean("post_video", true).putString("feature_id", "f2").apply();
        Activity newPost = Screens.open(intent);
        ((TextView) newPost.findViewById(R.id.message)).setText("The keynote");
        newPost.findViewById(R.id.post).performClick();
        // idleUntil reports whether the condition came true, so a timed-out upload fails here.
        assertTrue(TestServer.idleUntil(newPost::isFinishing, 10_000));
        JsonObject stored = state("published.f2.timeline_items").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("The keynote", stored.get("text").getAsString());
        String url = stored.get("video_url").getAsString();
        // The host is the bucket name, and the key ends in the user id joined to the file name,
        // after one generated path segment.
        assertTrue(url, url.matches("https://plato-uploads/posts/videos/[^/]+/u1_clip\\.mp4"));
        // the object S3 holds (its bucket and key, on the stand-in's port)
        assertEquals("a recorded clip", new String(new URL(TestServer.start().getBaseUrl() + url.substring("https:/".length())).openStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
