/*
 * List of Job items that can be built empty, copied from an existing collection, or parsed from a
 * JSON array with one Job per element, in array order.
 */
package io.aida.plato.models;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;

public final class ContentList extends BaseList<Job> {

    public ContentList() {
    }

    @Override
    public ContentList copy() {
        // copy goes through the collection constructor, so the result is a new ContentList holding
        // this list's elements.
        return new ContentList(this);
    }

    public ContentList(Collection<? extends Job> collection) {
        super(collection);
        Intrinsics.checkParameterIsNotNull(collection, "collection");
    }

    public ContentList(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        int n = post.length();
        for (int i = 0; i < n; i++) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null element object aborts construction with a NullPointerException, so one bad
            // entry fails the whole list.
            if (jsonObject == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.add(new Job(jsonObject));
        }
    }

}
