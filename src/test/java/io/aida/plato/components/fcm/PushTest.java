/*
 * Checks the push flow end to end against the test server. First it calls Screens.home() and
 * checks that a job with id 1000 is pending. It then runs the registration work by hand and waits
 * until the server's subscribers record holds u1. Next it hands a data message straight to the
 * messaging service and checks the posted notification's title and target. Last, it opens that
 * notification's intent and reads the title of the fragment it shows.
 */
package io.aida.plato.components.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.thoughtworks.live2018.R;

import io.aida.plato.Screens;
import io.aida.plato.TestServer;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.stub.PlatoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: after login the device's token is registered with the server; a pushed message opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @After
    public void reset() throws Exception {
        // State kept in TestServer's statics is cleared after every test, so the next test starts
        // without it.
        TestServer.clearStatics();
    }

    @Test
    public void theTokenIsRegisteredAtLoginAndAPushedLinkOpensItsScreen() throws Exception {
        Screens.home();
        Context app = RuntimeEnvironment.getApplication();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is only checked for here and never run, so the next two lines call the
        // registration service's onHandleWork directly.
        assertTrue(jobs.getAllPendingJobs().stream().anyMatch(job -> job.getId() == 1000));
        RegistrationIntentService registration = Robolectric.buildService(RegistrationIntentService.class).create().get();
        registration.onHandleWork(new Intent(app, RegistrationIntentService.class));
        PlatoServer server = TestServer.start();
        // Polls the server's subscribers record for up to 5,000 ms until it contains u1; the
        // assertion checks the boolean that idleUntil returns.
        assertTrue(TestServer.idleUntil(() -> server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c",
                "/push/subscribers.json").toString().contains("u1"), 5_000));

        MyFirebaseMessagingService messages = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        messages.onMessageReceived(new RemoteMessage.Builder("plato").addData("title", "Keynote moved")
                .addData("message", "Now in hall B").addData("link_url", "f332f0498-2426-4dfd-98b3-c5f440c8d67c://f1/s1").addData("id", "n1").build());
        // Only the first posted notification is read, so the message above must be the first one
        // posted in this test.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Keynote moved", shadowOf(notification).getContentTitle().toString());
        // The PendingIntent's saved intent must target FeatureItemModalActivity; that same intent
        // is then opened as a screen.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FeatureItemModalActivity.class.getName(), opened.getComponent().getClassName());
        FeatureItemModalActivity screen = (FeatureItemModalActivity) Screens.open(opened);
        // The condition is always false, so this only waits out the 1,500 ms, giving the screen
        // time to load its fragment.
        TestServer.idleUntil(() -> false, 1_500);
        View session = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The expected title matches neither pushed string, so it comes from the opened session
        // rather than from the message.
        assertEquals("Opening keynote", ((TextView) session.findViewById(R.id.title)).getText().toString());
    }
}
