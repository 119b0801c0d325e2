/*
 * Wraps a JSON object as settings: it keeps the object it is given and looks up single string
 * values in it by key through JsonHelper.
 */
package io.aida.plato.base;

import io.aida.plato.models.JsonModel;

import io.aida.plato.util.json.JsonHelper;

import org.json.JSONObject;

public final class JsonSettings extends JsonModel {

    private final JSONObject json;

    public JsonSettings(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.json = jsonObject;
    }

    public String getString(final String key) {
        return JsonHelper.INSTANCE.getString(json, key);
    }
}
