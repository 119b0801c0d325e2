/*
 * Parses a location record from JSON and keeps only its required "location_id". Construction fails
 * with a null-pointer exception when that id is null.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Location2 extends JsonModel {

    private final String locationId;

    public Location2(JSONObject json) {
        super(json.toString());

        // Reads the time and the latitude and longitude through the helper, but the results are
        // not stored.
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        jsonHelper.getEpochDate(json, "time");

        String id = jsonHelper.getString(json, "location_id");
        if (id == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        this.locationId = id;
        jsonHelper.getDoubleOrNull(json, "lat");
        jsonHelper.getDoubleOrNull(json, "lng");
    }

    public final String getLocationId() {
        return this.locationId;
    }

}
