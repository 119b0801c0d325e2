/*
 * Drives the home screen that opens after login through Robolectric, against the stub server that
 * TestServer starts, with each test starting from Screens.home(). The helpers read the bottom tab
 * strip, the ViewPager's fragments and a page's list, and wait on async work through
 * TestServer.idleUntil. The tests cover tab switching and the More grid, the session screen's RSVP
 * alarm and notification, and the refetch and analytics upload that choosing a tab starts. Static
 * state is cleared after each test so the next one starts fresh.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.stub.PlatoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** The home screen after login: one tab per feature, the More grid, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    @After
    public void reset() throws Exception {
        // Runs after every test, including failed ones, so static state left by one test cannot
        // leak into the next.
        TestServer.clearStatics();
    }

    /**
     * Reads each tab's label from child 1 of its item view; child 0 is the icon that tabIcon
     * reads. Only children the RecyclerView has laid out are counted.
     */
    private static List<String> tabNames(BottomNavigationActivity home) {
        RecyclerView tabs = home.findViewById(R.id.bottom_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return names;
    }

    /**
     * Looks up the fragment for a tab through the pager's TabFragmentAdapter rather than through
     * the fragment manager.
     */
    private static Fragment page(BottomNavigationActivity home, int index) {
        return ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(index);
    }

    /** The list of a tab's page, once it shows items. */
    private static RecyclerView list(BottomNavigationActivity home, int index) throws Exception {
        // Each check guards the next one: the page's view may not exist yet, and its list may
        // exist but still be empty. The test goes on only once the first row is laid out, so
        // getChildAt(0) on the result has a row to click.
        TestServer.idleUntil(() -> page(home, index).getView() != null && page(home, index).getView().findViewById(R.id.list) != null
                && ((RecyclerView) page(home, index).getView().findViewById(R.id.list)).getChildCount() > 0, 5_000);
        return page(home, index).getView().findViewById(R.id.list);
    }

    private static Bitmap tabIcon(BottomNavigationActivity home, int index) {
        // Child index on the bottom RecyclerView matches the tab's position only while every tab
        // is laid out on screen.
        ViewGroup tab = (ViewGroup) ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(index);
        return ((BitmapDrawable) ((ImageView) tab.getChildAt(0)).getDrawable()).getBitmap();
    }

    @Test
    public void theFeaturesAreTabsAndTheRestAreInTheMoreGrid() throws Exception {
        BottomNavigationActivity home = Screens.home();
        assertEquals(List.of("Agenda", "Timeline", "Polls", "Profile", "More"), tabNames(home));
        // Keeps the selected Agenda icon's bitmap so it can be compared after the selection moves
        // away.
        Bitmap agendaSelected = tabIcon(home, 0);
        // A non-zero alpha at the centre pixel shows the selected icon actually draws something
        // there.
        assertTrue(Color.alpha(agendaSelected.getPixel(agendaSelected.getWidth() / 2, agendaSelected.getHeight() / 2)) > 0);

        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(4).performClick();
        assertEquals(4, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        // Once More is chosen, the Agenda icon must be redrawn with a bitmap that differs from its
        // selected state.
        assertTrue(TestServer.idleUntil(() -> !tabIcon(home, 0).sameAs(agendaSelected), 5_000));
        RecyclerView grid = list(home, 4);
        // The grid holds every feature the stub organisation lists beyond the tabs, 29 in all.
        assertEquals(29, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        FeatureModalActivity feature = (FeatureModalActivity) Screens.open(Screens.nextScreen());
        assertEquals("f5", feature.getIntent().getStringExtra("feature_id"));
        // The condition is never true, so this just runs the loopers for the whole limit and lets
        // the feature's fragment load.
        TestServer.idleUntil(() -> false, 1_000);
        assertTrue(feature.getSupportFragmentManager().findFragmentById(R.id.fragment_container).isVisible());
    }

    @Test
    public void aSessionOpensItsItemScreenWhoseRsvpRemindsOfItBeforeItStarts() throws Exception {
        BottomNavigationActivity home = Screens.home();
        list(home, 0).getChildAt(0).performClick();
        Intent item = Screens.nextScreen();
        assertEquals(FeatureItemModalActivity.class.getName(), item.getComponent().getClassName());
        FeatureItemModalActivity screen = (FeatureItemModalActivity) Screens.open(item);
        TestServer.idleUntil(() -> false, 1_500);
        View session = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("Opening keynote", ((TextView) session.findViewById(R.id.title)).getText().toString());

        session.findViewById(R.id.rsvp).performClick();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        // The reminder's trigger time is compared in epoch milliseconds with a fixed instant the
        // stub session data leads to.
        assertEquals(java.time.Instant.parse("2026-12-14T08:45:00Z").toEpochMilli(), reminder.getTriggerAtMs());
        // Firing the alarm's PendingIntent by hand and then idling the main looper lets the
        // receiver post its notification.
        reminder.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's content intent saves several intents; the second one is the item
        // screen for the reminded session.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntents()[1];
        assertEquals(FeatureItemModalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("s1", opened.getStringExtra("item_id"));
    }

    @Test
    public void choosingATabFetchesTheOrganisationAgainAndUploadsTheAnalytics() throws Exception {
        String org = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/332f0498-2426-4dfd-98b3-c5f440c8d67c";
        // set returns the value it replaced, so the finally block can put back the original
        // analytics flag.
        JsonElement analytics = TestServer.start().set(org, "app.app_config.is_analytics_enabled", new JsonPrimitive(true));
        try {
            BottomNavigationActivity home = Screens.home();
            // Renames the second feature on the server after home has loaded, so a refetch can be
            // seen in the tab labels.
            JsonElement name = TestServer.start().set(org, "app.features.1.name", new JsonPrimitive("News"));
            // Zeroing the last sync time and the last analytics timestamp makes the next tab
            // choice due for both a refetch and an upload.
            PreferenceStore.setLastSyncTime(home, AppConfig.instance.getCredentials(), 0L);
            AppPrefs.INSTANCE.saveLastAnalyticsTimestamp(home, AppConfig.instance.getCredentials(), 0L);
            ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(2).performClick();
            assertTrue(TestServer.idleUntil(() -> tabNames(home).contains("News"), 5_000));
            // Puts the original feature name back as soon as the refetch has been seen.
            TestServer.start().set(org, "app.features.1.name", name);
            // a choice uploads the views tracked before it (the agenda's at the first, when it was tracked by then)
            AppPrefs.INSTANCE.saveLastAnalyticsTimestamp(home, AppConfig.instance.getCredentials(), 0L);
            ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(1).performClick();
            PlatoServer server = TestServer.start();
            // Waits until the stub has recorded at least one data-points upload for the
            // organisation.
            TestServer.idleUntil(() -> server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", "/data_points.json").size() > 0, 10_000);
            String uploaded = server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", "/data_points.json").toString();
            // "(?s)" lets "." match newlines; the pattern needs a feature_id followed, before any
            // comma, by f1, f2 or f3, and the upload must also name user u1.
            assertTrue(uploaded, uploaded.matches("(?s).*feature_id[^,]*f[123].*") && uploaded.contains("u1"));
        } finally {
            // Runs even when an assertion fails, so a later test sees the original analytics
            // setting.
            TestServer.start().set(org, "app.app_config.is_analytics_enabled", analytics);
        }
    }
}
