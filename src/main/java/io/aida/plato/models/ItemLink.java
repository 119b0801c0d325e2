/*
 * Ties a JSON record to an item through its item_id. The flag and the local id come from
 * FlaggedItem.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ItemLink extends FlaggedItem {
    private final String itemId;

    @Override
    public String getItemId() {
        return this.itemId;
    }

    public ItemLink(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        Intrinsics.checkExpressionValueIsNotNull(jsonObject.toString(), "jsonObject.toString()");
        JsonHelper.INSTANCE.getString2(jsonObject, "user_id");
        String id = JsonHelper.INSTANCE.getString2(jsonObject, "item_id");
        // A null item_id stops construction with a NullPointerException, so getItemId() never
        // returns null on a built link.
        if (id == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        this.itemId = id;
    }
}
