/*
 * Wraps a single LocationGroup route, set in the constructor and read through a getter.
 */
package io.aida.plato.attendance;

import io.aida.plato.models.LocationGroup;

public final class RouteHolder {

    private LocationGroup route;


    public RouteHolder(LocationGroup route) {
        this.route = route;
    }

    public LocationGroup getRoute() {
        return route;
    }

}
