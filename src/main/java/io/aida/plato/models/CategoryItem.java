/*
 * Reads one category tile from a JSON object into final fields, hands the raw JSON text to the
 * tile parent, and reports its position through the getPosition override.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class CategoryItem extends BaseTile<CategoryItem> {
    @NotNull
    private final String id;
    @Nullable
    private final String imageUrl;
    @NotNull
    private final String title;
    @NotNull
    private final String color;
    private final int position;


    @NotNull
    public final String getId() {
        return this.id;
    }

    @Nullable
    public final String getImageUrl() {
        return this.imageUrl;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getColor() {
        return this.color;
    }

    public CategoryItem(@NotNull JSONObject json) {
        super(json.toString());


        String parsedId = JsonHelper.INSTANCE.getString(json, "id");
        // id and title are required: if either is absent the constructor throws rather than
        // building a half-filled item.
        if (parsedId == null) {
            Intrinsics.throwNpe();
        }
        this.id = parsedId;
        String parsedTitle = JsonHelper.INSTANCE.getString(json, "title");
        if (parsedTitle == null) {
            Intrinsics.throwNpe();
        }
        this.title = parsedTitle;
        // color falls back to a fixed hex value and position to 0 when absent, while image_url may
        // stay null.
        this.color = JsonHelper.INSTANCE.optString(json, "color", "#9B1C31");
        this.imageUrl = JsonHelper.INSTANCE.getString(json, "image_url");
        this.position = JsonHelper.INSTANCE.optInt(json, "position", 0);
    }

    @Override
    public int getPosition() {
        return this.position;
    }

}
