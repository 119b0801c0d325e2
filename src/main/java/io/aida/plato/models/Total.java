/*
 * Reads a single integer total from JSON, defaulting to 0 when the key is missing, and keeps the
 * raw JSON in the JsonModel base.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Total extends JsonModel {
    private final int total;

    public final int getTotal() {
        return this.total;
    }

    public Total(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.total = JsonHelper.INSTANCE.optInt(json, "total", 0);
    }
}
