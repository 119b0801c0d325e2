/*
 * Holds Blog entries parsed from a JSON array. Offers lookup by identity and a copy that meets the
 * BaseList contract.
 */
package io.aida.plato.models;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class BlogList extends BaseList<Blog> {

    public BlogList() {
    }

    /**
     * Scans the list in order and returns the first Blog whose getIdentity() equals id. Returns
     * null when none matches, including on an empty list.
     */
    public final Blog findById(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Iterator<Blog> it = iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            Blog next = it.next();
            if (Intrinsics.areEqual((Object) next.getIdentity(), (Object) id)) {
                return next;
            }
        }
    }

    @Override
    public BaseList<Blog> copy() {
        BlogList blogList = new BlogList();
        blogList.addAll(this);
        return blogList;
    }

    /**
     * Each array element must be a JSON object; a null from getJsonObjectAt fails construction
     * with a NullPointerException.
     */
    public BlogList(JSONArray blogs) {
        Intrinsics.checkParameterIsNotNull(blogs, "blogs");
        int length = blogs.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(blogs, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            add(new Blog(object));
        }
    }
}
