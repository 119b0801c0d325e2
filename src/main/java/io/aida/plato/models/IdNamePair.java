/*
 * Reads a required id and name from JSON and exposes the name a second time as getLabel. The full
 * JSON text goes to the JsonModel base.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class IdNamePair extends JsonModel {

    private final String id;
    private final String name;

    public IdNamePair(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        // If getString2 yields null for "id", and then for "name", throwNpe raises a
        // NullPointerException. A pair that finishes construction therefore never holds a null
        // field.
        String value = JsonHelper.INSTANCE.getString2(json, "id");
        if (value == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            this.id = value;
            value = JsonHelper.INSTANCE.getString2(json, "name");
            if (value == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                this.name = value;
            }
        }
    }


    public final String getId() {
        return this.id;
    }


    public final String getName() {
        return this.name;
    }

    /**
     * Returns the name unchanged.
     */
    public final String getLabel() {
        return getName();
    }
}
