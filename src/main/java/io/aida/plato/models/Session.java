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
}
