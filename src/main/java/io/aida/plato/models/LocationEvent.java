/*
 * Wraps a location event JSON object, passing its text to the superclass and reading the "time",
 * "lat" and "lng" keys through the JSON helper.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class LocationEvent extends JsonModel {

    public LocationEvent(JSONObject json) {
        super(json.toString());
        JsonHelper.INSTANCE.getEpochDate(json, "time");
        JsonHelper.INSTANCE.getDoubleOrNull(json, "lat");
        JsonHelper.INSTANCE.getDoubleOrNull(json, "lng");
    }
}
