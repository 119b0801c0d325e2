/*
 * Holds a dependency read from JSON as two strings. One is the id of the field it depends on, from
 * dependent_on_field_id. The other is the value paired with it, from value.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class FieldDependency extends JsonModel {

    private final String dependentOnFieldId;

    private final String value;

    public final String getDependentOnFieldId() {
        return this.dependentOnFieldId;
    }

    public final String getValue() {
        return this.value;
    }

    public FieldDependency(JSONObject json) {
        super(json.toString());
        JsonHelper.INSTANCE.getString2(json, "id");
        this.dependentOnFieldId = JsonHelper.INSTANCE.getString2(json, "dependent_on_field_id");
        this.value = JsonHelper.INSTANCE.getString2(json, "value");
    }
}
