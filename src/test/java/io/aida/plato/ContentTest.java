/*
 * Robolectric tests that open each content feature from the home screen's More grid, act on its
 * screens as a user would, and check both the views shown and what reached the stub server. Each
 * test starts with feature(), which clicks the More tab, waits for the grid, clicks the cell and
 * opens the intent that click produced; later screens are opened the same way from
 * Screens.nextScreen(). Assertions read visible texts through texts(), lay lists out with layOut()
 * before reading their rows, and poll with TestServer.idleUntil until a view or a server value
 * settles. Tests that change server data keep the value set() returned and put it back in a
 * finally block, and reset() clears TestServer's statics after every test.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.thoughtworks.live2018.R;

import androidx.test.platform.app.InstrumentationRegistry;

import io.aida.plato.activities.blog.LocationModalActivity;
import io.aida.plato.activities.connects.ShowImageModalActivity;
import io.aida.plato.activities.exhibitors.ExhibitorModalActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.activities.sponsors.SponsorModalActivity;
import io.aida.plato.components.camera.FullScreenPlayerModalActivity;
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.feature.AlbumGalleryList;
import io.aida.plato.feature.GalleryViewFeature;
import io.aida.plato.models.AlbumItem;
import io.aida.plato.models.ItemLink;
import io.aida.plato.stub.PlatoServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The content features, each reached from the home screen's More grid (f5 is its first cell). */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * The organisation path passed to every server.set call; getRecords takes the same three
     * segments as separate arguments.
     */
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c";

    /**
     * Runs after every test, so static state held by TestServer does not carry into the next test.
     */
    @After
    public void reset() throws Exception {
        TestServer.clearStatics();
    }

    /** Opens feature fN from the More grid: its FeatureModalActivity. */
    private static Activity feature(BottomNavigationActivity home, int n) throws Exception {
        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(4).performClick();
        // Clicking child 4 of the bottom bar selects the More tab. The fragment is fetched from
        // the pager adapter at the same index 4 and may have no view yet, hence the wait of up to
        // 3 s for its list. Grid positions are offset by 5 because f5 is the first cell: for f15,
        // position 10 is scrolled to, laid out so its holder exists, and clicked. The click only
        // records an intent, which opened() turns into the feature's activity.
        Fragment more = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(4);
        TestServer.idleUntil(() -> more.getView() != null && more.getView().findViewById(R.id.list) != null, 3_000);
        RecyclerView grid = more.getView().findViewById(R.id.list);
        grid.scrollToPosition(n - 5);
        layOut(grid);
        grid.findViewHolderForAdapterPosition(n - 5).itemView.performClick();
        return opened(Screens.nextScreen());
    }

    /**
     * Starts the activity for the intent, then lets the test loop run for a fixed 1.5 s because
     * the condition never becomes true. The result of idleUntil is ignored; the pause gives the
     * screen time to load its data before a test reads it.
     */
    private static Activity opened(Intent intent) throws Exception {
        Activity activity = Screens.open(intent);
        TestServer.idleUntil(() -> false, 1_500);
        return activity;
    }

    /** The view of the screen's fragment. */
    private static View content(Activity screen) {
        // Expects a FragmentActivity with a fragment in fragment_container and returns that
        // fragment's root view, where each feature screen's lists and buttons are looked up.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /**
     * A RecyclerView has no children until it is measured and laid out, so this forces an exact
     * 1080 by 1920 pass. Only the rows that fit that area become children. The same list is
     * returned so calls can be chained.
     */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * position is a child index among the laid-out rows, not an adapter position; the two match
     * only while the list is scrolled to its top, as it is right after a screen opens.
     */
    private static View item(View screen, int id, int position) {
        return layOut((RecyclerView) screen.findViewById(id)).getChildAt(position);
    }

    /** The texts that the views show. */
    private static List<String> texts(View view) {
        // Walks the tree depth first and collects the trimmed text of each visible TextView. A
        // view that is not VISIBLE is skipped with its whole subtree, so texts inside a hidden
        // container never count. Empty strings are kept, and contains checks match whole texts
        // only.
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The twitter tags set for f15 become the text of the tweet intent: "#plato" and "#summit" are
     * joined by a space and encoded, each '#' as %23 and the space as +, giving
     * text=%23plato+%23summit.
     */
    @Test
    public void theSocialWallShowsTweetsAndInstagramPostsAndTweetsWithItsTags() throws Exception {
        PlatoServer server = TestServer.start();
        // set returns the tags it replaced, and the finally block restores them so later tests see
        // the seeded value.
        JsonElement tags = server.set(ORG, "social_tags.f15.twitter", new com.google.gson.JsonParser().parse("[\"#plato\", \"#summit\"]"));
        try {
            View social = content(feature(Screens.home(), 15));
            List<String> wall = texts(social);
            assertTrue(wall.toString(), wall.containsAll(List.of("@ada", "via Twitter", "alan", "via Instagram")));
            ((FloatingActionsMenu) social.findViewById(R.id.timeline_posts)).toggle();
            assertEquals("the tweet menu's overlay", View.VISIBLE, social.findViewById(R.id.overlay).getVisibility());
            social.findViewById(R.id.tweet_btn).performClick();
            assertEquals("https://twitter.com/intent/tweet?text=%23plato+%23summit", Screens.nextScreen().getDataString());
        } finally {
            server.set(ORG, "social_tags.f15.twitter", tags);
        }
    }

    /**
     * The new tweet is placed ahead of the seeded ones, so it is the first row of the wall. Its
     * delete button hides it (is_published false), and the same button on the admin's second page
     * publishes it again.
     */
    @Test
    public void anAdminHidesATweetFromTheSocialWall() throws Exception {
        PlatoServer server = TestServer.start();
        JsonElement admin = server.set(ORG, "users.0.is_admin", new JsonPrimitive(true));
        // Setting null takes the seeded array out; a copy of it is appended after the new tweet,
        // and the original goes back in the finally block.
        JsonElement seeded = server.set(ORG, "published.f15.social", null);
        JsonArray social = new JsonArray();
        social.add(new com.google.gson.JsonParser().parse("{\"source\": \"twitter\", \"id\": \"t2\", \"identity\": \"t2\", \"text\": \"Slides are up\", "
                + "\"image_url\": \"\", \"feature_selection_id\": \"f15\", \"tag_id\": \"tag1\", \"social_id\": \"soc1\", \"user\": \"@grace\", "
                + "\"is_published\": true, \"user_image_url\": \"\", \"time\": 1796000100, \"likes\": {\"count\": 0}, \"comments\": {\"count\": 0}}"));
        social.addAll(seeded.deepCopy().getAsJsonArray());
        server.set(ORG, "published.f15.social", social);
        try {
            View wall = content(feature(Screens.home(), 15));
            item(wall, R.id.list, 0).findViewById(R.id.delete).performClick();
            // Polls the server's first tweet, which is the one added above, until the hide has
            // been stored.
            assertTrue(TestServer.idleUntil(() -> !tweet(server).get("is_published").getAsBoolean(), 5_000));
            // The list is laid out again on each poll so that rows rebuilt after the change are
            // read rather than stale children.
            assertTrue("the hidden tweet left the wall", TestServer.idleUntil(() -> !texts(layOut(wall.findViewById(R.id.list))).contains("@grace"), 3_000));
            // the admin's second page lists the hidden tweet, which is published again from there
            ViewPager pages = wall.findViewById(R.id.pager);
            pages.setCurrentItem(1);
            // The page's fragment may not have a view right after the switch, so the poll below
            // first waits for its list before looking for the tweet.
            View hidden = ((TabFragmentAdapter) pages.getAdapter()).getItem(1).getView();
            assertTrue(TestServer.idleUntil(() -> hidden.findViewById(R.id.list) != null && texts(layOut(hidden.findViewById(R.id.list))).contains("@grace"), 5_000));
            item(hidden, R.id.list, 0).findViewById(R.id.delete).performClick();
            assertTrue(TestServer.idleUntil(() -> tweet(server).get("is_published").getAsBoolean(), 5_000));
            assertTrue(TestServer.idleUntil(() -> !texts(layOut(hidden.findViewById(R.id.list))).contains("@grace"), 3_000));
        } finally {
            server.set(ORG, "users.0.is_admin", admin);
            server.set(ORG, "published.f15.social", seeded);
        }
    }

    /**
     * Reads the f15 social array by taking it out and putting it back, since set is the only
     * server access used here. Returns its first element, which with the array built above is the
     * added tweet; the array must hold at least one element.
     */
    private static JsonObject tweet(PlatoServer server) {
        JsonElement social = server.set(ORG, "published.f15.social", null);
        server.set(ORG, "published.f15.social", social);
        return social.getAsJsonArray().get(0).getAsJsonObject();
    }

    /**
     * Row 0 of the gallery is an album. Clicking it replaces the list with that album's two items,
     * and row 1 of those is an image whose full-screen screen gets the file URL under the server's
     * base URL.
     */
    @Test
    public void aGalleryAlbumShowsItsImagesAndAnImageOpensFullScreen() throws Exception {
        View gallery = content(feature(Screens.home(), 16));
        assertTrue(texts(gallery).containsAll(List.of("Day one", "Talks")));
        item(gallery, R.id.list, 0).performClick();
        assertEquals(2, ((RecyclerView) gallery.findViewById(R.id.list)).getAdapter().getItemCount());
        item(gallery, R.id.list, 1).performClick();
        Intent image = Screens.nextScreen();
        assertEquals(ShowImageModalActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(TestServer.start().getBaseUrl() + "/files/crowd.png", image.getStringExtra("url"));
    }

    /**
     * Here album row 1 is opened, and its row 0 is a video. The player screen gets a video_path
     * extra and shows its video_player view once opened.
     */
    @Test
    public void aGalleryVideoPlaysFullScreen() throws Exception {
        View gallery = content(feature(Screens.home(), 16));
        item(gallery, R.id.list, 1).performClick();
        item(gallery, R.id.list, 0).performClick();
        Intent video = Screens.nextScreen();
        assertEquals(FullScreenPlayerModalActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(TestServer.start().getBaseUrl() + "/files/keynote.mp4", video.getStringExtra("video_path"));
        assertEquals(View.VISIBLE, content(opened(video)).findViewById(R.id.video_player).getVisibility());
    }

    /**
     * With a single audio album in the gallery, clicking it plays its track in the jcplayer view
     * of the gallery screen itself.
     */
    @Test
    public void aGalleryOfOneAudioAlbumPlaysATrackInItsPlayer() throws Exception {
        PlatoServer server = TestServer.start();
        JsonElement albums = server.set(ORG, "published.f16.galleries.0.albums", new com.google.gson.JsonParser().parse("[{\"id\": \"a3\", \"title\": \"Talks on air\", "
                + "\"kind\": 3, \"cover\": [], \"position\": 1, \"gallery_items\": [{\"id\": \"m4\", \"title\": \"Opening words\", \"description\": \"\", "
                + "\"kind\": 2, \"audio_url\": \"{base}/files/opening.mp3\", \"position\": 1}]}]"));
        try {
            BottomNavigationActivity home = Screens.home();
            View gallery = content(feature(home, 16));
            item(gallery, R.id.list, 0).performClick();
            View player = gallery.findViewById(R.id.jcplayer);
            assertEquals(View.VISIBLE, player.getVisibility());
            assertTrue(texts(player).contains("Opening words"));
            // in a gallery of several albums, the audio album's track plays in the same player
            JsonArray several = server.set(ORG, "published.f16.galleries.0.albums", null).getAsJsonArray();
            several.addAll(albums.deepCopy().getAsJsonArray());
            server.set(ORG, "published.f16.galleries.0.albums", several);
            View galleries = content(feature(home, 16));
            // Row 0 is clicked twice, each time on the list as it stands after the previous click;
            // the audio album stays first in the merged array.
            item(galleries, R.id.list, 0).performClick();
            item(galleries, R.id.list, 0).performClick();
            assertEquals("the in-app player", View.VISIBLE, galleries.findViewById(R.id.jcplayer).getVisibility());
            assertTrue(texts(galleries.findViewById(R.id.jcplayer)).contains("Opening words"));
        } finally {
            // albums still holds the seeded value returned by the first set, so restoring it
            // undoes both replacements.
            server.set(ORG, "published.f16.galleries.0.albums", albums);
        }
    }

    @Test
    public void galleryViewsAndVideoFinishesLeftPendingReachTheServerWithTheNextSync() throws Exception {
        // no screen writes these records (the player is handed only the video's path); what is pending goes up when the
        // home screen syncs its features again
        BottomNavigationActivity home = Screens.home();
        OrganisationLevel level = AppConfig.instance.getCredentials();
        new AlbumGalleryList(home, "f16", level, "a2").saveLocal(new AlbumItem(new JSONObject()
                .put("user_id", "u1").put("item_id", "m3").put("album_id", "a2").put("feature_selection_id", "f16")));
        new GalleryViewFeature(home, "f16", level).save(new ItemLink(new JSONObject().put("user_id", "u1").put("item_id", "m1")), false);
        // Zeroing the last sync time before the resume makes the resumed home screen sync again,
        // and that sync carries the pending records up.
        PreferenceStore.setLastSyncTime(home, level, 0L);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        PlatoServer server = TestServer.start();
        String finish = "/albums/a2/gallery_items/m3/finish.json";
        String view = "/feature_selections/f16/galleries/m1/view.json";
        // Each path must hold exactly one record, so a record sent twice would keep the poll from
        // succeeding.
        assertTrue(TestServer.idleUntil(() -> server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", finish).size() == 1
                && server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", view).size() == 1, 5_000));
        JsonObject finished = server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", finish).get(0).getAsJsonObject();
        assertEquals("f16", finished.get("feature_selection_id").getAsString());
        // Only the presence of the device id is checked, since its value depends on the device.
        assertTrue(finished.has("device_id"));
        assertEquals("u1", server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", view).get(0).getAsJsonObject().get("user_id").getAsString());
    }

    /**
     * The row itself opens the post's detail screen, while the row's comment button opens a
     * comments screen. Pressing Done on the keyboard sends the comment, which then appears in that
     * screen.
     */
    @Test
    public void aBlogPostOpensAndTakesAComment() throws Exception {
        BottomNavigationActivity home = Screens.home();
        View blogs = content(feature(home, 17));
        assertTrue(texts(blogs).containsAll(List.of("Why Plato", "The cave")));
        item(blogs, R.id.list, 0).performClick();
        Intent post = Screens.nextScreen();
        assertEquals(FeatureItemModalActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("Why Plato", ((TextView) content(opened(post)).findViewById(R.id.title)).getText().toString());

        item(blogs, R.id.list, 0).findViewById(R.id.comment).performClick();
        View comments = content(opened(Screens.nextScreen()));
        EditText edit = comments.findViewById(R.id.comment_edit);
        edit.setText("Well argued");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(TestServer.idleUntil(() -> texts(comments).contains("Well argued"), 5_000));
    }

    /** A value of the server's state (read by taking it out and putting it back). */
    private static JsonElement state(String path) {
        // Reads a value by taking it out with set(path, null) and putting it straight back, since
        // set yields the value it replaced. The checked exception from starting the server is
        // rethrown unchecked so the method can be used inside idleUntil lambdas.
        PlatoServer server;
        try {
            server = TestServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JsonElement value = server.set(ORG, path, null);
        server.set(ORG, path, value);
        return value;
    }

    /** A count of the server's state, -1 while there is none. */
    private static int count(String path) {
        // Any runtime exception, such as when the path holds no value or no number, gives -1, so a
        // poll keeps waiting instead of failing. For example, a likes count that has not yet been
        // written reads -1, and a poll for 1 goes on.
        try {
            return state(path).getAsInt();
        } catch (RuntimeException none) {
            return -1;
        }
    }

    /**
     * A like given from the list row is stored on blog index 1 with u1 as top liker. The post's
     * own screen then shows the count "1", and tapping like there unlikes it, which clears the
     * label and brings the server count to 0.
     */
    @Test
    public void aBlogPostLikedInTheListShowsItsLikeAndIsUnlikedOnItsScreen() throws Exception {
        View blogs = content(feature(Screens.home(), 17));
        View cave = item(blogs, R.id.list, 1);
        assertEquals("The cave", ((TextView) cave.findViewById(R.id.title)).getText().toString());
        cave.findViewById(R.id.like).performClick();
        assertTrue(TestServer.idleUntil(() -> count("published.f17.blogs.1.likes.count") == 1, 5_000));
        assertEquals("u1", state("published.f17.blogs.1.top_likers.0.id").getAsString());
        // Sharing is checked only through the MIME type of the intent it sends.
        cave.findViewById(R.id.share).performClick();
        assertEquals("text/plain", Screens.nextScreen().getType());

        cave.performClick();
        View post = content(opened(Screens.nextScreen()));
        // Opening the post also records a view for b2, and that record is waited for before the
        // like count is read.
        String viewed = "/feature_selections/f17/blogs/b2/view.json";
        PlatoServer server = TestServer.start();
        assertTrue(TestServer.idleUntil(() -> server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", viewed).size() > 0, 3_000));
        TextView count = post.findViewById(R.id.like_count);
        assertEquals("1", count.getText().toString());
        post.findViewById(R.id.like).performClick();
        assertTrue(TestServer.idleUntil(() -> count.getText().toString().isEmpty(), 5_000));
        assertEquals(0, count("published.f17.blogs.1.likes.count"));
    }

    /**
     * The location part of the second card opens LocationModalActivity, whose screen shows the
     * address.
     */
    @Test
    public void aBlogPostsLocationOpensItsScreen() throws Exception {
        View blogs = content(feature(Screens.home(), 17));
        View cave = item(blogs, R.id.list, 1);
        assertTrue(texts(cave).contains("Summit hall"));
        cave.findViewById(R.id.location_container).performClick();
        Intent location = Screens.nextScreen();
        assertEquals(LocationModalActivity.class.getName(), location.getComponent().getClassName());
        List<String> shown = texts(content(opened(location)));
        assertTrue(shown.toString(), shown.contains("1 Summit Road"));
    }

    /**
     * Long-pressing the first post opens a bottom sheet. The press and the tap on its Delete entry
     * are retried for up to 3 s until both succeed, and the assertion message lists the sheet's
     * texts and the current user to show why it failed.
     */
    @Test
    public void anAdminDeletesABlogPost() throws Exception {
        PlatoServer server = TestServer.start();
        JsonElement admin = server.set(ORG, "users.0.is_admin", new JsonPrimitive(true));
        // A deep copy is kept because the server's array changes when the post is deleted; the
        // copy goes back in finally.
        JsonElement seeded = state("published.f17.blogs").deepCopy();
        try {
            View blogs = content(feature(Screens.home(), 17));
            assertTrue(texts(blogs.findViewById(R.id.bottomsheet)) + " " + new io.aida.plato.feature.UserAuthService(blogs.getContext(), AppConfig.instance.getCredentials()).getCurrentUser(),
                    TestServer.idleUntil(() -> item(blogs, R.id.list, 0).performLongClick()
                    && TimelineTest.tapMenu(blogs.findViewById(R.id.bottomsheet), "Delete"), 3_000));
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the confirm dialog's positive button, the server keeps a single post, b2, and
            // the first post's title leaves the list.
            assertTrue(TestServer.idleUntil(() -> state("published.f17.blogs").getAsJsonArray().size() == 1, 5_000));
            assertEquals("b2", state("published.f17.blogs.0.identity").getAsString());
            assertTrue(TestServer.idleUntil(() -> !texts(blogs).contains("Why Plato"), 3_000));
        } finally {
            server.set(ORG, "users.0.is_admin", admin);
            server.set(ORG, "published.f17.blogs", seeded);
        }
    }

    /**
     * The first category shows only its own posts, so a post from another category is absent. The
     * new post is written in NewPostActivity, and the screen finishing marks the save as done.
     */
    @Test
    public void aForumCategoryListsItsPostsAndANewOne() throws Exception {
        View forum = content(feature(Screens.home(), 18));
        item(forum, R.id.list, 0).performClick();
        Intent category = Screens.nextScreen();
        View posts = content(opened(category));
        assertTrue(texts(posts).contains("Hiring engineers"));
        assertFalse(texts(posts).contains("Room to share"));

        posts.findViewById(R.id.post_btn).performClick();
        Intent write = Screens.nextScreen();
        assertEquals(NewPostActivity.class.getName(), write.getComponent().getClassName());
        Activity editor = opened(write);
        ((EditText) editor.findViewById(R.id.title_text)).setText("Looking for a co-founder");
        ((EditText) editor.findViewById(R.id.message)).setText("Engines and poetry");
        editor.findViewById(R.id.post).performClick();
        assertTrue(TestServer.idleUntil(editor::isFinishing, 5_000));

        // reopened: the new post follows the older seeded one on the server, and the next page brings neither again
        View reopened = content(opened(category));
        assertTrue(texts(reopened).contains("Looking for a co-founder"));
        RecyclerView list = reopened.findViewById(R.id.list);
        // This wait is expected to run out: the 2 s give a next page time to load, and the count
        // must then still be exactly 2, the seeded post plus the new one.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() > 2, 2_000);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aPresentationWatchedToTheLastSlideIsFinishedOnTheServer() throws Exception {
        // The detail screen lists the slides. One tap of next is made from the slide screen, and a
        // 1 s wait with a condition that never holds lets requests finish. Exactly one finish
        // record from u1 must then be on the server.
        View presentations = content(feature(Screens.home(), 19));
        item(presentations, R.id.list, 0).performClick();
        View detail = content(opened(Screens.nextScreen()));
        assertTrue(texts(detail).containsAll(List.of("The slides of Introducing Plato", "Welcome", "Thanks")));
        detail.findViewById(R.id.start_container).performClick();
        View slides = content(opened(Screens.nextScreen()));
        slides.findViewById(R.id.next).performClick();
        TestServer.idleUntil(() -> false, 1_000);
        JsonArray finished = TestServer.start().getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c",
                "/feature_selections/f19/presentations/pr1/finish.json");
        assertEquals(1, finished.size());
        assertEquals("u1", finished.get(0).getAsJsonObject().get("user_id").getAsString());
    }

    /** The card of a list whose title is the given one. */
    private static View titled(RecyclerView list, String title) {
        // Lays the list out and returns the first row whose visible texts include the title, or
        // null when no laid-out row has it, so rows beyond the 1920-pixel area are never found.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Votes toggle: a second upvote on the same post, given from its comments screen, takes
     * up_votes from 1 back to 0 before the downvote raises down_votes to 1. The comment's vote is
     * stored under a comments key built from the feature and the post path.
     */
    @Test
    public void aForumPostAndACommentOnItAreVotedOn() throws Exception {
        // The deep copy restores the post votes in finally, so later forum tests see the seeded
        // counts.
        JsonElement seeded = state("published.f18.posts").deepCopy();
        try {
            View forum = content(feature(Screens.home(), 18));
            item(forum, R.id.list, 0).performClick();
            View posts = content(opened(Screens.nextScreen()));
            View hiring = titled(posts.findViewById(R.id.list), "Hiring engineers");
            hiring.findViewById(R.id.upvote).performClick();
            assertTrue(TestServer.idleUntil(() -> count("published.f18.posts.0.up_votes") == 1, 5_000));

            hiring.findViewById(R.id.comment).performClick();
            View comments = content(opened(Screens.nextScreen()));
            comments.findViewById(R.id.upvote).performClick();
            assertTrue(TestServer.idleUntil(() -> count("published.f18.posts.0.up_votes") == 0, 5_000));
            comments.findViewById(R.id.downvote).performClick();
            assertTrue(TestServer.idleUntil(() -> count("published.f18.posts.0.down_votes") == 1, 5_000));

            EditText edit = comments.findViewById(R.id.comment_edit);
            edit.setText("Count me in");
            edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // The new comment's row may show up only after the send, so the list is searched until
            // it holds the text; the second titled call finds the same row for its upvote.
            assertTrue(TestServer.idleUntil(() -> titled(comments.findViewById(R.id.list), "Count me in") != null, 5_000));
            titled(comments.findViewById(R.id.list), "Count me in").findViewById(R.id.upvote).performClick();
            assertTrue(TestServer.idleUntil(() -> count("comments.f18/posts/p1.0.up_votes") == 1, 5_000));
        } finally {
            TestServer.start().set(ORG, "published.f18.posts", seeded);
        }
    }

    /**
     * Likes toggle: the first tap shows "1" and stores one like on presentation 0 of f19, and the
     * second tap brings the stored count back to 0. A comment is then sent the same way as on
     * blogs.
     */
    @Test
    public void aPresentationIsLikedAndUnlikedAndTakesAComment() throws Exception {
        View presentations = content(feature(Screens.home(), 19));
        item(presentations, R.id.list, 0).performClick();
        View detail = content(opened(Screens.nextScreen()));
        TextView likes = detail.findViewById(R.id.like_count);
        detail.findViewById(R.id.like).performClick();
        assertTrue(TestServer.idleUntil(() -> likes.getText().toString().equals("1"), 5_000));
        assertEquals(1, count("published.f19.presentations.0.likes.count"));
        detail.findViewById(R.id.like).performClick();
        assertTrue(TestServer.idleUntil(() -> count("published.f19.presentations.0.likes.count") == 0, 5_000));

        detail.findViewById(R.id.comment).performClick();
        View comments = content(opened(Screens.nextScreen()));
        EditText edit = comments.findViewById(R.id.comment_edit);
        edit.setText("Clear slides");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(TestServer.idleUntil(() -> texts(comments).contains("Clear slides"), 5_000));
    }

    @Test
    public void aPresentationWithoutASlideshowOpensAndTakesAComment() throws Exception {
        PlatoServer server = TestServer.start();
        // set returns the slideshow it removed, and the finally block puts it back; without it the
        // detail screen still opens and its comment button still leads to CommentsModalActivity.
        JsonElement slideshow = server.set(ORG, "published.f19.presentations.0.slideshow", null);
        try {
            View presentations = content(feature(Screens.home(), 19));
            item(presentations, R.id.list, 0).performClick();
            View detail = content(opened(Screens.nextScreen()));
            detail.findViewById(R.id.comment).performClick();
            assertEquals(CommentsModalActivity.class.getName(), Screens.nextScreen().getComponent().getClassName());
        } finally {
            server.set(ORG, "published.f19.presentations.0.slideshow", slideshow);
        }
    }

    @Test
    public void aScheduledPresentationRemindsOfItAndTheReminderOpensIt() throws Exception {
        PlatoServer server = TestServer.start();
        // The schedule card is shown only with this config flag set at features index 18. The
        // confirm dialog sends a schedule record, and the card's label turns to "Scheduled".
        JsonElement shown = server.set(ORG, "app.features.18.config.show_schedule_presentation", new JsonPrimitive(true));
        try {
            View presentations = content(feature(Screens.home(), 19));
            item(presentations, R.id.list, 0).performClick();
            View detail = content(opened(Screens.nextScreen()));
            detail.findViewById(R.id.schedule_presentation_card).performClick();
            // Half a second with a never-true condition gives the dialog time to show before
            // getLatestDialog reads it.
            TestServer.idleUntil(() -> false, 500);
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            String path = "/feature_selections/f19/presentations/pr1/schedule.json";
            assertTrue(TestServer.idleUntil(() -> server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", path).size() > 0, 5_000));
            JsonObject scheduled = server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", path).get(0).getAsJsonObject();
            assertEquals("u1", scheduled.get("user_id").getAsString());
            assertTrue(((TextView) detail.findViewById(R.id.schedule_presentation)).getText().toString().startsWith("Scheduled"));

            Context app = RuntimeEnvironment.getApplication();
            ShadowAlarmManager.ScheduledAlarm reminder = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            // The alarm is set 30 minutes before the scheduled time, with seconds turned into
            // milliseconds: for a scheduled_date of 1,000,000 the trigger is 1,000,000,000 −
            // 1,800,000 = 998,200,000 ms.
            assertEquals(scheduled.get("scheduled_date").getAsLong() * 1000 - 30 * 60 * 1000, reminder.getTriggerAtMs());
            // Sending the alarm's PendingIntent and idling the main looper runs what the alarm
            // triggers, which posts the notification read below.
            reminder.operation.send();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            assertEquals(NotificationManager.IMPORTANCE_DEFAULT, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()).getImportance());
            // The notification's content intent holds several saved intents; the one at index 1 is
            // the screen it opens, presentation pr1 in FeatureItemModalActivity.
            Intent opened = shadowOf(notification.contentIntent).getSavedIntents()[1];
            assertEquals(FeatureItemModalActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("pr1", opened.getStringExtra("item_id"));
        } finally {
            server.set(ORG, "app.features.18.config.show_schedule_presentation", shown);
        }
    }

    @Test
    public void aLessonOpensItsPresentationAsAPresentation() throws Exception {
        // The lesson's first item is a presentation. Its intent carries force_feature_type
        // "Presentations", and the opened screen shows that presentation's slides.
        View lessons = content(feature(Screens.home(), 20));
        item(lessons, R.id.list, 0).performClick();
        View lesson = content(opened(Screens.nextScreen()));
        assertTrue(texts(lesson).containsAll(List.of("Getting started", "Plato in ten minutes")));
        item(lesson, R.id.list, 0).performClick();
        Intent presentation = Screens.nextScreen();
        assertEquals("Presentations", presentation.getStringExtra("force_feature_type"));
        assertTrue(texts(content(opened(presentation))).contains("The slides of Plato in ten minutes"));
    }

    @Test
    public void aLessonOpensItsAssessmentAndItsSurveyAsSuch() throws Exception {
        View lessons = content(feature(Screens.home(), 20));
        item(lessons, R.id.list, 0).performClick();
        View lesson = content(opened(Screens.nextScreen()));
        // Items are found by title rather than by row. Each intent carries the type it should open
        // as, Assessments or Surveys, and the opened screen shows its first question.
        List<String> items = texts(layOut(lesson.findViewById(R.id.list)));
        assertTrue(items.toString(), items.containsAll(List.of("Plato quiz", "Lesson feedback")));
        titled(lesson.findViewById(R.id.list), "Plato quiz").performClick();
        Intent assessment = Screens.nextScreen();
        assertEquals("Assessments", assessment.getStringExtra("force_feature_type"));
        assertTrue(texts(content(opened(assessment))).contains("Who taught Aristotle?"));
        titled(lesson.findViewById(R.id.list), "Lesson feedback").performClick();
        Intent survey = Screens.nextScreen();
        assertEquals("Surveys", survey.getStringExtra("force_feature_type"));
        assertTrue(texts(content(opened(survey))).contains("Was the lesson clear?"));
    }

    @Test
    public void infoAndFaqShowTheirTabsAndSections() throws Exception {
        // Both features are opened from the same home activity. Info must show its tab names and
        // section texts, and FAQ must show a question with its answer.
        BottomNavigationActivity home = Screens.home();
        List<String> info = texts(content(feature(home, 21)));
        assertTrue(info.toString(), info.containsAll(List.of("Venue", "Wifi", "Getting there", "Take the summit train", "plato-guest")));
        List<String> faq = texts(content(feature(home, 22)));
        assertTrue(faq.toString(), faq.containsAll(List.of("When does it start?", "At nine on the first day")));
    }

    @Test
    public void aWebLinkOpensInTheBrowser() throws Exception {
        View links = content(feature(Screens.home(), 23));
        assertTrue(texts(links).containsAll(List.of("Summit site", "Tickets")));
        item(links, R.id.list, 0).performClick();
        // The first link's data keeps its trailing slash and the second's has none, so each URL
        // comes through as seeded; the second is also checked to be ACTION_VIEW.
        assertEquals("https://summit.example/", Screens.nextScreen().getDataString());
        item(links, R.id.list, 1).performClick();
        Intent browser = Screens.nextScreen();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://tickets.example", browser.getDataString());
    }

    @Test
    public void theCountdownCountsDownToTheSeededDate() throws Exception {
        View countdown = content(feature(Screens.home(), 24));
        // The days shown are the whole days left, rounded down by toDays: 100,000 seconds left
        // give 1.
        long left = Instant.parse("2030-06-01T09:00:00Z").getEpochSecond() - Instant.now().getEpochSecond();
        assertEquals(String.valueOf(TimeUnit.SECONDS.toDays(left)), ((TextView) countdown.findViewById(R.id.days_value)).getText().toString());
        assertEquals("1 June 2030", ((TextView) countdown.findViewById(R.id.countdown_date)).getText().toString());
        TextView seconds = countdown.findViewById(R.id.secs_value);
        String before = seconds.getText().toString();
        // The seconds label must change within 3 s, which shows that the countdown keeps ticking.
        assertTrue(TestServer.idleUntil(() -> !seconds.getText().toString().equals(before), 3_000));
    }

    @Test
    public void theShowcaseShowsTheImageOfTheUsersStanding() throws Exception {
        // Only the served files are checked: the image for the user's standing is fetched, and the
        // one for every user is not.
        feature(Screens.home(), 25);
        List<String> files = TestServer.start().getServedFiles();
        assertTrue(files.contains("/files/showcase-gold.png"));
        assertFalse(files.contains("/files/showcase-all.png"));
    }

    @Test
    public void aSponsorOpensItsDetails() throws Exception {
        // The sponsor screen must show its name, description, email address and website.
        View sponsors = content(feature(Screens.home(), 26));
        item(sponsors, R.id.list, 0).performClick();
        Intent sponsor = Screens.nextScreen();
        assertEquals(SponsorModalActivity.class.getName(), sponsor.getComponent().getClassName());
        List<String> details = texts(content(opened(sponsor)));
        assertTrue(details.toString(), details.containsAll(List.of("Analytical Engines", "We build engines", "info@ae.example", "ae.example")));
    }

    @Test
    public void anExhibitorOpensItsDetailsAndProducts() throws Exception {
        View exhibitors = content(feature(Screens.home(), 27));
        // The card shows hall and stand joined by a middle dot. The exhibitor screen must show its
        // name, contact, products and brochure.
        assertTrue(texts(exhibitors).contains("Hall A · A12"));
        item(exhibitors, R.id.list, 0).performClick();
        Intent exhibitor = Screens.nextScreen();
        assertEquals(ExhibitorModalActivity.class.getName(), exhibitor.getComponent().getClassName());
        List<String> details = texts(content(opened(exhibitor)));
        assertTrue(details.toString(), details.containsAll(List.of("Engines Ltd", "Charles Babbage", "Difference engines", "Engine No. 2", "Engine brochure")));
    }
}
