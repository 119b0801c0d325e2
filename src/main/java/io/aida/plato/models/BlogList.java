package io.aida.plato.models;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import m.x.d.Intrinsics;

public final class BlogList extends BaseList<Blog> {

    public BlogList() {
    }

    public final Blog findById(String id) {
        Intrinsics.b(id, "id");
        Iterator<Blog> it = iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            Blog next = it.next();
            if (Intrinsics.a((Object) next.getIdentity(), (Object) id)) {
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

    public BlogList(JSONArray blogs) {
        Intrinsics.b(blogs, "blogs");
        int length = blogs.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(blogs, i);
            if (object == null) {
                Intrinsics.a();
                throw null;
            }
            add(new Blog(object));
        }
    }
}
