/*
 * Stores each tracked event as a dirty data-point row of the user, or of the device before login,
 * and uploads all pending rows in one JSON request when sync is called. The repository owner id is
 * chosen once in the constructor. sync builds a body holding the points and the device id, then
 * marks exactly the sent points as synced when the server accepts them; after a failure it changes
 * nothing.
 */
package io.aida.plato.feature;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.models.Tracking;
import io.aida.plato.models.User;
import io.aida.plato.repository.UserDataPointRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

import java.util.ArrayList;

/**
 * Usage analytics: each tracked event is a data point row of the user (or of the device before login),
 * kept until sync() uploads the pending ones in one request (POST ORG/data_points.json).
 */
public final class AnalyticsService {
    private final Context context;
    private final OrganisationLevel level;
    private final UserDataPointRepository dataPoints;
    private final UserAuthService userService;

    public AnalyticsService(Context context, OrganisationLevel level) {
        this.context = context;
        this.level = level;
        String userId = PreferenceStore.instance.getAttendeeIdentity(context, level);
        // The owner is fixed here: a service built before login keeps writing to the device-id
        // rows even after the user logs in.
        this.dataPoints = new UserDataPointRepository(context, level, userId != null ? userId : PreferenceStore.instance.getDeviceId(context));
        this.userService = new UserAuthService(context, level);
    }

    // Stores the event; it is uploaded by the next sync().
    public final void track(Tracking event) {
        // Saved with synced false, the event joins the dirty rows that sync collects.
        dataPoints.save(event, false);
    }

    public final void sync() {
        // Held final so the success handler marks only these points; events tracked while the
        // request is in flight stay dirty for a later sync.
        final ArrayList<Tracking> pending = dataPoints.getDirtyItems();
        if (pending.isEmpty()) {
            return;
        }
        JsonArray points = new JsonArray();
        for (Tracking point : pending) {
            // Each point's toString text is parsed into a JSON element and added to the array.
            points.add(new JsonParser().parse(point.toString()));
        }
        JsonObject body = new JsonObject();
        body.add("data_points", points);
        body.addProperty("device_id", PreferenceStore.instance.getDeviceId(context));
        // No current user is not an error here; the request is still built and sent.
        User user = userService.getCurrentUser();
        RequestFactory.create(context.getApplicationContext(), level, user)
                .fetch(level.buildJsonUrl("data_points"))
                .setJsonObjectBody(body)
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(level) {
                    @Override
                    protected void onSuccess(String result) {
                        for (Tracking point : pending) {
                            dataPoints.markSynced(point);
                        }
                    }

                    @Override
                    protected void onError(int statusCode, String message) {
                        // the points stay pending for the next sync
                    }
                });
    }
}
