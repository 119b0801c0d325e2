/*
 * Builds a tile from JSON holding an optional nested standing entry and an image URL. Its position
 * comes from that entry and is 0 when there is none.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Standing extends BaseTile<Standing> {
    private final CategoryItem standing;
    private final String imageUrl;


    @Override
    public int getPosition() {
        CategoryItem standingInfo = this.standing;
        return standingInfo != null ? standingInfo.getPosition() : 0;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final CategoryItem getStanding() {
        return this.standing;
    }

    public Standing(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        Intrinsics.checkExpressionValueIsNotNull(jsonObject.toString(), "jsonObject.toString()");
        CategoryItem standingItem;
        // A missing standing object leaves standing null instead of failing, unlike the required
        // ids in other models. getStanding() may then return null and getPosition() gives 0.
        if (JsonHelper.INSTANCE.getJsonObject(jsonObject, "standing") == null) {
            standingItem = null;
        } else {
            JSONObject standingJson = JsonHelper.INSTANCE.getJsonObject(jsonObject, "standing");
            if (standingJson == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            standingItem = new CategoryItem(standingJson);
        }
        this.standing = standingItem;
        JsonHelper.INSTANCE.getString2(jsonObject, "standing_id");
        // image_url gets no null check, so getImageUrl() can return null.
        this.imageUrl = JsonHelper.INSTANCE.getString2(jsonObject, "image_url");
    }
}
