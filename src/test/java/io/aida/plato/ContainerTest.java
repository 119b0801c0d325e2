/*
 * Drives a container-type app through Robolectric: it joins an event and comes back from it. It
 * first rewrites the stub server's seeded state for one organisation path and opens the home
 * screen to check the single listed event. It then shows that a scanned unknown code is refused,
 * joins an event found by a typed search, follows the launch chain into that event, and exits back
 * to the container. Every server change made through set is stacked with the value it replaced,
 * and reset pops the stack after each test and then clears shared static state. The page and
 * laidOut helpers reach the first tab's view and force a list layout, and scan injects a decode
 * result straight into the scanner's callback.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.components.search.ScanQrCodeModalActivity;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A container app (app_type 1): my events, joining one by its code, opening it and coming back. */
@RunWith(RobolectricTestRunner.class)
public class ContainerTest {
    /**
     * Organisation path that keys every server read and write here; reset restores values under
     * the same path, and the final assertion expects the container's home level to contain its
     * last segment.
     */
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Pairs of {path, previous value}, pushed by set and popped by reset in reverse order, so a
     * path set twice ends up with its oldest value, the one seeded before the test.
     */
    private final Deque<Object[]> changed = new ArrayDeque<>();

    @After
    public void reset() throws Exception {
        while (!changed.isEmpty()) {
            Object[] old = changed.pop();
            TestServer.start().set(ORG, (String) old[0], (JsonElement) old[1]);
        }
        // Runs only after all restores, so static state rebuilt by the restores is cleared too.
        TestServer.clearStatics();
    }

    private void set(String path, String json) throws Exception {
        // The server's set returns the value that sat at the path before, which is what reset
        // writes back; the new value is parsed from JSON text first.
        changed.push(new Object[]{path, TestServer.start().set(ORG, path, new JsonParser().parse(json))});
    }

    private static View page(BottomNavigationActivity home) {
        // Item 0 of the pager's TabFragmentAdapter is the first tab's fragment; getView is null
        // until that fragment has created its view.
        Fragment page = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(0);
        return page.getView();
    }

    private static RecyclerView laidOut(View page, int id) {
        RecyclerView list = page.findViewById(id);
        // Measures at exactly 480 px wide and at most 4000 px tall, then lays out at the measured
        // height, so the RecyclerView binds child rows that getChildAt can return; without this
        // the list has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /** The scanner's camera reads the given code (the decoder hands it to the scanner's callback), which beeps. */
    private static void scan(Activity scanner, String code) throws Exception {
        // Maps every file descriptor to the data source "beep" and registers 100 ms of media for
        // it with no preparation delay, so ShadowMediaPlayer can prepare and play the scanner's
        // beep.
        DataSource.setFileDescriptorTransform((fd, offset) -> "beep");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("beep"), new ShadowMediaPlayer.MediaInfo(100, 0));
        // Reflection reads the activity's private barcodeView field, then the inner view's
        // callback field, and calls barcodeResult directly, so no camera frame or decoder is
        // involved.
        Field view = ScanQrCodeModalActivity.class.getDeclaredField("barcodeView");
        view.setAccessible(true);
        Object barcodeView = ((DecoratedBarcodeView) view.get(scanner)).getBarcodeView();
        Field callback = barcodeView.getClass().getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(barcodeView)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }

    /**
     * The container's only feature is ContainerMyEvents, and user 0 belongs to one event, so the
     * events tab shows exactly one card.
     */
    @Test
    public void aContainerUserJoinsAnEventByItsCodeOpensItAndComesBack() throws Exception {
        set("app.app_type", "1");
        set("app.features", "[{\"id\":\"c1\",\"position\":1,\"feature_type\":\"ContainerMyEvents\",\"name\":\"Events\",\"hidden\":false,"
                + "\"sub_features\":[],\"cover\":[],\"icon\":{\"name\":\"events\"},\"config\":{}}]");
        set("users.0.user_organisations", "[\"DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/EVENT_A\"]"); // as seeded; put back after the join
        // Both permissions are granted up front so that the permission checks on the home and
        // scanner screens pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        BottomNavigationActivity container = Screens.home();
        View events = page(container);
        // The events list has no adapter until its data has loaded; the wait polls for up to 5000
        // ms.
        assertTrue(TestServer.idleUntil(() -> ((RecyclerView) events.findViewById(R.id.list)).getAdapter() != null, 5_000));
        RecyclerView mine = laidOut(events, R.id.list);
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals("Plato Workshop", ((TextView) mine.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // a scanned code that names no event of this container is refused
        events.findViewById(R.id.search).performClick();
        // The launching intent is kept because receiveResult must be given that same intent to
        // route the scanner's result back to the container.
        Intent scan = Screens.nextScreen();
        Activity scanner = Screens.open(scan);
        scan(scanner, "NO-SUCH-EVENT");
        assertTrue(scanner.isFinishing());
        // Hands the finished scanner's result intent to the container as the outcome of that
        // launch; the unknown code then leads to the failure toast.
        shadowOf(container).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // String.valueOf turns a missing toast into the text "null", so the wait keeps polling
        // instead of throwing.
        assertTrue(TestServer.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("Unable to add app, please try again"), 5_000));

        // the typed code finds the event; choosing it joins it and opens it
        EditText code = events.findViewById(R.id.text);
        // Typing the code starts the search; the wait expects exactly one hit in search_list
        // within 5000 ms.
        code.performClick();
        code.setText("meetup");
        assertTrue(TestServer.idleUntil(() -> {
            RecyclerView found = events.findViewById(R.id.search_list);
            return found.getAdapter() != null && found.getAdapter().getItemCount() == 1;
        }, 5_000));
        RecyclerView found = laidOut(events, R.id.search_list);
        assertEquals("Plato Meetup", ((TextView) found.getChildAt(0).findViewById(R.id.title)).getText().toString());
        found.getChildAt(0).findViewById(R.id.card).performClick();
        // Reads the membership list by taking it out (set to null returns the old value) and
        // writing it straight back; after the join it must name the new event.
        JsonElement joined = TestServer.start().set(ORG, "users.0.user_organisations", null);
        TestServer.start().set(ORG, "users.0.user_organisations", joined);
        assertTrue(joined.toString().contains("EVENT_B"));

        // the event downloads and opens on its home screen, with no second login
        Intent next = Screens.nextScreen();
        // A join first launches PreSplashActivity, which leads through further screens to the
        // event's home.
        assertEquals(PreSplashActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Screens.open(next);
        // Opens each next screen in turn until a BottomNavigationActivity appears; the email-pin
        // login screen must never be among them.
        while (!(screen instanceof BottomNavigationActivity)) {
            assertFalse(screen instanceof EmailPinLoginActivity);
            screen = Screens.open(Screens.nextScreen());
        }
        BottomNavigationActivity event = (BottomNavigationActivity) screen;
        assertTrue(event.getIntent().getStringExtra("level").contains("EVENT_B"));
        // A condition that is never true makes idleUntil simply idle for 1500 ms, giving the
        // event's home time to load.
        TestServer.idleUntil(() -> false, 1_500);

        // "exit to container" on the event's profile leads back to the container's home
        RecyclerView profile = laidOut(page(event), R.id.list);
        // Takes the laid-out profile row titled "Exit to container"; if several match, the last
        // one wins, and if none does, exit stays null and the click throws.
        View exit = null;
        for (int i = 0; i < profile.getChildCount(); i++) {
            TextView name = profile.getChildAt(i).findViewById(R.id.title);
            if (name != null && name.getText().toString().equals("Exit to container")) {
                exit = profile.getChildAt(i);
            }
        }
        exit.performClick();
        // Exiting also passes through intermediate screens; the loop stops at the first home
        // screen, whose level extra must carry the container's own organisation id.
        screen = Screens.open(Screens.nextScreen());
        while (!(screen instanceof BottomNavigationActivity)) {
            screen = Screens.open(Screens.nextScreen());
        }
        assertTrue(screen.getIntent().getStringExtra("level").contains("332f0498-2426-4dfd-98b3-c5f440c8d67c"));
    }
}
