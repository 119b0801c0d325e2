package io.aida.plato.models;

import java.util.Date;

// An event of an event calendar; it is shown among the sessions of "my calendar"
public interface EventItem extends Session {

    String getIdentity();

    Event3 getCategory();

    String getSearchText();

    @Override
    default String getId() {
        // Session members are read from the event: id is its identity, date its start day,
        // created-at its start time, attendance its notes.
        return getIdentity();
    }

    @Override
    default Date getDate() {
        return getStartDay();
    }

    @Override
    default Date getCreatedAt() {
        return getStartTime();
    }

    @Override
    default Attendance getAttendance() {
        return getNotes();
    }

    @Override
    default TitledItem getHeader() {
        // An event has no header.
        return null;
    }
}
