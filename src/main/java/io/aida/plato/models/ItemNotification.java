/*
 * Pairs an item id with a notification post for that item, both read from one JSON object. The
 * flag and the local id come from FlaggedItem.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ItemNotification extends FlaggedItem {
    private final String itemId;
    private final Post3 myNotification;

    public final Post3 getMyNotification() {
        return this.myNotification;
    }

    @Override
    public String getItemId() {
        return this.itemId;
    }

    public ItemNotification(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        Intrinsics.checkExpressionValueIsNotNull(jsonObject.toString(), "jsonObject.toString()");
        JsonHelper.INSTANCE.getString2(jsonObject, "user_id");
        String id = JsonHelper.INSTANCE.getString2(jsonObject, "item_id");
        // item_id is required: a null value stops construction with a NullPointerException.
        if (id == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        this.itemId = id;
        // When my_notification is missing, an empty JSONObject is passed on instead, so the Post3
        // is then built from {}.
        JSONObject notificationJson = JsonHelper.INSTANCE.optJsonObject(jsonObject, "my_notification", new JSONObject());
        this.myNotification = new Post3(notificationJson);
    }
}
