/*
 * Reads a job's place from a JSON object once, in the constructor, into immutable fields that the
 * getters only return.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// Where a job takes place: the address text and the coordinates
public final class JobLocation extends JsonModel {
    private final String text;
    private final Double lat;
    private final Double lng;

    public JobLocation(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        // A missing address becomes "", so getText() gives text even when only coordinates were
        // sent.
        this.text = JsonHelper.INSTANCE.optString(json, "address", "");
        // The coordinates are boxed Doubles, so an absent value can be held as null rather than
        // 0.0.
        this.lat = JsonHelper.INSTANCE.getDoubleOrNull(json, "lat");
        this.lng = JsonHelper.INSTANCE.getDoubleOrNull(json, "lng");
    }

    public final String getText() {
        return text;
    }

    public final Double getLat() {
        return lat;
    }

    public final Double getLng() {
        return lng;
    }
}
