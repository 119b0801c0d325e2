/*
 * Loads the event calendar as a CalendarIndex through the inherited DataLoader and fetches an
 * event's attendees on demand. getPath and an empty getSuffix set the calendar's address, while
 * loadEvents and refreshEvents are thin wrappers over the inherited load and fetch.
 * loadEventAttendees issues its own request with the current user and turns each RSVP entry's user
 * object into a User.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.EventCalendarRepository;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.models.CalendarIndex;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Events extends DataLoader<CalendarIndex> {
    @Override
    protected String getPath() {
        return "events";
    }

    @Override
    protected String getSuffix() {
        return "";
    }

    public final void loadEventAttendees(String eventIdentity, ResultCallback<UserList> callback) {
        Intrinsics.checkParameterIsNotNull(eventIdentity, "eventIdentity");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // The attendees URL joins the base path with the formatted segment; for example, "e1"
        // gives "events/e1/rsvps".
        RequestFactory.create(getContext().getApplicationContext(), getLevel(), getUserService().getCurrentUser()).fetch(getLevel().buildJsonUrl(getBasePath(), String.format("events/%s/rsvps", Arrays.copyOf(new Object[]{eventIdentity}, 1)))).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                JSONArray jsonArr = JsonHelper.INSTANCE.parseJsonArray(result);
                UserList users = new UserList();
                int count = jsonArr.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObj = JsonHelper.INSTANCE.getJsonObjectAt(jsonArr, i);
                    if (jsonObj == null) {
                        Intrinsics.throwNpe();
                    }
                    // A missing "user" key yields a User built from an empty JSONObject, so each
                    // non-null element adds one User in array order. A null element throws a
                    // NullPointerException instead.
                    users.add(new User(JsonHelper.INSTANCE.optJsonObject(jsonObj, "user", new JSONObject())));
                }
                callback.onResult(users);
            }

            @Override
            protected void onError(int status, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                // Any error status reaches the caller only as null.
                callback.onResult(null);
            }
        });
    }

    public Events(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new EventCalendarRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }

    public final void loadEvents(GuardedDispatcher<CalendarIndex> dispatcher) {
        // Both wrappers only delegate: load works through a GuardedDispatcher and fetch through a
        // ResultCallback.
        load(dispatcher);
    }

    public final void refreshEvents(ResultCallback<CalendarIndex> callback) {
        fetch(callback);
    }
}
