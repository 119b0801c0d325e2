/*
 * Holds Company models, built either from a JSON array or from an existing collection.
 */
package io.aida.plato.models;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class SortedCommentList extends BaseList<Company> {

    @Override
    @NotNull
    public BaseList<Company> copy() {
        // Copies through the collection constructor, so the result is a new SortedCommentList
        // holding this list's elements.
        return (new SortedCommentList(this));
    }

    public SortedCommentList(@NotNull JSONArray post) {
        super();
        int i = 0;

        for(int length = post.length(); i < length; ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);

            // A non-object entry in the array aborts construction with a NullPointerException.
            if (object == null) {
                Intrinsics.throwNpe();
            }

            this.add(new Company(object));
        }

    }
    
    public SortedCommentList(@NotNull final Collection<Company> c) {
        super(c);
    }

}
