/*
 * Reads a reward with an id, a name, an image URL and a points value from JSON, filling defaults
 * for missing keys.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class Reward extends JsonModel {
    private final String id;
    private final String name;
    private final String imageUrl;
    private final int points;

    public final int getPoints() {
        return points;
    }

    public final String getId() {
        return id;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getName() {
        return name;
    }

    public Reward(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        // The id defaults to an empty string, the name to "users" and points to 0, while the image
        // URL can stay null.
        id = JsonHelper.INSTANCE.optString(json, "id", "");
        name = JsonHelper.INSTANCE.optString(json, "name", "users");
        imageUrl = JsonHelper.INSTANCE.getString2(json, "image_url");
        points = JsonHelper.INSTANCE.optInt(json, "points", 0);
    }
}
