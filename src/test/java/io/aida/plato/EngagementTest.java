/*
 * Drives the engagement features through their screens under Robolectric and checks what each one
 * posts to the stub server by reading the records stored under the organisation's paths. The
 * navigation helpers share one route: openFeature taps the fifth bottom tab and then a More-grid
 * cell, next opens the screen that Screens.nextScreen reports, and click scrolls a list so that a
 * row exists before tapping it. Tests that change the organisation go through set, which keeps
 * each value the server returns so that the @After method can write it back and clear the statics
 * before the next test.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.stub.PlatoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Surveys, assessments, challenges, the jigsaw puzzle and the leaderboard, each from the home screen's More grid. */
@RunWith(RobolectricTestRunner.class)
public class EngagementTest {
    /**
     * Organisation path on the stub server: set writes under it, and its three segments address
     * getRecords.
     */
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c";
    /**
     * Splitting gives exactly three ids, level one, level two and the organisation, which
     * getRecords takes in that order.
     */
    private static final String[] LEVEL = ORG.split("/");
    /**
     * Maps each path a test changed to the value the server's set returned for it, which reset
     * writes back after the test.
     */
    private final java.util.Map<String, com.google.gson.JsonElement> changed = new java.util.HashMap<>();

    @After
    public void reset() throws Exception {
        // Restores every changed path before the statics are cleared, so the next test finds the
        // organisation as it was.
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> old : changed.entrySet()) {
            TestServer.start().set(ORG, old.getKey(), old.getValue());
        }
        TestServer.clearStatics();
    }

    /** Changes the organisation on the server until the test ends. */
    private void set(String path, com.google.gson.JsonElement value) throws Exception {
        // Keeps what the server's set returns for this path so that reset can put it back.
        changed.put(path, TestServer.start().set(ORG, path, value));
    }

    /**
     * Reads the records the app has posted to one path of the organisation; a non-empty array
     * means the app sent something there.
     */
    private static JsonArray records(String path) throws Exception {
        return TestServer.start().getRecords(LEVEL[0], LEVEL[1], LEVEL[2], path);
    }

    /** Opens a feature of the More grid (f5 is its first cell) and returns the screen showing it. */
    private static AppCompatActivity openFeature(String featureId) throws Exception {
        // Starts from a fresh home screen built by Screens.home.
        return openFeature(Screens.home(), featureId);
    }

    /**
     * Taps the fifth bottom tab, waits up to 5 s for the More page's grid to get an adapter, then
     * taps the feature's cell: the cell index is the number after "f" minus 5, so "f10" taps cell
     * 5 and "f14" taps cell 9.
     */
    private static AppCompatActivity openFeature(BottomNavigationActivity home, String featureId) throws Exception {
        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(4).performClick();
        // The fifth page of the pager adapter is the More fragment; its view stays null until the
        // page is built, hence the wait that follows.
        Fragment more = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(4);
        TestServer.idleUntil(() -> more.getView() != null && more.getView().findViewById(R.id.list) != null
                && ((RecyclerView) more.getView().findViewById(R.id.list)).getAdapter() != null, 5_000);
        // substring(1) of "f12" gives "12"; an id that is not "f" followed by a number makes
        // parseInt throw NumberFormatException.
        click(more.getView().findViewById(R.id.list), Integer.parseInt(featureId.substring(1)) - 5);
        AppCompatActivity feature = (AppCompatActivity) Screens.open(Screens.nextScreen());
        // The condition is never true, so this idles the full 1.5 s while the feature screen loads
        // its content.
        TestServer.idleUntil(() -> false, 1_500);
        return feature;
    }

    private static View content(AppCompatActivity screen) {
        // Feature screens host their content in the fragment inside fragment_container; this
        // returns that fragment's view.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static void click(RecyclerView list, int position) throws Exception {
        // A RecyclerView binds holders only for rows on screen, so the row is scrolled to and
        // awaited for up to 2 s before its item view is clicked.
        list.scrollToPosition(position);
        TestServer.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2_000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Gives the click's handlers 300 ms of idling before the caller reads the outcome.
        TestServer.idleUntil(() -> false, 300);
    }

    /** The view of a pager's page (the pager adapters keep their pages by position). */
    private static View page(ViewPager pager, int position) throws Exception {
        Object adapter = pager.getAdapter();
        // The quiz pager's adapter exposes its pages through getQuestionFragment and the others
        // through getFragment; both are called by reflection with the position, so an adapter
        // lacking that public method makes getMethod throw.
        String getter = adapter.getClass().getSimpleName().equals("QuizPagerAdapter") ? "getQuestionFragment" : "getFragment";
        return ((Fragment) adapter.getClass().getMethod(getter, int.class).invoke(adapter, position)).getView();
    }

    private static boolean recorded(String path) {
        try {
            // Wraps the checked exception of records in a RuntimeException so the check fits
            // inside an idleUntil condition.
            return records(path).size() > 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the challenge of the Challenges feature and starts its task of the given index: the task's screen. */
    private static AppCompatActivity startTask(BottomNavigationActivity home, int index) throws Exception {
        // "f12" is the Challenges cell; the first challenge in its list is opened.
        click(content(openFeature(home, "f12")).findViewById(R.id.list), 0);
        AppCompatActivity challenge = next();
        ((ViewPager) challenge.findViewById(R.id.pager)).setCurrentItem(index);
        // Idles 500 ms after moving the pager so that the task's page fragment gets created.
        TestServer.idleUntil(() -> false, 500);
        // The fragment manager can also hold the fragments of neighbouring pages, so each one is
        // matched by the id in its "challenge_task" JSON argument: index 2 looks for "ct3", and
        // only that task's start button is clicked.
        for (Fragment task : challenge.getSupportFragmentManager().getFragments()) {
            if (new org.json.JSONObject(task.getArguments().getString("challenge_task")).getString("id").equals("ct" + (index + 1))) {
                task.getView().findViewById(R.id.start).performClick();
            }
        }
        // The start button opens the task's own screen, which is returned.
        return next();
    }

    private static String taskPath(int index) {
        // Indexes are zero-based while task ids start at ct1, so index 0 gives the answers path of
        // ct1 and index 4 that of ct5.
        return "/feature_selections/f12/challenges/ch1/challenge_tasks/ct" + (index + 1) + "/challenge_task_answers.json";
    }

    /** The scanner's camera reads a code: the decoder's "decoded" message to the scanner view. */
    private static void scan(View scanner, String text) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) scanner).getBarcodeView();
        // resultHandler is a private field of BarcodeView, so it is read by reflection.
        Field field = BarcodeView.class.getDeclaredField("resultHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(view);
        // Posts the zxing_decode_succeeded message that the decoder sends, carrying a QR_CODE
        // result with the given text, so the scanner handles the code as if the camera had read
        // it.
        handler.sendMessage(Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)));
        // Idles 500 ms so that the scanner's callbacks, and any toast or finishing they cause,
        // take place.
        TestServer.idleUntil(() -> false, 500);
    }

    private static AppCompatActivity next() throws Exception {
        // Opens the next screen and idles 1.5 s so it can load.
        AppCompatActivity screen = (AppCompatActivity) Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> false, 1_500);
        return screen;
    }

    /**
     * Presses the positive button of the most recently shown dialog, which is the submit
     * confirmation in the survey, assessment and quiz tests, then idles 500 ms.
     */
    private static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> false, 500);
    }

    @Test
    public void aCompletedSurveysAnswersReachTheServer() throws Exception {
        // "f10" is the Surveys cell; the first survey is opened.
        View surveys = content(openFeature("f10"));
        click(surveys.findViewById(R.id.list), 0);
        View survey = content(next());
        ViewPager pager = survey.findViewById(R.id.survey_questions_pager);
        // Answers the first question with its first option.
        click(page(pager, 0).findViewById(R.id.options), 0);
        // The next control moves on to the second question, whose page then exists for page(pager,
        // 1).
        survey.findViewById(R.id.next_container).performClick();
        TestServer.idleUntil(() -> false, 500);
        ((EditText) page(pager, 1).findViewById(R.id.answer_edit)).setText("More coffee");
        survey.findViewById(R.id.next_container).performClick();
        // On the last question the next control asks for confirmation, and accepting it submits
        // the survey.
        confirm();

        String path = "/feature_selections/f10/surveys/sv1/survey_results.json";
        // Waits up to 5 s for the post to reach the server; the lambda repeats the recorded helper
        // inline.
        assertTrue(TestServer.idleUntil(() -> {
            try {
                return records(path).size() > 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 5_000));
        // survey_answers holds the answers as a JSON string, so it is parsed again; it maps
        // question ids to answers, sq1 to its chosen option ids and sq2 to its free text.
        JsonObject answers = new JsonParser().parse(records(path).get(0).getAsJsonObject().get("survey_answers").getAsString()).getAsJsonObject();
        assertEquals("so1", answers.getAsJsonObject("sq1").getAsJsonArray("options").get(0).getAsString());
        assertEquals("More coffee", answers.getAsJsonObject("sq2").get("answer_text").getAsString());
    }

    @Test
    public void anAssessmentShowsItsScoreFromTheAnswers() throws Exception {
        // "f11" is the Assessments cell; the list is kept so its score can be read afterwards.
        View assessments = content(openFeature("f11"));
        RecyclerView list = assessments.findViewById(R.id.list);
        click(list, 0);
        View assessment = content(next());
        ViewPager pager = assessment.findViewById(R.id.assessment_questions_pager);
        // Option 0 goes to the first question and option 1 to the second; the expected score of
        // 1/2 means exactly one of these is right in the stub data.
        click(page(pager, 0).findViewById(R.id.options), 0);
        assessment.findViewById(R.id.next_container).performClick();
        TestServer.idleUntil(() -> false, 500);
        click(page(pager, 1).findViewById(R.id.options), 1);
        assessment.findViewById(R.id.next_container).performClick();
        confirm();

        String path = "/feature_selections/f11/assessments/as1/assessment_answers.json";
        assertTrue(TestServer.idleUntil(() -> recorded(path), 5_000));
        assertEquals("true", records(path).get(0).getAsJsonObject().get("is_complete").getAsString());
        // Rebinds the assessment rows so that the first one shows the score of the submitted
        // answers.
        list.getAdapter().notifyDataSetChanged();
        TestServer.idleUntil(() -> false, 500);
        // The score text ends with " 1/2": one right answer out of two questions.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.score)).getText().toString().endsWith(" 1/2"));
    }

    @Test
    public void aSolvedPuzzleIsRecorded() throws Exception {
        // "f14" is the puzzle cell; the first puzzle is opened.
        click(content(openFeature("f14")).findViewById(R.id.list), 0);
        View puzzle = content(next());
        RecyclerView grid = puzzle.findViewById(R.id.grid);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Tapping tile 0 and then tile 1 makes one move, which solves this puzzle, as the recorded
        // move count of 1 and the visible win text show.
        click(grid, 0);
        click(grid, 1);
        TestServer.idleUntil(() -> false, 1_000);

        String path = "/feature_selections/f14/puzzles/pz1/puzzle_results.json";
        assertTrue(TestServer.idleUntil(() -> recorded(path), 5_000));
        assertEquals("1", records(path).get(0).getAsJsonObject().get("moves").getAsString());
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.win_text).getVisibility());
    }

    @Test
    public void aQuizTaskScoresItsRightAnswers() throws Exception {
        // Task index 0 is ct1, a quiz that uses the assessment question layout.
        View quiz = content(startTask(Screens.home(), 0));
        ViewPager pager = quiz.findViewById(R.id.assessment_questions_pager);
        click(page(pager, 0).findViewById(R.id.options), 0);
        quiz.findViewById(R.id.next_container).performClick();
        TestServer.idleUntil(() -> false, 500);
        click(page(pager, 1).findViewById(R.id.options), 1);
        quiz.findViewById(R.id.next_container).performClick();
        confirm();

        assertTrue(TestServer.idleUntil(() -> recorded(taskPath(0)), 5_000));
        // The quiz record carries 5 points for the answers given.
        assertEquals(5, records(taskPath(0)).get(0).getAsJsonObject().get("points").getAsInt());
    }

    @Test
    public void aScannedCodeCompletesItsTaskOnlyWhenItMatchesAndThePointsShowOnTheLeaderboard() throws Exception {
        set("users.0.points", new JsonPrimitive(0));
        set("users.1.monthly_points", new JsonPrimitive(30));
        set("app.features.12.config", new JsonParser().parse("{\"show_points\":true,\"use_teams\":true,\"show_monthly_rankings\":true}"));
        // The values set above give the first user 0 points and the second user 30 monthly points,
        // and turn on points, teams and monthly rankings in the config of feature index 12; the
        // camera permission lets the scanner open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric's media player shadow needs media info for each data source; this provider
        // gives every source an empty MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // One home screen is kept so that the leaderboard is later opened from the same screen
        // that ran the task.
        BottomNavigationActivity home = Screens.home();
        // Task index 2 is ct3, the code-scanning task.
        AppCompatActivity task = startTask(home, 2);
        View scanner = content(task).findViewById(R.id.barcode_scanner);
        // A code that does not match leaves the task open and shows a toast ending in "Not the
        // correct code".
        scan(scanner, "PLATO-WINDOW");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Not the correct code"));
        assertFalse(task.isFinishing());
        // The matching code finishes the task screen, and its answer is posted.
        scan(scanner, "PLATO-DOOR");
        assertTrue(task.isFinishing());
        assertTrue(TestServer.idleUntil(() -> recorded(taskPath(2)), 5_000));

        // the teams come first; "All time" and "This month" load when their tabs are tapped
        View board = content(openFeature(home, "f13"));
        // Tab 1 is "All time": the second row carries the 5 points earned by the scan.
        RecyclerView rows = tab(board, 1);
        assertEquals("Alan", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Ada", ((TextView) rows.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals("5", ((TextView) rows.getChildAt(1).findViewById(R.id.points_only)).getText().toString());
        // Tab 2 is "This month", where the first row shows the 30 monthly points set above.
        RecyclerView monthly = tab(board, 2);
        assertEquals("Alan", ((TextView) monthly.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("30", ((TextView) monthly.getChildAt(0).findViewById(R.id.points_only)).getText().toString());
    }

    /** Taps a tab of the leaderboard: the list of its page once it shows rows. */
    private static RecyclerView tab(View board, int position) throws Exception {
        ((com.google.android.material.tabs.TabLayout) board.findViewById(R.id.tabs)).getTabAt(position).select();
        // Selecting the tab builds its page, and the page fragment is read from the pager adapter
        // at the same position.
        Fragment page = ((TabFragmentAdapter) ((ViewPager) board.findViewById(R.id.pager)).getAdapter()).getItem(position);
        // More than one row is required because the test reads the first two; the wait lasts up to
        // 5 s.
        assertTrue("tab " + position + " shows no rows", TestServer.idleUntil(() -> page.getView() != null && page.getView().findViewById(R.id.list) != null
                && ((RecyclerView) page.getView().findViewById(R.id.list)).getChildCount() > 1, 5_000));
        return page.getView().findViewById(R.id.list);
    }

    @Test
    public void aGpsCheckInIsOnlyOpenWithinTheRadius() throws Exception {
        // Grants location permissions, enables the GPS provider and sets a last known location
        // before the task starts, so the task reads a known position first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(51.5155, -0.1420));
        AppCompatActivity task = startTask(Screens.home(), 3);
        TestServer.idleUntil(() -> false, 1_500);
        // At that first position the check-in button is disabled because it lies outside the
        // task's radius.
        assertFalse(task.findViewById(R.id.check_in).isEnabled());
        assertEquals("Check in", ((TextView) task.findViewById(R.id.check_in)).getText().toString());

        // A new location is delivered through the location manager to its listeners, and from this
        // one the button becomes enabled.
        shadowOf(locations).simulateLocation(at(51.5073, -0.1277));
        TestServer.idleUntil(() -> false, 500);
        assertTrue(task.findViewById(R.id.check_in).isEnabled());
        task.findViewById(R.id.check_in).performClick();
        assertTrue(TestServer.idleUntil(() -> recorded(taskPath(3)), 5_000));
        // The check-in record carries 5 points.
        assertEquals(5, records(taskPath(3)).get(0).getAsJsonObject().get("points").getAsInt());
    }

    @Test
    public void aPhotoTaskUploadsThePictureTheCameraTook() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers MediaScanner under the media store's authority so that calls the camera flow
        // makes to that authority get an answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        AppCompatActivity task = startTask(Screens.home(), 1);
        // The photo task starts the camera for a result straight away; its intent names the output
        // file in the "output" extra.
        ShadowActivity.IntentForResult camera = shadowOf(task).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // Writes a 40 by 30 JPEG to that file, as a camera app would.
        try (FileOutputStream picture = new FileOutputStream(((Uri) camera.intent.getParcelableExtra("output")).getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 100, picture);
        }
        // Delivers RESULT_OK for the camera intent, after which the task asks for the crop screen.
        shadowOf(task).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // the crop screen is left uncropped (showing a cropped picture needs an image decoder Robolectric's legacy graphics lack)
        ShadowActivity.IntentForResult crop = shadowOf(task).getNextStartedActivityForResult();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        // Cancelling the crop leaves the uncropped picture for submission.
        shadowOf(task).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        TestServer.idleUntil(() -> false, 300);
        content(task).findViewById(R.id.submit).performClick();

        assertTrue(TestServer.idleUntil(() -> recorded(taskPath(1)), 5_000));
        // The record names the uploaded photo by a path ending in ".png" and carries 5 points.
        assertTrue(records(taskPath(1)).get(0).getAsJsonObject().get("photo").getAsString().endsWith(".png"));
        assertEquals(5, records(taskPath(1)).get(0).getAsJsonObject().get("points").getAsInt());
    }

    @Test
    public void aPuzzleTaskCompletesWhenSolved() throws Exception {
        // Task index 4 is ct5, a puzzle that one move solves, as in the puzzle feature.
        RecyclerView grid = content(startTask(Screens.home(), 4)).findViewById(R.id.grid);
        click(grid, 0);
        click(grid, 1);
        assertTrue(TestServer.idleUntil(() -> recorded(taskPath(4)), 5_000));
        assertEquals("1", records(taskPath(4)).get(0).getAsJsonObject().get("moves").getAsString());
        assertEquals(5, records(taskPath(4)).get(0).getAsJsonObject().get("points").getAsInt());
    }

    /** The device's media scanner, which Android asks to scan the file a camera is to write (the file stays where it is). */
    public static final class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // Answers every call with the file Uri of the path argument under EXTRA_STREAM,
            // whatever the method name.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the other operations return null or
            // zero because nothing is stored.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamps the location with the current time rather than leaving it at zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
