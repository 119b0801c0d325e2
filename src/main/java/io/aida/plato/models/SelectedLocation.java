/*
 * A map pick for a job request, read once from JSON into immutable fields: nullable coordinates
 * and an address text.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// A place picked on the map for a job request: coordinates and address
public final class SelectedLocation extends JsonModel {
    private final Double lat;
    private final Double lng;
    private final String address;

    public SelectedLocation(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        // Both coordinates may be null when absent, so callers must check them before building a
        // map position.
        this.lat = JsonHelper.INSTANCE.getDoubleOrNull(json, "lat");
        this.lng = JsonHelper.INSTANCE.getDoubleOrNull(json, "lng");
        // A missing address becomes "", never null, so it can be shown directly.
        this.address = JsonHelper.INSTANCE.optString(json, "address", "");
    }

    public final Double getLat() {
        return lat;
    }

    public final Double getLng() {
        return lng;
    }

    public final String getAddress() {
        return address;
    }
}
