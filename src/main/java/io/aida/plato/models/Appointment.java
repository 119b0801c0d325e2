/*
 * Wraps one appointment JSON object as a Session. The constructor reads the required id, the date,
 * epoch start and end times, an optional status, optional accepted and requested bookings and an
 * optional location. Sorting and the day ranges use start and end, which are copied into sortStart
 * and sortEnd. Each instance gets its own empty Attendance as notes.
 */
package io.aida.plato.models;

import io.aida.plato.util.DateUtils;
import io.aida.plato.util.json.JsonHelper;
import java.util.Date;
import org.json.JSONObject;

public final class Appointment extends  JsonModel implements Session {
    private final String eventId;
    private final  Date date;
    private final  Date start;
    private final  Date end;
    private final  int status;
    private final  Booking accepted;

    public final Booking getAccepted() {
        return this.accepted;
    }


    public final Booking getRequested() {
        return this.requested;
    }


    public final String getId() {
        return this.eventId;
    }

    public final Date getDate() {
        return this.date;
    }

    // The booking the slot's owner accepted, and the one waiting for an answer
    public final Booking getAcceptedRequest() {
        return getAccepted();
    }

    public final Booking getPendingRequest() {
        return getRequested();
    }

    @Override
    public Date getStartTime() {
        return getStart();
    }

    @Override
    public Date getEndTime() {
        return getEnd();
    }

    /**
     * Reports the start time, because no creation time is read from the JSON.
     */
    @Override
    public Date getCreatedAt() {
        return getStart();
    }

    @Override
    public Attendance getAttendance() {
        return getNotes();
    }

    /**
     * Goes through getEvent, which returns null, so callers get null here.
     */
    @Override
    public TitledItem getHeader() {
        return getEvent();
    }

    public final Date getStart() {
        return this.start;
    }


    @Override
    public Attendance getNotes() {
        return this.notes;
    }

    private final  Booking requested;
    private final  String title;
    private final  Attendance notes;

    /**
     * Set to start in the constructor; getSortDate and compareTo order appointments by it.
     */
    private final  Date sortStart;

    private final  Date sortEnd;

    private final LocationItem location;

    @Override
    public LocationItem getLocation() {
        return location;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDisplayTitle() {
        return title;
    }

    @Override
    public Date getSortDate() {
        return sortStart;
    }

    @Override
    public Date getEndDate() {
        return sortEnd;
    }


    @Override
    public TitledItem getEvent() {
        return null;
    }

    /**
     * Builds midnight of the end's calendar day in the local time zone with the deprecated
     * year/month/day Date constructor. For example, an end at 16:45 gives 00:00 of that same day.
     * A null end throws NullPointerException.
     */
    @Override
    public Date getEndDay() {
        return new Date(end.getYear(), end.getMonth(), end.getDate());
    }


    /**
     * Same truncation as getEndDay, applied to the start time.
     */
    @Override
    public Date getStartDay() {
        return new Date(start.getYear(), start.getMonth(), start.getDate());
    }

    /**
     * Orders earliest start first; a null sort date on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Session another) {
        return this.getSortDate().compareTo(another.getSortDate());
    }

    public final Date getEnd() {
        return this.end;
    }



    /**
     * Joins formatLongDate of start with formatTime12 of start and of end, giving "<date> <start>
     * - <end>".
     */
    public final String getDateRange() {
        return DateUtils.formatLongDate(this.start) + " " + DateUtils.formatTime12(this.start) + " - " + DateUtils.formatTime12(this.end);
    }

    /**
     * Status defaults to 0 when absent, so this is true only for an explicit nonzero status.
     */
    public final boolean hasStatus() {
        return this.status != 0;
    }

    public Appointment(JSONObject jsonObject) {
        super(jsonObject.toString());
        // The id is mandatory; without it construction fails before any other field is read.
        String id = JsonHelper.INSTANCE.getString2(jsonObject, "id");
        if (id == null) {
            throw new NullPointerException();
        }

        this.eventId = id;
        Date parsedDate = DateUtils.parseDate(JsonHelper.INSTANCE.getString2(jsonObject, "date"));
        this.date = parsedDate;
        this.start = JsonHelper.INSTANCE.getEpochDate(jsonObject, "start");
        this.end = JsonHelper.INSTANCE.getEpochDate(jsonObject, "end");
        this.status = JsonHelper.INSTANCE.optInt(jsonObject, "status", 0);
        // Each booking is built only when its object is present; otherwise its getter returns
        // null.
        JSONObject bookingJson = JsonHelper.INSTANCE.getJsonObject(jsonObject, "accepted");

        Booking acceptedBooking;
        if (bookingJson != null) {
            JSONObject it =  bookingJson;
            acceptedBooking = new Booking(it);
        } else {
            acceptedBooking = null;
        }

        this.accepted = acceptedBooking;
        bookingJson = JsonHelper.INSTANCE.getJsonObject(jsonObject, "requested");
        Booking requestedBooking;
        if (bookingJson != null) {
            JSONObject it =  bookingJson;
            requestedBooking = new Booking(it);
        } else {
            requestedBooking = null;
        }

        this.requested = requestedBooking;
        this.title = JsonHelper.INSTANCE.optString(jsonObject, "title", "");
        // Notes are never read from the JSON; each appointment starts with a fresh, empty
        // Attendance.
        this.notes = new Attendance();
        this.sortStart = this.start;
        this.sortEnd = this.end;
        Object locationItem;
        // Location is optional and stays null when the JSON has no "location" object.
        if (JsonHelper.INSTANCE.getJsonObject(jsonObject, "location") != null) {
            JSONObject it = JsonHelper.INSTANCE.getJsonObject(jsonObject, "location");
            if (it == null) {
                throw new NullPointerException();
            }
            JSONObject loc =  it;
            locationItem = new LocationItem(loc);
        } else {
            locationItem = null;
        }

        this.location = (LocationItem)locationItem;
    }
}
