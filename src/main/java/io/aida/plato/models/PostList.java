/*
 * Builds ActivityItem posts from a JSON array in order, failing with NullPointerException on an
 * element that is not an object.
 */
package io.aida.plato.models;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList extends BaseList<ActivityItem> {

    public PostList() {
    }

    public PostList(JSONArray posts) {
        super();

        for (int i = 0, length = posts.length(); i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(posts, i);
            if (json == null) {
                throw new NullPointerException();
            }
            ActivityItem post = new ActivityItem(json);
            add(post);
        }

    }

    @Override
    public BaseList<ActivityItem> copy() {
        PostList copy = new PostList();
        copy.addAll(this);
        return copy;
    }
}
