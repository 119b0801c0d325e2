/*
 * A JobCollection of Job entries that can be built empty, from an existing collection, or from a
 * JSON array with one Job per element.
 */
package io.aida.plato.models;

import java.util.Collection;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList6 extends JobCollection {
    public PostList6() {
    }

    @Override
    @NotNull
    public PostList6 copy() {
        // copy passes this list to the collection constructor, returning a new PostList6 of the
        // same jobs.
        return new PostList6(this);
    }

    public PostList6(@NotNull Collection<Job> collection) {
        super(collection);
    }

    public PostList6(@NotNull JSONArray post) {
        super();
        int size = post.length();

        for(int i = 0; i < size; ++i) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null or non-object element throws.
            if (jsonObject == null) {
                Intrinsics.throwNpe();
            }

            this.add(new Job(jsonObject));
        }

    }
}
