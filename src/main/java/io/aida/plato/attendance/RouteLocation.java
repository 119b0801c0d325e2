/*
 * Pairs a route's LocationItem with an Android Location. Both are set in the constructor and
 * afterwards only read through getters.
 */
package io.aida.plato.attendance;

import android.location.Location;

import io.aida.plato.models.LocationItem;

public final class RouteLocation {

    private LocationItem routeLocation;
    private Location location;

    public RouteLocation(LocationItem routeLocation, Location location) {
        this.routeLocation = routeLocation;
        this.location = location;
    }
    public Location getLocation() {
        return location;
    }

    public LocationItem getRouteLocation() {
        return routeLocation;
    }
}
