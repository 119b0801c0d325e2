/*
 * Builds a booked meeting slot from one JSON object and presents it as a Session, so it can be
 * listed and sorted with other sessions. The constructor reads the ids, the status and the start
 * and end times, builds nested User objects for the user and the requestor, and takes the display
 * title from the user's full name. The Session methods read these fields: the date and created-at
 * values come from the start, the header comes from the schedule field, and ordering compares
 * start times. All fields except schedule are final and are set only in the constructor.
 */
package io.aida.plato.models;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.json.JsonHelper;

public final class Booking extends FlaggedItem implements Session {
    /**
     * The only non-final field; getSchedule and getHeader both return it.
     */
    private TitledItem schedule;
    private final Attendance attendance;
    private final Location location;
    private final String userId;
    private final String slotId;
    /**
     * Boxed value that the constructor fills with optInt, so a booking without a status key holds
     * 0 rather than null.
     */
    private final Integer status;
    private final String id;
    private final User user;
    private final String title;
    private final User requestor;
    /**
     * Parsed from an epoch value under "start"; getStartTime, getStartDay, getDate and
     * getCreatedAt all read this one field.
     */
    private final Date start;
    private final Date end;

    public final Date getStart() {
        return start;
    }

    public final Date getEnd() {
        return end;
    }

    public final User getUser() {
        return user;
    }

    public final User getRequestor() {
        return requestor;
    }

    // The user who asked for the slot: the other party of the slot's owner
    public final User getOtherUser() {
        return getRequestor();
    }

    @Override
    public Date getDate() {
        // Returns the start at local midnight, so two bookings on the same day report equal dates
        // whatever their times.
        return getStartDay();
    }

    @Override
    public Date getCreatedAt() {
        // Reports the start time, not the time the booking was made, so ordering by created-at
        // follows the schedule.
        return getStartTime();
    }

    @Override
    public TitledItem getHeader() {
        return getSchedule();
    }

    public final String getUserId() {
        return userId;
    }

    public final String getSlotId() {
        return slotId;
    }

    public final Integer getStatus() {
        return status;
    }

    @Override
    public Attendance getAttendance() {
        return attendance;
    }

    // Start date truncated to midnight
    @Override
    public Date getStartDay() {
        // The Date(year, month, date) constructor takes the years-since-1900 and zero-based month
        // that getYear and getMonth return. For example, a start of 14:30 on a given day becomes
        // 00:00 of that same day in the default time zone.
        return new Date(getStartTime().getYear(), getStartTime().getMonth(), getStartTime().getDate());
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public String getDisplayName() {
        return getTitle();
    }

    public final String getDisplayTime() {
        // Produces the long date, a space, the 12-hour start time, " - " and the 12-hour end time,
        // so it reads both start and end.
        return DateUtils.formatLongDate(getStartTime()) + ' ' + DateUtils.formatTime12(getStartTime()) + " - " + DateUtils.formatTime12(getEndTime());
    }

    @Override
    public int compareTo(Session another) {
        Intrinsics.checkParameterIsNotNull(another, "another");
        // Orders sessions by ascending start time, whatever their concrete type.
        return getStartTime().compareTo(another.getStartTime());
    }

    @Override
    public String getTitle() {
        return title;
    }

    public final String getId() {
        return id;
    }

    @Override
    public String getItemId() {
        // Uses the same value as getId; FlaggedItem reads the item through this key.
        return id;
    }

    // End date truncated to midnight
    @Override
    public Date getEndDay() {
        return new Date(getEndTime().getYear(), getEndTime().getMonth(), getEndTime().getDate());
    }

    @Override
    public Date getEndTime() {
        return end;
    }

    @Override
    public Date getStartTime() {
        return start;
    }

    @Override
    public TitledItem getSchedule() {
        return schedule;
    }

    public Booking(JSONObject jsonObject) {
        // The superclass keeps the raw JSON text, and toString runs before the parameter check, so
        // a null argument fails on that call.
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        String jsonObject2 = jsonObject.toString();
        Intrinsics.checkExpressionValueIsNotNull((jsonObject2), "jsonObject.toString()");
        // userId and slotId keep whatever getString2 returns, which the null check on id shows can
        // be null.
        userId = JsonHelper.INSTANCE.getString2(jsonObject, "user_id");
        String requestorIdString = JsonHelper.INSTANCE.getString2(jsonObject, "requestor_id");
        slotId = JsonHelper.INSTANCE.getString2(jsonObject, "slot_id");
        status = JsonHelper.INSTANCE.optInt(jsonObject, "status", 0);
        String string2 = JsonHelper.INSTANCE.getString2(jsonObject, "id");
        // The id is required: a missing "id" throws a NullPointerException and no Booking is
        // created.
        if (string2 == null) {
            Intrinsics.throwNpe();
        }
        id = string2;
        // The local database id falls back to -1 when the JSON has no "database_id".
        setLocalId(JsonHelper.INSTANCE.optLong(jsonObject, "database_id", -1L));
        // A missing "user" or "requestor" object yields a User built from an empty object, so both
        // fields are never null.
        JSONObject jsonObjectUser = JsonHelper.INSTANCE.optJsonObject(jsonObject, "user", new JSONObject());
        user = new User(jsonObjectUser);
        JSONObject jsonObjectRequestor = JsonHelper.INSTANCE.optJsonObject(jsonObject, "requestor", new JSONObject());
        requestor = new User(jsonObjectRequestor);
        // The title comes from the user's full name, not from any title key in the JSON.
        title = user.getFullName();
        attendance = new Attendance();
        start = JsonHelper.INSTANCE.getEpochDate(jsonObject, "start");
        end = JsonHelper.INSTANCE.getEpochDate(jsonObject, "end");
        Location location;
        // A location is built only when a "location" object is present; otherwise the field stays
        // null. The second lookup repeats the first, so the following null check passes once the
        // first lookup has found an object.
        if (JsonHelper.INSTANCE.getJsonObject(jsonObject, "location") != null) {
            JSONObject jsonObjectLocation = JsonHelper.INSTANCE.getJsonObject(jsonObject, "location");
            if (jsonObjectLocation == null) {
                Intrinsics.throwNpe();
            }
            location = new Location(jsonObjectLocation);
        } else {
            location = null;
        }
        this.location = location;
    }
}
