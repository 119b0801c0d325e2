/*
 * Drives the app like a user, from the home screen's fifth bottom tab into the Attendance feature.
 * Each action is checked against the records the stub server stores. The server field is set when
 * the test starts, and records() reads from it, so records() can only be called after that. tick()
 * forces the periodic tracking job to run now instead of waiting out its period. laidOut() and
 * withText() find list items by their visible text.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.google.gson.JsonArray;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.stub.PlatoServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Attendance: punching in on a route, the tracking worker's ticks, punching out; all stored on the server. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlatoServer server;

    @After
    public void reset() throws Exception {
        // Runs after every test, failing ones included.
        TestServer.clearStatics();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView creates child views only during layout, so without this pass
        // getChildCount is 0 and withText finds nothing. The 8000 px cap limits how many items get
        // laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    private static View withText(RecyclerView list, String text) {
        // Only attached children are searched. The item's root view is returned, not the matching
        // text view, so callers look up inner views from it.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + text);
    }

    private JsonArray records(String resource) {
        // For "attendances" the path is /feature_selections/f31/attendances.json under the fixed
        // level and selection ids.
        return server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", "/feature_selections/f31/" + resource + ".json");
    }

    /**
     * Clicks the positive button of the dialog shown most recently, which is taken to be the
     * confirmation the preceding click opened.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Runs the tracking worker once, through WorkManager, once the last run is over and its period has come round
     * (WorkManager reads the wall clock: the period's start is moved back instead of waiting for it).
     */
    private void tick() throws Exception {
        WorkManagerImpl work = WorkManagerImpl.getInstance(app);
        // Waiting until the processor is idle keeps startWork from overlapping a run that is still
        // going.
        assertTrue(TestServer.idleUntil(() -> !work.getProcessor().hasWork(), 10_000));
        List<WorkInfo> tracking = work.getWorkInfosForUniqueWork("Attendance Tracking").get();
        assertEquals(1, tracking.size());
        // Punching in must have left exactly one tracking job under the unique name, waiting for
        // its next period.
        assertEquals(WorkInfo.State.ENQUEUED, tracking.get(0).getState());
        String id = tracking.get(0).getId().toString();
        // Room refuses database calls on the main thread by default, so the write runs on another
        // thread and get() blocks until it is done. A period start of 0 makes the next period due
        // at once.
        Executors.newSingleThreadExecutor().submit(() -> work.getWorkDatabase().workSpecDao().setPeriodStartTime(id, 0)).get();
        work.startWork(id);
    }

    @Test
    public void punchInOnARouteTrackingTicksAndPunchOutAreStored() throws Exception {
        server = TestServer.start();
        // Permission, location and the GPS provider are all switched on here. The third block
        // turns them off to reach the GPS-off path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BottomNavigationActivity home = Screens.home();
        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(4).performClick();
        // Index 4 in the pager matches the fifth bottom tab clicked above.
        Fragment more = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(4);
        assertTrue(TestServer.idleUntil(() -> more.getView() != null && more.getView().findViewById(R.id.list) != null, 5_000));
        RecyclerView grid = more.getView().findViewById(R.id.list);
        withText(laidOut(grid), "Attendance").performClick();
        FeatureModalActivity screen = (FeatureModalActivity) Screens.open(Screens.nextScreen());
        assertTrue(TestServer.idleUntil(() -> screen.findViewById(R.id.routes_list) != null, 5_000));
        View attendance = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();

        // the routes come from the server; punching in on one is stored
        RecyclerView routes = attendance.findViewById(R.id.routes_list);
        // The stub server offers exactly one route.
        assertTrue(TestServer.idleUntil(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() == 1, 5_000));
        // Clicking the card selects the route, and the route_id asserted below ties the punch-in
        // to it.
        withText(laidOut(routes), "North route").findViewById(R.id.card).performClick();
        attendance.findViewById(R.id.punch_in).performClick();
        confirm();
        // The first attendance record is the punch-in itself.
        assertTrue(TestServer.idleUntil(() -> records("attendances").size() == 1, 5_000));
        assertEquals("r1", records("attendances").get(0).getAsJsonObject().get("route_id").getAsString());
        assertEquals(View.VISIBLE, attendance.findViewById(R.id.punch_out).getVisibility());
        assertEquals("Punch in", ((TextView) attendance.findViewById(R.id.punch_in_time_lbl)).getText().toString());

        // a tick of the tracking worker records where the device is
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.501);
        here.setLongitude(-0.141);
        // The fix carries the current time, so it is a present-day reading.
        here.setTime(System.currentTimeMillis());
        tick();
        assertTrue(TestServer.idleUntil(() -> {
            // The location is pushed again on every poll, so whenever the worker asks for it
            // during the wait, a fresh one is there. Two records means the punch-in plus this
            // tracked point.
            gps.simulateLocation(here);
            return records("attendances").size() == 2;
        }, 10_000));
        assertTrue(records("attendances").get(1).toString().contains("51.501"));

        // with the location services off, the tick records that instead
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setLocationEnabled(false);
        tick();
        // With location off, the tick is recorded as a telemetry record rather than an attendance
        // record.
        assertTrue(TestServer.idleUntil(() -> records("attendance_telemetries").size() == 1, 5_000));
        assertTrue(records("attendance_telemetries").get(0).toString().contains("GPS OFF"));

        // the screen, opened again, shows the day's punch-in; punching out on the first one keeps what was tracked
        withText(laidOut(grid), "Attendance").performClick();
        FeatureModalActivity again = (FeatureModalActivity) Screens.open(Screens.nextScreen());
        assertTrue(TestServer.idleUntil(() -> again.findViewById(R.id.punch_out) != null, 5_000));
        View later = again.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The punch-in time shown must be exactly the string the server stored.
        assertEquals(records("attendances").get(0).getAsJsonObject().get("punch_in_time").getAsString(),
                ((TextView) later.findViewById(R.id.punch_in_time)).getText().toString());
        again.finish();
        // Punching out happens on the first screen's view, after the second screen is finished.
        attendance.findViewById(R.id.punch_out).performClick();
        confirm();
        assertTrue(TestServer.idleUntil(() -> records("attendances").size() == 3, 5_000));
        String out = records("attendances").get(2).toString();
        // The third record must hold both times and the tracked latitude, so punching out kept the
        // tracked data.
        assertTrue(out, out.contains("punch_out_time") && out.contains("punch_in_time") && out.contains("51.501"));
    }
}
