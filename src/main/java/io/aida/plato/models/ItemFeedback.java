/*
 * Flagged-item record whose item id comes from the required "item_id" key. The full JSON text goes
 * to FlaggedItem, and getItemId is overridden to return the parsed id.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ItemFeedback extends FlaggedItem {

    private final String itemId;

    @Override
    public String getItemId() {
        return this.itemId;
    }

    public ItemFeedback(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
       String value = jsonObject.toString();
        Intrinsics.checkExpressionValueIsNotNull(value, "jsonObject.toString()");
        JsonHelper.INSTANCE.getString2(jsonObject, "user_id");
        // A null result for "item_id" makes throwNpe raise a NullPointerException, so itemId is
        // never null once constructed.
        value = JsonHelper.INSTANCE.getString2(jsonObject, "item_id");
        if (value == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {

            this.itemId = value;


        }
    }
}
