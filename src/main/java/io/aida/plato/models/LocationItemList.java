package io.aida.plato.models;

import java.util.ArrayList;

// Locations to choose from
public final class LocationItemList extends ArrayList<LocationItem> {

    public LocationItemList() {
    }
}
