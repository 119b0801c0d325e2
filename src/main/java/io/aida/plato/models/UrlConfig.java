/*
 * URL configuration read from a JSON object; it keeps the raw JSON and a name that defaults to
 * "default" when absent. getValue returns the same name as getName.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;

public final class UrlConfig extends JsonModel {
    private final String name;

    public UrlConfig(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        this.name = JsonHelper.INSTANCE.optString(jsonObject, "name", "default");
        JsonHelper.INSTANCE.optString(jsonObject, "default_ios_url", "");
        JsonHelper.INSTANCE.optString(jsonObject, "selected_ios_url", "");
    }

    public final String getValue() {
        return getName();
    }

    public final String getName() {
        return this.name;
    }
}
