/*
 * Builds a list of Post2 entries from a JSON array, one per element in array order, and copies it
 * into a fresh list that holds the same entries.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class ArticleList extends BaseList<Post2> {
    public ArticleList() {
    }

    @Override
    @NotNull
    public BaseList<Post2> copy() {
        ArticleList posts = new ArticleList();
        posts.addAll(this);

        return posts;
    }

    public ArticleList(@NotNull JSONArray post) {
        super();
        int size = post.length();

        for(int i = 0; i < size; ++i) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null or non-object element stops the whole parse with an exception instead of
            // being skipped.
            if (jsonObject == null) {
                Intrinsics.throwNpe();
            }

            this.add(new Post2(jsonObject));
        }
    }
}
