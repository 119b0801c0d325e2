package io.aida.plato.models;

// The tracks a scheduled item belongs to
public final class SessionAttendance extends Attendance {

    public SessionAttendance() {
    }
}
