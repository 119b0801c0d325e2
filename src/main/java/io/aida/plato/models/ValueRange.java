/*
 * Reads an integer minimum and maximum from the min and max keys of a JSON object.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class ValueRange extends JsonModel {

    public ValueRange(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        // Absent bounds default to the int extremes, so a missing min or max allows every int
        // value on that side.
        this.minimum = JsonHelper.INSTANCE.optInt(json, "min", Integer.MIN_VALUE);
        this.maximum = JsonHelper.INSTANCE.optInt(json, "max", Integer.MAX_VALUE);
    }

    private final int maximum;
    private final int minimum;

    public final int getMaximum() {
        return this.maximum;
    }

    public final int getMinimum() {
        return this.minimum;
    }
}
