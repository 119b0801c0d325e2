/*
 * Reads an identity id and a token from a JSON object and keeps the raw JSON text in the JsonModel
 * base.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Identity extends JsonModel {
    private final String identityId;

    public final String getIdentityId() {
        return this.identityId;
    }

    private final String token;

    public final String getToken() {
        return this.token;
    }

    public Identity(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        // getString2 can yield null (the item models guard against that), and nothing guards it
        // here, so either getter may return null.
        this.identityId = JsonHelper.INSTANCE.getString2(jsonObject, "identity_id");
        this.token = JsonHelper.INSTANCE.getString2(jsonObject, "token");
    }
}
