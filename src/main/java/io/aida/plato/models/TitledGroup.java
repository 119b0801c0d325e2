/*
 * Parses a titled group from JSON, keeping its id and title. The "id" key is required; the title
 * may be absent. The nested "group" object is read with an empty-object fallback, so a missing key
 * does not stop construction.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class TitledGroup extends JsonModel {

    private final String id;
    private final String title;

    public TitledGroup(JSONObject json) {
        super(json.toString());
        id = JsonHelper.INSTANCE.getString2(json, "id");
        // A null id makes the constructor throw a NullPointerException; no TitledGroup is created
        // without an id.
        if (id == null) {
            Intrinsics.throwNpe();
            throw (RuntimeException) null;
        }

        title = JsonHelper.INSTANCE.getString2(json, "title");
        new Attendee(JsonHelper.INSTANCE.optJsonObject(json, "group", new JSONObject()));
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }
}
