/*
 * Runs the app's first start under Robolectric: the launcher activity is set up, the
 * FirstTimeDownloadActivity it starts is opened, and the test waits for the splash
 * ImageRotationActivity. One test checks that the downloaded organisation is persisted, by reading
 * it after clearing the app's statics; the other stops the server first and checks that Retry
 * reaches the splash once the server is back. reset() calls start() first, so the server is
 * running when clearStatics runs, even after the stopped-server test.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.ImageRotationActivity;
import io.aida.plato.feature.OrganisationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: launcher -> first-run download of the organisation -> splash image rotation. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        TestServer.start();
        TestServer.clearStatics();
    }

    private FirstTimeDownloadActivity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Sets up the launcher activity from the package's launch intent; its first started intent
        // must be the download screen.
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstTimeDownloadActivity.class.getName(), download.getComponent().getClassName());
        return Robolectric.buildActivity(FirstTimeDownloadActivity.class, download).setup().get();
    }

    private String nextScreen() throws Exception {
        // Up to 15 s; returns null when no screen was started.
        TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 15_000);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartStoresTheOrganisationAndMovesOn() throws Exception {
        TestServer.start();
        launch();
        assertEquals(ImageRotationActivity.class.getName(), nextScreen());
        // Clears the app's caches and database instance, so the new OrganisationService must read
        // what the first start stored.
        TestServer.clearStatics();
        OrganisationService stored = new OrganisationService(app, AppConfig.instance.getCredentials());
        assertTrue(stored.hasOrganisation());
        assertEquals("Plato Summit", stored.getOrganisation().getName());
    }

    @Test
    public void firstStartWithTheServerDownOffersRetry() throws Exception {
        // Stopped before launch so the download fails and the retry button appears.
        TestServer.stop();
        FirstTimeDownloadActivity activity = launch();
        TestServer.idleUntil(() -> activity.findViewById(R.id.retry).getVisibility() == View.VISIBLE, 15_000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry).getVisibility());
        assertEquals("Retry", ((Button) activity.findViewById(R.id.retry)).getText().toString());
        // With the server back, Retry must move on to the splash.
        TestServer.start();
        activity.findViewById(R.id.retry).performClick();
        assertEquals(ImageRotationActivity.class.getName(), nextScreen());
    }
}
