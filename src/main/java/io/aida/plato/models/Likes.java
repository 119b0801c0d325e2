/*
 * Holds only the count read from a likes object, and Post uses it for its like count.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The likes summary of an item: {count}
public final class Likes extends JsonModel {
    private final int count;

    public Likes(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        // A missing count reads as 0. Post also supplies {"count":0} when the whole likes object
        // is absent, so a Likes always exists.
        this.count = JsonHelper.INSTANCE.optInt(json, "count", 0);
    }

    public final int getCount() {
        return count;
    }
}
