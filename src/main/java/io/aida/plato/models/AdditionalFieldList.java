package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The additional user fields of an organisation or a field group. Primary fields are the ones a profile
// shows; secondary fields are the ones a registration (ticket) shows.
public final class AdditionalFieldList extends ArrayList<AdditionalField> {

    public AdditionalFieldList() {
    }

    public AdditionalFieldList(List<AdditionalField> fields) {
        Intrinsics.checkParameterIsNotNull(fields, "fields");
        addAll(fields);
    }

    public AdditionalFieldList(JSONArray fields) {
        Intrinsics.checkParameterIsNotNull(fields, "fields");
        int length = fields.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(fields, i);
            if (json == null) {
                Intrinsics.throwNpe();
            }
            add(new AdditionalField(json));
        }
    }

    public final AdditionalFieldList getPrimaryFields() {
        AdditionalFieldList result = new AdditionalFieldList();
        for (AdditionalField field : this) {
            if (field.isVisible()) {
                result.add(field);
            }
        }
        return result;
    }

    public final AdditionalFieldList getSecondaryFields() {
        AdditionalFieldList result = new AdditionalFieldList();
        for (AdditionalField field : this) {
            if (field.getRegistrationConfig().isVisible()) {
                result.add(field);
            }
        }
        return result;
    }

    // A copy holding the fields a profile shows
    public final AdditionalFieldList copy() {
        return getPrimaryFields();
    }

    // A copy holding every field
    public final AdditionalFieldList copyAll() {
        return new AdditionalFieldList((List<AdditionalField>) this);
    }
}
