/*
 * Holds one language's display name and code read from JSON, defaulting to "English" and "en". App
 * uses it to test whether a language code is supported.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class Language extends JsonModel {
    private final String name;
    private final String code;

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Exact, case-sensitive comparison of the code with the argument; a null argument throws
     * before comparing.
     */
    public final boolean matchesCode(String language) {
        Intrinsics.checkParameterIsNotNull(language, "language");
        return Intrinsics.areEqual((Object) this.code, (Object) language);
    }

    public Language(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.name = JsonHelper.INSTANCE.optString(json, "name", "English");
        this.code = JsonHelper.INSTANCE.optString(json, "code", "en");
    }
}
