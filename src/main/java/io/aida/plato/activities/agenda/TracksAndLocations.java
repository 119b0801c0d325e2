/*
 * Pairs tracks and locations in one holder whose fields never change. Both must be non-null at
 * construction.
 */
package io.aida.plato.activities.agenda;

import io.aida.plato.models.Attendance;
import io.aida.plato.models.LocationList4;

import kotlin.jvm.internal.Intrinsics;

public final class TracksAndLocations {
    private final LocationList4 locations;
    private final Attendance tracks;

    /**
     * Tracks come first, then locations, which is the reverse of the field order above.
     */
    public TracksAndLocations(Attendance tracks, LocationList4 locations) {
        Intrinsics.checkParameterIsNotNull(tracks, "tracks");
        Intrinsics.checkParameterIsNotNull(locations, "locations");
        this.tracks = tracks;
        this.locations = locations;
    }

    public final LocationList4 getLocations() {
        return this.locations;
    }

    public final Attendance getTracks() {
        return this.tracks;
    }
}
