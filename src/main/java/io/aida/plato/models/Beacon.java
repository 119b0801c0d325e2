/*
 * Wraps one beacon JSON object by passing its text to the JsonModel base. The constructor reads
 * through JsonHelper with 0 as the default for major and minor.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class Beacon extends JsonModel {

    public Beacon(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper.INSTANCE.getString2(jsonObject, "id");
        JsonHelper.INSTANCE.getString2(jsonObject, "name");
        JsonHelper.INSTANCE.optInt(jsonObject, "major", 0);
        JsonHelper.INSTANCE.optInt(jsonObject, "minor", 0);
        JsonHelper.INSTANCE.getString2(jsonObject, "uuid");
        JsonHelper.INSTANCE.getString2(jsonObject, "identifier");
    }
}
