/*
 * Contract for a scheduled item with id, title, date and times, attendance, location and header;
 * Comparable<Session> supplies the sort. The default methods give other names for these members.
 * They also give day-level start and end values, built by truncating the times to midnight.
 */
package io.aida.plato.models;

import java.util.Date;

public interface Session extends Comparable<Session> {
    String getId();

    String getTitle();

    Date getDate();

    Date getStartTime();

    Date getEndTime();

    Date getCreatedAt();

    Attendance getAttendance();

    LocationItem getLocation();

    TitledItem getHeader();

    // Other names the implementors and callers use for the members above
    default String getItemId() {
        return getId();
    }

    default String getDisplayTitle() {
        return getTitle();
    }

    default String getDisplayName() {
        return getTitle();
    }

    default Date getStartDate() {
        return getStartTime();
    }

    default Date getSortDate() {
        return getStartTime();
    }

    default Date getEndDate() {
        return getEndTime();
    }

    // Start and end truncated to midnight
    default Date getStartDay() {
        Date start = getStartTime();
        // Rebuilds the date from year, month and day only, in the default time zone, so a 14:30
        // start becomes 00:00 of the same day. A null start time throws a NullPointerException.
        return new Date(start.getYear(), start.getMonth(), start.getDate());
    }

    default Date getEndDay() {
        // Uses the start time when there is no end time, so such a session starts and ends on the
        // same day.
        Date end = getEndTime() != null ? getEndTime() : getStartTime();
        return new Date(end.getYear(), end.getMonth(), end.getDate());
    }

    /**
     * getTracks and getNotes both return the attendance object, not separate data.
     */
    default Attendance getTracks() {
        return getAttendance();
    }

    default Attendance getNotes() {
        return getAttendance();
    }

    /**
     * getEvent and getSchedule both return the header.
     */
    default TitledItem getEvent() {
        return getHeader();
    }

    default TitledItem getSchedule() {
        return getHeader();
    }
}
