/*
 * Wraps a JSON record and exposes its item_id as the FlaggedItem item id.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class UserItem2 extends FlaggedItem {

    //region: Member variables

    private final String itemId;

    //endregion

    //region: Constructor

    public UserItem2(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());

        JsonHelper.INSTANCE.getString2(jsonObject, "user_id");
        // item_id is required, and when it is absent construction ends with a
        // NullPointerException.
        String itemId = JsonHelper.INSTANCE.getString2(jsonObject, "item_id");
        if (itemId == null) {
            throw new NullPointerException();
        } else {
            this.itemId = itemId;
        }
    }

    //endregion

    //region: Accessors

    @Override
    public String getItemId() {
        return this.itemId;
    }

    //endregion
}
