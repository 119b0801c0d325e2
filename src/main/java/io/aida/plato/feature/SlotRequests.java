/*
 * Sends slot request calls to the server as the signed-in user and turns the JSON replies into
 * Booking or BookingList objects. Every method first asks the UserAuthService made in the
 * constructor for the current user. With no user it answers at once without a request: null for
 * ResultCallback methods and status 500 for ResultCallback2 ones. Otherwise it builds a URL
 * through the level and issues the request through RequestFactory. A LevelResponseHandler then
 * reports the parsed result on success, and null or the error status on failure.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.RequestBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.models.Booking;
import io.aida.plato.models.BookingList;
import io.aida.plato.models.User;

import java.util.Arrays;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.json.JSONException;
import org.json.JSONObject;

public final class SlotRequests {
    /**
     * Its application context is what RequestFactory receives on every call.
     */
    private final Context context;
    private final OrganisationLevel level;
    /**
     * This is the only source of the current user; every method asks it again, so no user is held
     * in this class.
     */
    private final UserAuthService slotRequestStore;

    public final void loadSlotRequestsInRange(long startTime, long endTime, ResultCallback<BookingList> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // The user is read at call time; with no user the callback gets null synchronously and
        // nothing is sent.
        User user = this.slotRequestStore.getCurrentUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        // An empty base is joined with "/slot_requests"; the range travels as query parameters,
        // not in the path.
        String userBookingsUrl = this.level.buildJsonUrl("", "/slot_requests");
        RequestBuilder userBookingsRequest = RequestFactory.create(this.context.getApplicationContext(), this.level, user).fetch(userBookingsUrl);
        // Both bounds are sent as the decimal text of the longs, so 1700 becomes "1700"; the code
        // attaches no unit to them.
        userBookingsRequest.addQuery("start_time", String.valueOf(startTime));
        RequestBuilder rangeRequest = (Builders.Any.B) userBookingsRequest;
        rangeRequest.addQuery("end_time", String.valueOf(endTime));
        ((Builders.Any.B) rangeRequest).asString().withResponse().setCallback(new LevelResponseHandler(this.level) {
            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                // The whole reply is read as a JSON array and wrapped in one BookingList.
                callback.onResult(new BookingList(JsonHelper.INSTANCE.parseJsonArray(result)));
            }

            @Override
            protected void onError(int status, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                // Any error, whatever its status, reaches the caller as null.
                callback.onResult(null);
            }
        });
    }

    public final void loadUserSlotRequests(String userId, ResultCallback<BookingList> callback) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.slotRequestStore.getCurrentUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        // This uses the single-argument buildJsonUrl; for example, user "u3" gives
        // "users/u3/slot_requests".
        OrganisationLevel organisationLevel = this.level;
        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
        Object[] copyOf = new Object[]{userId};
        String format = String.format("users/%s/slot_requests", Arrays.copyOf(copyOf, copyOf.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        RequestFactory.create(this.context.getApplicationContext(), this.level, user).fetch(organisationLevel.buildJsonUrl(format)).asString().withResponse().setCallback(new LevelResponseHandler(this.level) {
            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                BookingList bookings = new BookingList(JsonHelper.INSTANCE.parseJsonArray(result));
                callback.onResult(bookings);
            }

            @Override
            protected void onError(int status, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                callback.onResult(null);
            }
        });
    }

    public final void createSlotRequest(Booking slotRequest, ResultCallback2<Booking> callback) {
        Intrinsics.checkParameterIsNotNull(slotRequest, "slotRequest");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.slotRequestStore.getCurrentUser();
        if (user == null) {
            // Here 500 stands for no signed-in user, and no request is sent.
            callback.onStatus(500);
            return;
        }
        OrganisationLevel organisationLevel = this.level;
        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
        // The booking's user id fills the first placeholder and its slot id the second; for
        // example, "u3" and "s8" give "users/u3/slots/s8/slot_requests".
        Object[] copyOf = new Object[]{slotRequest.getUserId(), slotRequest.getSlotId()};
        String format = String.format("users/%s/slots/%s/slot_requests", Arrays.copyOf(copyOf, copyOf.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        Builders.Any.B updateRequest = RequestFactory.create(this.context.getApplicationContext(), this.level, user).post(organisationLevel.buildJsonUrl(format));
        try {
            // The booking's toString text is parsed as JSON, and each top-level key becomes one
            // multipart field with its value read by getString.
            JSONObject json = new JSONObject(slotRequest.toString());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                updateRequest.setMultipartParameter(key, json.getString(key));
            }
        } catch (JSONException error) {
            error.printStackTrace();
        }
        updateRequest.asString().withResponse().setCallback(new LevelResponseHandler(this.level) {
            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                Booking booking = new Booking(JsonHelper.INSTANCE.parseJsonObject(result));
                // Success is always reported as 200, together with the Booking parsed from the
                // reply object.
                callback.onResult(200, booking);
            }

            @Override
            protected void onError(int code, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                // Failures pass the handler's status code through unchanged.
                callback.onStatus(code);
            }
        });
    }

    public final void loadSlotRequest(String id, ResultCallback<Booking> callback) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.slotRequestStore.getCurrentUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        // The id is appended as is; for example, "b7" gives "/slot_requests/b7" on an empty base.
        String userBookingsUrl = this.level.buildJsonUrl("", "/slot_requests/" + id);
        RequestFactory.create(this.context.getApplicationContext(), this.level, user).fetch(userBookingsUrl).asString().withResponse().setCallback(new LevelResponseHandler(this.level) {
            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                callback.onResult(new Booking(JsonHelper.INSTANCE.parseJsonObject(result)));
            }

            @Override
            protected void onError(int status, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                callback.onResult(null);
            }
        });
    }

    public final void cancelSlotRequest(Booking slotRequest, ResultCallback<Booking> callback) {
        Intrinsics.checkParameterIsNotNull(slotRequest, "slotRequest");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.slotRequestStore.getCurrentUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        OrganisationLevel organisationLevel = this.level;
        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
        // Three ids fill the path in order (user, slot, then request); for example, "u3", "s8" and
        // "b7" give "users/u3/slots/s8/slot_requests/b7/cancel".
        Object[] copyOf = new Object[]{slotRequest.getUserId(), slotRequest.getSlotId(), slotRequest.getId()};
        String format = String.format("users/%s/slots/%s/slot_requests/%s/cancel", Arrays.copyOf(copyOf, copyOf.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        // The POST carries no body, and the reply object is parsed into a Booking for the
        // callback.
        RequestFactory.create(this.context.getApplicationContext(), this.level, user).post(organisationLevel.buildJsonUrl(format)).asString().withResponse().setCallback(new LevelResponseHandler(this.level) {
            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                Booking booking = new Booking(JsonHelper.INSTANCE.parseJsonObject(result));
                callback.onResult(booking);
            }

            @Override
            protected void onError(int status, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                // Cancel failures lose their status, so the caller only sees null.
                callback.onResult(null);
            }
        });
    }

    public SlotRequests(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        this.context = context;
        this.level = level;
        // Built here from the same context and level, and kept for the object's lifetime.
        this.slotRequestStore = new UserAuthService(this.context, this.level);
    }

    public final void acceptSlotRequest(Booking slotRequest, ResultCallback2<Booking> callback) {
        Intrinsics.checkParameterIsNotNull(slotRequest, "slotRequest");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.slotRequestStore.getCurrentUser();
        if (user == null) {
            // As in createSlotRequest, a missing user is reported as status 500 without a request.
            callback.onStatus(500);
            return;
        }
        OrganisationLevel organisationLevel = this.level;
        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
        Object[] copyOf = new Object[]{slotRequest.getUserId(), slotRequest.getSlotId(), slotRequest.getId()};
        // This is the same path as cancel but ending in "accept"; for example,
        // "users/u3/slots/s8/slot_requests/b7/accept".
        String format = String.format("users/%s/slots/%s/slot_requests/%s/accept", Arrays.copyOf(copyOf, copyOf.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        RequestFactory.create(this.context.getApplicationContext(), this.level, user).post(organisationLevel.buildJsonUrl(format)).asString().withResponse().setCallback(new LevelResponseHandler(this.level) {
            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                Booking booking = new Booking(JsonHelper.INSTANCE.parseJsonObject(result));
                // Success reports 200 with the parsed Booking, while errors below pass their real
                // status code.
                callback.onResult(200, booking);
            }

            @Override
            protected void onError(int code, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                callback.onStatus(code);
            }
        });
    }
}
