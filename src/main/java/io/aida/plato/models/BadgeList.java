/*
 * Holds badge tiles parsed from a JSON array, one Tile per array element in array order, and can
 * be copied into a new list.
 */
package io.aida.plato.models;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;

public final class BadgeList extends BaseList<Tile> {

    public BadgeList() {
    }

    @Override
    public BaseList<Tile> copy() {
        // copy builds a new BadgeList and adds this list's elements to it.
        BadgeList list = new BadgeList();
        list.addAll(this);
        return list;
    }

    public BadgeList(JSONArray badge) {
        super();
        Intrinsics.checkParameterIsNotNull(badge, "badge");
        int n = badge.length();
        for (int i = 0; i < n; i++) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(badge, i);
            // A null element object stops parsing with a NullPointerException, so one bad entry
            // fails the whole list.
            if (jsonObject == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.add(new Tile(jsonObject));
        }
    }

}
