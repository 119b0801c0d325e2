package io.aida.plato.models;

import org.json.JSONObject;

// A place with a title and coordinates (a booking's or a challenge task's location)
public final class Location extends LocationItem {

    public Location(JSONObject json) {
        super(json);
    }
}
