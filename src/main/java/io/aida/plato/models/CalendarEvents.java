package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

// The events of an event calendar in time order, with the location and category filters and the day
// headers of the list
public class CalendarEvents<T extends Session> extends ArrayList<T> {

    public CalendarEvents() {
    }

    public CalendarEvents(Collection<? extends T> events) {
        super(events);
    }

    public CalendarEvents<T> copy() {
        return new CalendarEvents<T>(this);
    }

    // The events at one of the locations
    public final CalendarEvents<T> filterByLocation(LocationList4 locations) {
        Intrinsics.checkParameterIsNotNull(locations, "locations");
        CalendarEvents<T> result = new CalendarEvents<T>();
        for (T event : this) {
            LocationItem location = event.getLocation();
            if (location != null && locations.findById(location.getId()) != null) {
                result.add(event);
            }
        }
        return result;
    }

    // The events of one of the categories
    public final CalendarEvents<T> filterByCategory(EventList categories) {
        Intrinsics.checkParameterIsNotNull(categories, "categories");
        CalendarEvents<T> result = new CalendarEvents<T>();
        for (T event : this) {
            Event3 category = event instanceof EventItem ? ((EventItem) event).getCategory() : null;
            if (category != null && categories.contains(category)) {
                result.add(event);
            }
        }
        return result;
    }

    // The index of the day header of the event at the position
    public final int headerIdAt(int position) {
        int header = -1;
        Date lastDay = null;
        for (int i = 0; i <= position && i < size(); i++) {
            Date day = get(i).getStartDay();
            if (lastDay == null || !lastDay.equals(day)) {
                header++;
                lastDay = day;
            }
        }
        return header;
    }

    // The day of a header
    public final Date dateForHeader(int headerId) {
        int header = -1;
        Date lastDay = null;
        for (T event : this) {
            Date day = event.getStartDay();
            if (lastDay == null || !lastDay.equals(day)) {
                header++;
                lastDay = day;
                if (header == headerId) {
                    return day;
                }
            }
        }
        return lastDay;
    }
}
