/*
 * Immutable pair that carries the chosen event categories and locations as one value. The
 * constructor sets both fields once, does no null checks, and the getters return the same
 * references.
 */
package io.aida.plato.activities.event_calendars;

import io.aida.plato.models.EventList;
import io.aida.plato.models.LocationList4;

public final class EventFilterSelection {
    private final EventList categories;
    private final LocationList4 locations;

    public final EventList getCategories() {
        return this.categories;
    }

    public final LocationList4 getLocations() {
        return this.locations;
    }

    public EventFilterSelection(EventList categories, LocationList4 locations) {
        super();
        this.categories = categories;
        this.locations = locations;
    }
}
