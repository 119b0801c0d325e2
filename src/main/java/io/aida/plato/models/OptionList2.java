package io.aida.plato.models;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The options of an additional field, as id/name pairs
public final class OptionList2 extends FieldOptions {

    public OptionList2() {
    }

    public OptionList2(List<IdNamePair> options) {
        Intrinsics.checkParameterIsNotNull(options, "options");
        addAll(options);
    }

    public OptionList2(JSONArray options) {
        Intrinsics.checkParameterIsNotNull(options, "options");
        int length = options.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(options, i);
            if (json == null) {
                Intrinsics.throwNpe();
            }
            add(new IdNamePair(json));
        }
    }

    // The name of the option with the id, or "" when there is none
    public final String findByItemId(String id) {
        for (IdNamePair option : this) {
            if (Intrinsics.areEqual(option.getId(), id)) {
                return option.getName();
            }
        }
        return "";
    }
}
