/*
 * Holds Post3 models parsed from a JSON array, in array order. copy() returns a new
 * NotificationList that holds the same posts.
 */
package io.aida.plato.models;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationList extends BaseList<Post3> {

    public NotificationList() {
    }

    @Override
    public BaseList<Post3> copy() {
        // Builds a new NotificationList rather than a plain BaseList, so the copy keeps this type.
        NotificationList result = new NotificationList();
        result.addAll(this);
        return result;
    }

    public NotificationList(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int i = 0;

        for (int length = post.length(); i < length; ++i) {
            JSONObject postJson = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null element stops the whole parse with a NullPointerException.
            if (postJson == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new Post3(postJson));
        }

    }
}
