/*
 * Reads the id of the field that another field depends on, plus the list of string values from the
 * "value" array.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class DependentField extends JsonModel {
    private final String dependentOnFieldId;
    private final List<String> values;

    public final String getDependentOnFieldId() {
        return dependentOnFieldId;
    }

    public final List<String> getValues() {
        return values;
    }

    public DependentField(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        String id = JsonHelper.INSTANCE.getString2(json, "id");
        dependentOnFieldId = JsonHelper.INSTANCE.getString2(json, "dependent_on_field_id");
        values = new ArrayList<>();
        // The array is used without a null check, so a missing "value" key depends on what
        // getJsonArray returns.
        JSONArray vals = JsonHelper.INSTANCE.getJsonArray(json, "value");
        int len = vals.length();
        for (int i = 0; i < len; i++) {
            try {
                String val = vals.getString(i);
                Intrinsics.checkExpressionValueIsNotNull((val), "vals.getString(i)");
                values.add(val);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
