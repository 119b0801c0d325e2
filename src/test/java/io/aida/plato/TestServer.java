package io.aida.plato;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.work.impl.WorkManagerImpl;

import com.arasthel.asyncjob.AsyncJob;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import io.aida.plato.feature.Cache;
import io.aida.plato.repository.DatabaseOpenHelper;
import io.aida.plato.stub.PlatoServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import services.core.init.CoreInitializer;

/** Starts the stubs/ server in the test JVM on the port of the app's base-URL setting (pom.xml sets it). */
public final class TestServer {
    private static PlatoServer server;

    private TestServer() {
    }

    public static synchronized PlatoServer start() throws Exception {
        // One server for the whole JVM. Its port comes from plato.api.base.url, so the app's
        // requests reach it.
        if (server == null) {
            server = PlatoServer.start(URI.create(System.getProperty("plato.api.base.url")).getPort());
        }
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            // Nulled so the next start() creates a fresh server.
            server = null;
        }
    }

    /** Clears what the app keeps in static fields (its database too), which outlive the Application of a test. */
    public static void clearStatics() throws Exception {
        // answers still on their way belong to this test, not to the next one: what has not come is dropped, and
        // the app's background jobs finish
        idleUntil(() -> false, 1_000);
        // After a 1 s idle, requests still pending belong to the ending test and are cancelled.
        Ion.getDefault(RuntimeEnvironment.getApplication()).cancelAll();
        // The AsyncJob pool is private, so reflection is the only way to wait for its running
        // jobs.
        Field jobs = AsyncJob.class.getDeclaredField("DEFAULT_EXECUTOR");
        jobs.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) jobs.get(null);
        idleUntil(() -> pool.getActiveCount() == 0, 10_000);
        // Lets callbacks that finished jobs posted to the main looper run before their singletons
        // are cleared.
        idleUntil(() -> false, 200);
        for (Field field : new Field[]{Picasso.class.getDeclaredField("singleton"), Cache.class.getDeclaredField("instance"),
                DatabaseOpenHelper.class.getDeclaredField("instance"), WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"),
                WorkManagerImpl.class.getDeclaredField("sDefaultInstance")}) {
            field.setAccessible(true);
            // With these nulled, the next test's Application builds new instances instead of
            // reusing ones bound to the old Application.
            field.set(null, null);
        }
        Field workEnqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        workEnqueuers.setAccessible(true);
        ((Map<?, ?>) workEnqueuers.get(null)).clear();
        Field workManagerSetUp = CoreInitializer.class.getDeclaredField("initialized");
        workManagerSetUp.setAccessible(true);
        // Cleared so CoreInitializer runs its setup again for the next Application.
        workManagerSetUp.setBoolean(null, false);
    }

    /** Runs the main looper (its clock too) until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // Each round advances the looper clock by 100 ms and sleeps 20 ms of real time so
        // background threads progress. The deadline is wall-clock, so 1,000 ms runs at most about
        // 50 rounds, up to 5 s of looper time.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more, so a condition that turns true at the deadline still counts.
        return condition.getAsBoolean();
    }
}
