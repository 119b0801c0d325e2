package io.aida.plato.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The events of an event calendar, looked up by id, day and month ("MMM - y", as the calendar shows it)
public final class CalendarIndex extends CalendarEvents<Event2> {

    public CalendarIndex() {
    }

    public CalendarIndex(List<Event2> events) {
        super(events);
        Collections.sort(this);
    }

    public CalendarIndex(JSONArray events) {
        Intrinsics.checkParameterIsNotNull(events, "events");
        int length = events.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(events, i);
            if (json == null) {
                Intrinsics.throwNpe();
            }
            add(new Event2(json));
        }
        Collections.sort(this);
    }

    @Override
    public CalendarIndex copy() {
        return new CalendarIndex(this);
    }

    public final Event2 findEvent(String identity) {
        for (Event2 event : this) {
            if (Intrinsics.areEqual(event.getIdentity(), identity)) {
                return event;
            }
        }
        return null;
    }

    // Whether an event takes place on the day
    public final boolean hasEvents(Date date) {
        return !forDay(date).isEmpty();
    }

    // The events that take place on the day (an event of several days counts on each of them)
    public final List<Event2> forDay(Date date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        Date day = new Date(date.getYear(), date.getMonth(), date.getDate());
        List<Event2> result = new ArrayList<>();
        for (Event2 event : this) {
            if (!day.before(event.getStartDay()) && !day.after(event.getEndDay())) {
                result.add(event);
            }
        }
        return result;
    }

    // The events of the month named by the key
    public final List<Event2> forMonth(String monthKey) {
        SimpleDateFormat format = new SimpleDateFormat("MMM - y");
        List<Event2> result = new ArrayList<>();
        for (Event2 event : this) {
            if (Intrinsics.areEqual(format.format(event.getStartTime()), monthKey)) {
                result.add(event);
            }
        }
        return result;
    }

    // The day the calendar opens on: today, or the day of the next event when today has none
    public final Date initialDate() {
        Date now = new Date();
        Date today = new Date(now.getYear(), now.getMonth(), now.getDate());
        if (isEmpty() || hasEvents(today)) {
            return today;
        }
        for (Event2 event : this) {
            if (!event.getStartDay().before(today)) {
                return event.getStartDay();
            }
        }
        return get(size() - 1).getStartDay();
    }

    public final int positionOf(Event2 event) {
        return indexOf(event);
    }
}
