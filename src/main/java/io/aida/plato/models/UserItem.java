/*
 * Parses a flagged-item record from JSON and keeps its required "item_id". Construction fails with
 * a null-pointer exception when that id is null.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class UserItem extends FlaggedItem {

    private final String itemId;

    public UserItem(JSONObject jsonObject) {
        super(jsonObject.toString());
        // The user id is read but not stored.
        JsonHelper.INSTANCE.getString(jsonObject, "user_id");
        String value = JsonHelper.INSTANCE.getString(jsonObject, "item_id");
        if (value != null) {
            itemId = value;
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public String getItemId() {
        return this.itemId;
    }
}
