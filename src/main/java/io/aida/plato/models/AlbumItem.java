/*
 * Builds an album entry from a JSON object, keeping the item id and album id read from it. The
 * full JSON text goes to the FlaggedItem parent, and the item id is exposed through the parent's
 * getItemId contract.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class AlbumItem extends FlaggedItem {

    private final String albumId;
    private final String itemId;
    @NotNull
    @Override
    public String getItemId() {
        // Never null after construction, because the constructor rejects input without "item_id".
        return itemId;
    }

    public final String getAlbumId() {
        return this.albumId;
    }

    public AlbumItem(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        Intrinsics.checkExpressionValueIsNotNull(jsonObject.toString(), "jsonObject.toString()");
        JsonHelper.INSTANCE.getString2(jsonObject, "user_id");

        String itemId = JsonHelper.INSTANCE.getString2(jsonObject, "item_id");

        // "item_id" is mandatory: if it is absent, construction stops with a NullPointerException.
        if (itemId == null) {
            Intrinsics.throwNpe();
        }
        this.itemId = itemId;

        // "album_id" is optional and stays null when missing.
        this.albumId = JsonHelper.INSTANCE.getString2(jsonObject, "album_id");
        JsonHelper.INSTANCE.getString2(jsonObject, "feature_selection_id");
    }

}
