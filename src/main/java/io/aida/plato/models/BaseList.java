package io.aida.plato.models;

import java.util.Collection;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

// A list of scheduled items (sessions, events, bookings...) in time order, with the filters and the
// day sections the agenda and calendar screens show
public class BaseList<T extends Session> extends CalendarEvents<T> {

    public BaseList() {
    }

    public BaseList(Collection<? extends T> collection) {
        super(collection);
        Intrinsics.checkParameterIsNotNull(collection, "collection");
    }

    public BaseList<T> copy() {
        return new BaseList<T>(this);
    }

    public final BaseList<T> copyList() {
        return copy();
    }

    public BaseList<T> filterByTracks(Attendance tracks) {
        Intrinsics.checkParameterIsNotNull(tracks, "tracks");
        BaseList<T> result = new BaseList<T>();
        for (T item : this) {
            Attendance itemTracks = item.getTracks();
            if (itemTracks == null) continue;
            for (ColoredTitle track : tracks) {
                if (itemTracks.contains(track)) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }

    public final BaseList<T> filter(Attendance tracks) {
        return filterByTracks(tracks);
    }

    // Keeps the items at one of the given locations
    public final BaseList<T> filter(LocationList4 locations) {
        Intrinsics.checkParameterIsNotNull(locations, "locations");
        BaseList<T> result = new BaseList<T>();
        for (T item : this) {
            LocationItem location = item.getLocation();
            if (location != null && locations.findById(location.getId()) != null) {
                result.add(item);
            }
        }
        return result;
    }

    // Keeps the items whose title holds the text
    public final BaseList<T> filter(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        BaseList<T> result = new BaseList<T>();
        String query = text.toLowerCase();
        for (T item : this) {
            String title = item.getTitle();
            if (title != null && title.toLowerCase().contains(query)) {
                result.add(item);
            }
        }
        return result;
    }

    // The items that take place on the day of the given date
    public final BaseList<T> forDate(Date date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        Date day = new Date(date.getYear(), date.getMonth(), date.getDate());
        BaseList<T> result = new BaseList<T>();
        for (T item : this) {
            if (day.equals(item.getStartDay())) {
                result.add(item);
            }
        }
        return result;
    }

    // The index of the day section that the item at the position falls in
    public final int sectionIndexOf(int position) {
        int section = -1;
        Date lastDay = null;
        for (int i = 0; i <= position && i < size(); i++) {
            Date day = get(i).getStartDay();
            if (lastDay == null || !lastDay.equals(day)) {
                section++;
                lastDay = day;
            }
        }
        return section;
    }

    // The day of a section
    public final Date sectionDate(int section) {
        int current = -1;
        Date lastDay = null;
        for (T item : this) {
            Date day = item.getStartDay();
            if (lastDay == null || !lastDay.equals(day)) {
                current++;
                lastDay = day;
                if (current == section) {
                    return day;
                }
            }
        }
        return lastDay;
    }
}
