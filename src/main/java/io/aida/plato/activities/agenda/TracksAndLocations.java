package io.aida.plato.activities.agenda;

import io.aida.plato.models.Attendance;
import io.aida.plato.models.LocationList;

import kotlin.jvm.internal.Intrinsics;

public final class TracksAndLocations {
    private final LocationList locations;
    private final Attendance tracks;

    public TracksAndLocations(Attendance tracks, LocationList locations) {
        Intrinsics.checkParameterIsNotNull(tracks, "tracks");
        Intrinsics.checkParameterIsNotNull(locations, "locations");
        this.tracks = tracks;
        this.locations = locations;
    }

    public final LocationList getLocations() {
        return this.locations;
    }

    public final Attendance getTracks() {
        return this.tracks;
    }
}
