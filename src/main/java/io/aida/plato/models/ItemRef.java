/*
 * Points to another item by the required "item_id" value, which is also its item id.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class ItemRef extends FlaggedItem {
    private final String itemId;

    @Override
    public String getItemId() {
        return itemId;
    }

    public ItemRef(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        String jsonObject2 = jsonObject.toString();
        Intrinsics.checkExpressionValueIsNotNull((jsonObject2), "jsonObject.toString()");
        String userId = JsonHelper.INSTANCE.getString2(jsonObject, "user_id");
        String string2 = JsonHelper.INSTANCE.getString2(jsonObject, "item_id");
        // A missing "item_id" throws a NullPointerException.
        if (string2 == null) {
            Intrinsics.throwNpe();
        }
        itemId = string2;
    }
}
