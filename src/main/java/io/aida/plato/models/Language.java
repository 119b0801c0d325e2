package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import m.x.d.Intrinsics;

public final class Language extends JsonModel {
    private final String name;
    private final String code;

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean matchesCode(String language) {
        Intrinsics.b(language, "language");
        return Intrinsics.a((Object) this.code, (Object) language);
    }

    public Language(JSONObject json) {
        super(json.toString());
        Intrinsics.b(json, "json");
        this.name = JsonHelper.INSTANCE.optString(json, "name", "English");
        this.code = JsonHelper.INSTANCE.optString(json, "code", "en");
    }
}
