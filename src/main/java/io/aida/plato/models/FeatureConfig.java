/*
 * Wraps a feature's free-form config object and reads typed values by key. Each read goes through
 * JsonHelper's opt accessors with a fallback given by the caller. The JsonModel base also keeps
 * the JSON text.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class FeatureConfig extends JsonModel {

    /**
     * The very object passed to the constructor is stored, not a copy, so each getter reads its
     * current contents at call time.
     */
    private final JSONObject json;

    public final String getString(String key, String def) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(def, "def");
        // def goes to JsonHelper as the fallback value and must itself be non-null.
        return JsonHelper.INSTANCE.optString(json, key, def);
    }

    public final int getInt(String key, int def) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return JsonHelper.INSTANCE.optInt(json, key, def);
    }

    public final boolean getBoolean(String key, boolean def) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return JsonHelper.INSTANCE.optBoolean(json, key, def);
    }

    public FeatureConfig(JSONObject jsonObj) {
        // super calls toString before the null check, so a null object fails there with a plain
        // NullPointerException.
        super(jsonObj.toString());
        Intrinsics.checkParameterIsNotNull(jsonObj, "jsonObj");
        this.json = jsonObj;
    }
}
