/*
 * Wraps a spin-wheel settings JSON object, passing its text to the JsonModel constructor; it
 * declares no fields and offers no accessors of its own.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class SpinWheelConfig extends JsonModel {

    public SpinWheelConfig(JSONObject jsonObject) {
        // The string form is computed before the null check below, so a null argument fails here
        // on toString().
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        JsonHelper.INSTANCE.getString2(jsonObject, "identity");
        JsonHelper.INSTANCE.getString2(jsonObject, "wheel_image_url");
        JsonHelper.INSTANCE.getString2(jsonObject, "arrow_image_url");
        JsonHelper.INSTANCE.optInt(jsonObject, "number_of_segments", 0);
        JsonHelper.INSTANCE.optInt(jsonObject, "registration_position", 0);
        JsonHelper.INSTANCE.optBoolean(jsonObject, "leads_enabled", true);
    }
}
