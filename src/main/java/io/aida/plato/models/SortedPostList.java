/*
 * Holds Comment models kept in their natural order after construction from a JSON array or from a
 * collection, so Comment must be Comparable. copy goes through the sorting constructor.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class SortedPostList extends BaseList<Comment> {
    
    @Override
    @NotNull
    public BaseList<Comment> copy() {
        return new SortedPostList(this);
    }


    public SortedPostList() {
        super();
    }
    
    public SortedPostList(@NotNull JSONArray post) {
        super();
        int i = 0;

        for(int length = post.length(); i < length; ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);

            if (object == null) {
                Intrinsics.throwNpe();
            }

            this.add(new Comment(object));
        }

        // Sorting after all entries are added means array order does not decide list order. The
        // no-argument constructor does not sort, because it starts empty.
        Collections.sort(this);
    }
    
    public SortedPostList(@NotNull Collection<Comment> c) {
        super(c);
        Collections.sort(this);
    }

}
