/*
 * Holds one access code from a JSON object: the full JSON text goes to the JsonModel base, and the
 * "code" string is kept for App's access-code checks.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class AccessCode extends JsonModel {
    private final String code;

    public final String getCode() {
        return this.code;
    }

    public AccessCode(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.code = JsonHelper.INSTANCE.getString2(jsonObject, "code");
    }
}
