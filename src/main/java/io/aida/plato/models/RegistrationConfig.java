/*
 * Reads the mandatory and visible flags that apply to a field on the registration form. Both
 * default to false when absent, unlike the visible flag in AdditionalField, which defaults to
 * true.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class RegistrationConfig extends JsonModel {

    public RegistrationConfig(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.mandatory = JsonHelper.INSTANCE.optBoolean(json, "mandatory", false);
        this.visible = JsonHelper.INSTANCE.optBoolean(json, "visible", false);
    }

    private final boolean visible;
    private final boolean mandatory;

    public final boolean isMandatory() {
        return this.mandatory;
    }

    public final boolean isVisible() {
        return this.visible;
    }
}
