/*
 * Holds a slide's image URL and title read from JSON.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class Slide extends JsonModel {

    //region: Member variables
    
    private final String imageUrl;
    private final String title;
    
    //endregion

    //region: Constructor

    public Slide(@NotNull JSONObject json) {
        super(json.toString());

        JsonHelper.INSTANCE.getString2(json, "id");
        // Both are read without a default, so either getter may return null when its key is
        // missing.
        this.imageUrl = JsonHelper.INSTANCE.getString2(json, "image_url");
        this.title = JsonHelper.INSTANCE.getString2(json, "title");
        JsonHelper.INSTANCE.optInt(json, "points", 0);
    }

    //endregion

    //region: Accessors

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    //endregion
}
