/*
 * Checks that data the feature classes fetch from the stub server is also stored locally. A
 * fetched session list is read back after the server stops. An RSVP saved while the server is down
 * stays flagged until syncAll sends it and the server holds the record. Each test starts the
 * server itself and stops it midway.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;

import io.aida.plato.feature.OrganisationService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.RsvpFeature;
import io.aida.plato.feature.Sessions;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.App;
import io.aida.plato.models.SessionList;
import io.aida.plato.models.SessionStatus;
import io.aida.plato.models.User;
import io.aida.plato.stub.PlatoServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A feature loader and a user record store, end to end against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class FeatureLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Credentials of the organisation that every service here is built with.
     */
    private final OrganisationLevel level = AppConfig.instance.getCredentials();

    @After
    public void reset() throws Exception {
        // Both tests stop the server, so it is started again before the statics are cleared.
        TestServer.start();
        TestServer.clearStatics();
    }

    @Test
    public void thePublishedListIsStoredAndReadBackOffline() throws Exception {
        TestServer.start();
        AtomicReference<SessionList> fetched = new AtomicReference<>();
        new Sessions(app, "f1", level).fetch(new ResultCallback<SessionList>() {
            @Override
            public void onSuccess(SessionList sessions) {
                fetched.set(sessions);
            }
        });
        assertTrue(TestServer.idleUntil(() -> fetched.get() != null, 10_000));
        // The stub publishes three sessions for feature f1.
        assertEquals(3, fetched.get().size());

        TestServer.stop();
        // A new Sessions object, with the server stopped, reads the three sessions back from the
        // local store.
        SessionList offline = new Sessions(app, "f1", level).getCached();
        assertEquals(3, offline.size());
        assertEquals("Opening keynote", offline.get(0).getTitle());
    }

    @Test
    public void anRsvpIsKeptLocallyUntilTheServerTakesIt() throws Exception {
        AtomicReference<App> organisation = new AtomicReference<>();
        AtomicReference<User> user = new AtomicReference<>();
        TestServer.start();
        // The organisation is fetched and the stub user logged in first, so that the RSVP below is
        // saved for a signed-in user.
        new OrganisationService(app, level).fetchOrganisation(new ResultCallback<App>() {
            @Override
            public void onSuccess(App fetched) {
                organisation.set(fetched);
            }
        });
        assertTrue(TestServer.idleUntil(() -> organisation.get() != null, 10_000));
        new UserAuthService(app, level).loginWithEmailPin("ada@example.com", "1234", new ResultCallback2<User>() {
            @Override
            public void onResult(int status, User loggedIn) {
                user.set(loggedIn);
            }

            @Override
            public void onStatus(int status) {
            }
        });
        assertTrue(TestServer.idleUntil(() -> user.get() != null, 10_000));

        TestServer.stop();
        RsvpFeature rsvps = new RsvpFeature(app, "f1", level);
        // With the server stopped the saved RSVP cannot be sent, so after 1 s it is still flagged
        // as unsent.
        rsvps.save(new SessionStatus(new JSONObject().put("session_id", "s1").put("status", "yes")));
        TestServer.idleUntil(() -> false, 1_000);
        assertTrue(rsvps.findRsvp("s1").isFlagged());

        PlatoServer server = TestServer.start();
        // Once the server is back, syncAll sends the flagged RSVP and the flag clears.
        rsvps.syncAll();
        String path = "/feature_selections/f1/sessions/s1/rsvps.json";
        assertTrue(TestServer.idleUntil(() -> !rsvps.findRsvp("s1").isFlagged(), 10_000));
        JsonArray sent = server.getRecords("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "332f0498-2426-4dfd-98b3-c5f440c8d67c", path);
        // Exactly one record reached the path, and it has the saved status.
        assertEquals(1, sent.size());
        assertEquals("yes", sent.get(0).getAsJsonObject().get("status").getAsString());
    }
}
