/*
 * Tests the home screen's fourth tab and the screens it opens, under Robolectric against the
 * server that TestServer runs in the same JVM, usually logging in through Screens.home(). Each
 * test changes the organisation's data with set(), which pushes the path and the value the server
 * returned onto a stack, and reset() writes those values back newest first before clearing the
 * app's static state. Helpers force a layout to find list rows by their visible title, open the
 * next activity the app requested, and read a user back over HTTP with that user's own token.
 * Saves are asynchronous, so assertions on the server's copy poll the main looper until the change
 * arrives or the time runs out.
 */
package io.aida.plato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.suke.widget.SwitchButton;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.profile.ActivityLogModalActivity;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.activities.profile.MyQrCodeModalActivity;
import io.aida.plato.activities.profile.settings.FeatureConfigModalActivity;
import io.aida.plato.activities.profile.settings.FeatureSettingsModalActivity;
import io.aida.plato.activities.profile.settings.SettingsModalActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.LanguageSelectionModalActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.util.IntentBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/** The Profile tab (f4, the 4th tab of home) and the screens behind it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Organisation path handed to the server's set(); user() builds its users URL from the same
     * three segments.
     */
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is {path, value returned by set()}; popping newest first means a path changed
     * twice ends with its earliest value written last.
     */
    private final Deque<Object[]> changed = new ArrayDeque<>();

    @After
    public void reset() throws Exception {
        while (!changed.isEmpty()) {
            Object[] old = changed.pop();
            // Restoring comes before clearStatics so the next test starts from the server data
            // this test found.
            TestServer.start().set(ORG, (String) old[0], (JsonElement) old[1]);
        }
        TestServer.clearStatics();
    }

    /** Changes the organisation on the server until the test ends. */
    private void set(String path, String json) throws Exception {
        // A null json sends null to the server, which tests use to drop a field (the badge test
        // then waits for has("badge") to turn true).
        changed.push(new Object[]{path, TestServer.start().set(ORG, path, json == null ? null : new JsonParser().parse(json))});
    }

    /** A user as the server holds it (with that user's token). */
    private static JsonObject user(String id) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(TestServer.start().getBaseUrl()
                + "/platforms/DEFAULT_LEVEL_ID_1/domains/DEFAULT_LEVEL_ID_2/organisations/332f0498-2426-4dfd-98b3-c5f440c8d67c/users/" + id + ".json").openConnection();
        // Header has the form Token token="U:<id>:token-<id>", so user("u1") sends Token
        // token="U:u1:token-u1".
        get.setRequestProperty("Authorization", "Token token=\"U:" + id + ":token-" + id + "\"");
        try (InputStreamReader in = new InputStreamReader(get.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Runs the main looper until the server's copy of a user satisfies the condition. */
    private static boolean serverUntil(String id, Predicate<JsonObject> condition) throws Exception {
        // Each poll issues a fresh GET; checked exceptions are rethrown unchecked because
        // BooleanSupplier cannot throw, so a failing request ends the wait with an error instead
        // of false.
        return TestServer.idleUntil(() -> {
            try {
                return condition.test(user(id));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5_000);
    }

    /** The Profile tab's page of the home screen. */
    private static View profile(BottomNavigationActivity home) throws Exception {
        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(3).performClick();
        // The condition is always false, so this just runs the looper for 1.5 s while the tab
        // switch and its page load settle.
        TestServer.idleUntil(() -> false, 1_500);
        // Index 3 matches the bottom item clicked above; the adapter's fragment supplies the page
        // view.
        Fragment page = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(3);
        return page.getView();
    }

    /**
     * RecyclerView creates child rows only during layout; without this, getChildAt finds nothing.
     * Only rows within the 480x4000 px area become children.
     */
    private static RecyclerView lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        lay(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            // Rows without a title view give "" so that list indices keep matching child
            // positions, which row() relies on.
            names.add(title == null ? "" : title.getText().toString());
        }
        return names;
    }

    /** The row of a list whose title reads so. */
    private static View row(RecyclerView list, String title) {
        List<String> names = titles(list);
        // The failure message lists every title found; with duplicate titles, indexOf picks the
        // first.
        assertTrue(title + " in " + names, names.contains(title));
        return list.getChildAt(names.indexOf(title));
    }

    /** Opens the briefcase row of that title from the Profile tab; returns the screen it starts. */
    private Activity openFromProfile(String title) throws Exception {
        // Logs in afresh each call, then clicks the row on the Profile tab.
        row(profile(Screens.home()).findViewById(R.id.list), title).performClick();
        // Waits up to 10 s for the intent the click started and sets up its activity.
        Activity screen = Screens.open(Screens.nextScreen());
        // Fixed 1.5 s of looper time lets the new screen load its data.
        TestServer.idleUntil(() -> false, 1_500);
        return screen;
    }

    /** The view of a tree that shows that text. */
    private static View withText(View root, String text) {
        // Depth-first, parent before children; only an exact text match counts, and null comes
        // back when nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The bytes the server serves at that address. */
    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static View content(Activity screen) {
        // Assumes an AppCompatActivity that hosts its content in fragment_container.
        return ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void theProfileTabShowsMeAndMyBriefcase() throws Exception {
        View page = profile(Screens.home());
        assertEquals("Ada Lovelace", ((TextView) page.findViewById(R.id.profile_name)).getText().toString());
        RecyclerView list = page.findViewById(R.id.list);
        // Exact order of the briefcase rows for the seeded user.
        assertEquals(List.of("Tickets", "My sessions", "Activity log", "Pick a badge", "Edit profile", "Terms of service",
                "Privacy policy", "Sign out"), titles(list));
        row(list, "Privacy policy").performClick();
        // This row starts no app screen but a view intent for the server's /files/privacy;
        // getNextStartedActivity also consumes it.
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(TestServer.start().getBaseUrl() + "/files/privacy", privacy.getDataString());
    }

    @Test
    public void editingMyProfileRefusesAnEmptyFirstNameAndStoresANewOne() throws Exception {
        set("users.0.first_name", "\"Ada\"");
        Activity editor = openFromProfile("Edit profile");
        assertTrue(editor instanceof EditProfileModalActivity);
        EditText firstName = editor.findViewById(R.id.first_name_edit);
        assertEquals("Ada", firstName.getText().toString());
        firstName.setText("");
        editor.findViewById(R.id.next_container).performClick();
        // The toast shows up asynchronously; endsWith allows text before the message.
        TestServer.idleUntil(() -> false, 1_000);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Enter your first name"));
        // The refused save must leave the server's first name unchanged.
        assertEquals("Ada", user("u1").get("first_name").getAsString());

        firstName.setText("Augusta");
        editor.findViewById(R.id.next_container).performClick();
        // Polls the server up to 5 s for the new name.
        assertTrue(serverUntil("u1", user -> user.get("first_name").getAsString().equals("Augusta")));

        // Starts again from the launcher, following each started screen until home appears with
        // the saved profile.
        BottomNavigationActivity again = Screens.runUntil(BottomNavigationActivity.class);
        TestServer.idleUntil(() -> false, 2_000);
        // The header joins the new first name with the unchanged last name.
        assertEquals("Augusta Lovelace", ((TextView) profile(again).findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void myTicketShowsAsAQrCodeOfItsCode() throws Exception {
        Activity qr = openFromProfile("Tickets");
        assertTrue(qr instanceof MyQrCodeModalActivity);
        // The QR image is read from the ImageView's drawable as a bitmap.
        Bitmap code = ((BitmapDrawable) ((ImageView) content(qr).findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies every ARGB pixel, row by row, so ZXing can binarise and decode the image as a QR
        // code.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
        // The decoded text must be the seeded user's ticket code.
        assertEquals("TICKET-U1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void myActivityLogListsWhatIDidAndFiltersItsImages() throws Exception {
        Activity log = openFromProfile("Activity log");
        assertTrue(log instanceof ActivityLogModalActivity);
        RecyclerView list = content(log).findViewById(R.id.list);
        // The seeded log has two entries; the images filter keeps one.
        assertEquals(2, list.getAdapter().getItemCount());
        content(log).findViewById(R.id.images).performClick();
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 1, 3_000);
        assertEquals(1, list.getAdapter().getItemCount());
        // a newer activity, then two quick choices (all, images again): the later answer shows the new-items button
        set("users.0.activity_log.0.time", "1797300000");
        content(log).findViewById(R.id.images).performClick();
        content(log).findViewById(R.id.images).performClick();
        View newData = content(log).findViewById(R.id.new_data);
        // new_data is looked up once; the wait lasts up to 3 s.
        assertTrue(TestServer.idleUntil(() -> newData != null && newData.getVisibility() == View.VISIBLE, 3_000));
    }

    @Test
    public void pickingOneOfMyBadgesMakesItMine() throws Exception {
        set("users.0.badge", null);
        View page = profile(Screens.home());
        // The badge row holds its own nested list, which needs its own layout pass.
        RecyclerView badges = row(page.findViewById(R.id.list), "Pick a badge").findViewById(R.id.list);
        // The second badge (index 1) is expected to be stored as b2.
        lay(badges).getChildAt(1).findViewById(R.id.image).performClick();
        assertTrue(serverUntil("u1", user -> user.has("badge")));
        assertEquals("b2", user("u1").getAsJsonObject("badge").get("id").getAsString());
        TestServer.idleUntil(() -> false, 1_000);
        // Extra looper time lets the tab refresh and show the picked badge.
        assertEquals(View.VISIBLE, page.findViewById(R.id.badge_image).getVisibility());
    }

    @Test
    public void aStaffMemberAwardsABadgeToAnAttendee() throws Exception {
        set("app.user_badge_rules", "[{\"id\":\"r1\",\"name\":\"Staff to attendees\",\"from_group\":{\"id\":\"staff\"},\"to_group\":{\"id\":\"attendees\"}}]");
        set("users.0.groups", "[{\"id\":\"staff\",\"name\":\"Staff\"}]");
        set("users.1.groups", "[{\"id\":\"attendees\",\"name\":\"Attendees\"}]");
        set("users.1.badges", "[]");
        // Logs in as users.0, the staff member.
        Screens.home();
        // Alan's profile, opened as the attendee list opens it
        Intent intent = new Intent(app, UserModalActivity.class);
        new IntentBuilder(intent).withLevel(AppConfig.instance.getCredentials()).putString("user", user("u2").toString()).apply();
        Activity alan = Screens.open(intent);
        TestServer.idleUntil(() -> false, 1_500);
        View profile = content(alan);
        // The award card shows because the rule links the viewer's group to this user's group.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.assign_badge_card).getVisibility());
        profile.findViewById(R.id.assign_badge_card).performClick();
        RecyclerView badges = profile.findViewById(R.id.badges_view).findViewById(R.id.list);
        // The badge list gets its adapter only after its data loads, up to 5 s.
        TestServer.idleUntil(() -> badges.getAdapter() != null, 5_000);
        assertEquals(List.of("Early bird", "Networker", "Helping hand"), titles(badges));
        row(badges, "Helping hand").performClick();
        // Exactly one badge is expected, and it carries id b3.
        assertTrue(serverUntil("u2", user -> user.getAsJsonArray("badges").size() == 1));
        assertEquals("b3", user("u2").getAsJsonArray("badges").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void signingOutStartsTheAppOver() throws Exception {
        row(profile(Screens.home()).findViewById(R.id.list), "Sign out").performClick();
        // Signing out restarts at the first-run download and drops the stored attendee identity.
        assertEquals(FirstTimeDownloadActivity.class.getName(), Screens.nextScreen().getComponent().getClassName());
        assertFalse(PreferenceStore.hasAttendeeIdentity(app, AppConfig.instance.getCredentials()));
    }

    @Test
    public void changingTheLanguageFromTheProfile() throws Exception {
        set("app.app_config.default_lang", "{\"name\":\"English\",\"code\":\"en\"}");
        set("app.app_config.langs", "[{\"name\":\"English\",\"code\":\"en\"},{\"name\":\"Deutsch\",\"code\":\"de\"}]");
        PreferenceStore.setLanguage(app, AppConfig.instance.getCredentials(), "en");
        Activity languages = openFromProfile("Language");
        assertTrue(languages instanceof LanguageSelectionModalActivity);
        RecyclerView list = languages.findViewById(R.id.list);
        lay(list);
        // Three adapter items for two configured languages; position 2 must map to the de code
        // checked below.
        assertEquals(3, list.getAdapter().getItemCount());
        // Needs the layout above, or no view holder exists for the position.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(BottomNavigationActivity.class.getName(), Screens.nextScreen().getComponent().getClassName());
        assertEquals("de", PreferenceStore.getLanguage(app, AppConfig.instance.getCredentials()));
    }

    @Test
    public void anAdminChangesAPollFeaturesSettings() throws Exception {
        set("users.0.is_admin", "true");
        set("app.features.2.config", "{}");
        Activity settings = openFromProfile("Settings");
        assertTrue(settings instanceof SettingsModalActivity);
        // Navigates Settings, then Feature Settings, then Polls, opening each started screen.
        row(content(settings).findViewById(R.id.list), "Feature Settings").performClick();
        Activity features = Screens.open(Screens.nextScreen());
        assertTrue(features instanceof FeatureSettingsModalActivity);
        TestServer.idleUntil(() -> false, 1_000);
        row(content(features).findViewById(R.id.list), "Polls").performClick();
        Activity config = Screens.open(Screens.nextScreen());
        assertTrue(config instanceof FeatureConfigModalActivity);
        TestServer.idleUntil(() -> false, 1_000);
        RecyclerView form = lay(content(config).findViewById(R.id.list));
        // The first form row is the Allow Users switch.
        assertEquals("Allow Users", ((TextView) form.getChildAt(0).findViewById(R.id.label)).getText().toString());
        ((SwitchButton) form.getChildAt(0).findViewById(R.id.label_edit)).toggle(false);
        content(config).findViewById(R.id.request).performClick();
        // The save finishes the activity; waits up to 5 s.
        assertTrue(TestServer.idleUntil(config::isFinishing, 5_000));
        // Reads the stored config by setting it to null, which returns the current value, then
        // writes it straight back.
        JsonObject polls = TestServer.start().set(ORG, "app.features.2.config", null).getAsJsonObject();
        TestServer.start().set(ORG, "app.features.2.config", polls);
        // Toggling the switch stored allow_all_users as true, and view_results holds after_voting.
        assertTrue(polls.get("allow_all_users").getAsBoolean());
        assertEquals("after_voting", polls.get("view_results").getAsString());
    }

    @Test
    public void aNewProfilePhotoIsUploadedAndBecomesMine() throws Exception {
        set("users.0.photo_url", null);
        // The camera permission is granted up front, so picking a photo goes straight to the
        // camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers EngagementTest.MediaScanner under MediaStore's authority, so the app's
        // media-store calls have a provider.
        Robolectric.setupContentProvider(EngagementTest.MediaScanner.class, MediaStore.AUTHORITY);
        Activity editor = openFromProfile("Edit profile");
        editor.findViewById(R.id.profile_image).performClick();
        ((View) withText(((BottomSheetLayout) editor.findViewById(R.id.bottomsheet)).getSheetView(), "Take a photo").getParent()).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        // The camera was asked to write to EXTRA_OUTPUT; the test writes a 30x30 PNG there in its
        // place.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An OK result with empty data, because the photo is already in the output file.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // the crop screen is left uncropped (showing a cropped picture needs an image decoder Robolectric's legacy graphics lack)
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        // The app then starts the uCrop screen.
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        // Cancelling the crop leaves the uncropped photo to upload, as the byte comparison below
        // shows.
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        editor.findViewById(R.id.next_container).performClick();
        // The stored URL must end with /files/ followed by the photo's file name.
        assertTrue(serverUntil("u1", user -> user.has("photo_url") && user.get("photo_url").getAsString().endsWith("/files/" + photo.getName())));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), served(user("u1").get("photo_url").getAsString()));
    }

    @Test
    public void aDocumentFieldUploadsItsFileToS3AndTheProfileNamesIt() throws Exception {
        set("app.additional_user_fields", "[{\"id\":\"cv\",\"name\":\"CV\",\"data_type\":8}]");
        set("users.0.additional_fields", "{}");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity editor = openFromProfile("Edit profile");
        withText(content(editor), "Tap to select file").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // A small file in the cache directory is returned as the picker's result by its file Uri.
        File document = new File(editor.getCacheDir(), "cv.pdf");
        Files.write(document.toPath(), "%PDF-1.4 my CV".getBytes(StandardCharsets.UTF_8));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        editor.findViewById(R.id.next_container).performClick();
        assertTrue(serverUntil("u1", user -> user.getAsJsonObject("additional_fields").has("cv")));
        String url = user("u1").getAsJsonObject("additional_fields").get("cv").getAsString();
        assertTrue(url, url.matches("https://plato-uploads/users/documents/[^/]+/u1/\\d+_cv\\.pdf"));
        // the object S3 holds (its bucket and key, on the stand-in's port)
        assertArrayEquals(Files.readAllBytes(document.toPath()), served(TestServer.start().getBaseUrl() + url.substring("https:/".length())));
    }

    @Test
    public void aPickedHomeLocationIsSavedWithTheProfile() throws Exception {
        set("app.default_user_fields", "[{\"id\":\"duf9\",\"name\":\"home_location\",\"mandatory\":true,\"visible\":true}]");
        set("users.0.home_location", "{\"lat\":51.5,\"lng\":-0.12,\"address\":\"Old Street\",\"id\":\"home-u1\"}");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity editor = openFromProfile("Edit profile");
        // The star marks the field as mandatory.
        assertEquals("*", ((TextView) editor.findViewById(R.id.home_location_star)).getText().toString());
        editor.findViewById(R.id.home_location_card).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // The picker answers with latitude, longitude and address extras.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("latitude", 48.8584)
                .putExtra("longitude", 2.2945).putExtra("address", "Champ de Mars, Paris"));
        editor.findViewById(R.id.next_container).performClick();
        // Waits until the new latitude reaches the server, then checks the address was saved too.
        assertTrue(serverUntil("u1", user -> user.getAsJsonObject("home_location").get("lat").getAsDouble() == 48.8584));
        assertEquals("Champ de Mars, Paris", user("u1").getAsJsonObject("home_location").get("address").getAsString());
    }

    @Test
    public void theRatePromptAsksWhetherIEnjoyTheAppAndOpensItsStorePage() throws Exception {
        BottomNavigationActivity home = Screens.home();
        // The rating prompt appears on its own on home; waits up to 5 s.
        assertTrue(TestServer.idleUntil(() -> home.findViewById(R.id.rating_prompt).isShown(), 5_000));
        home.findViewById(R.id.positive_enjoying).performClick();
        // A positive answer to the first question shows the rate step.
        assertTrue(home.findViewById(R.id.rate).isShown());
        home.findViewById(R.id.positive_rate).performClick();
        // Rating opens the market URI for the app's own package and hides the prompt.
        assertEquals("market://details?id=" + home.getPackageName(), Screens.nextScreen().getDataString());
        assertFalse(home.findViewById(R.id.rating_prompt).isShown());
    }
}
