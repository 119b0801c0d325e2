/*
 * A list of ConnectProfile objects parsed from a JSON array, built on ConnectData. The
 * Object-typed contains, indexOf, lastIndexOf and remove first check for a ConnectProfile and
 * return false or -1 for anything else. A match is passed to a typed method that calls the
 * superclass version.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public class PostList4 extends ConnectData {

    public boolean containsItem(ConnectProfile item) {
        return super.contains(item);
    }

    /**
     * Must use super.size(), because size() here delegates to count(). This class is not final, so
     * a subclass overriding count() must not call size() either.
     */
    public int count() {
        return super.size();
    }

    public int lastIndexOfItem(ConnectProfile item) {
        return super.lastIndexOf(item);
    }

    public final boolean contains(final Object o) {
        return o instanceof ConnectProfile && this.containsItem((ConnectProfile)o);
    }

    public boolean removeItem(ConnectProfile item) {
        return super.remove(item);
    }

    public final int indexOf(final Object o) {
        if (o instanceof ConnectProfile) {
            return this.indexOfItem((ConnectProfile)o);
        }
        return -1;
    }

    public final int lastIndexOf(final Object o) {
        if (o instanceof ConnectProfile) {
            return this.lastIndexOfItem((ConnectProfile)o);
        }
        return -1;
    }

    public final boolean remove(final Object o) {
        return o instanceof ConnectProfile && this.removeItem((ConnectProfile)o);
    }

    public final int size() {
        return this.count();
    }

    public PostList4(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        for (int length = post.length(), i = 0; i < length; ++i) {
            final JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null element object aborts the parse with a NullPointerException.
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            this.add(new ConnectProfile(jsonObjectAt));
        }
    }

    public PostList4() {
    }

    /**
     * The only profile when exactly one is present; null for zero or several.
     */
    public final ConnectProfile getSingle() {
        if (this.size() == 1) {
            return this.get(0);
        }
        return null;
    }

    public int indexOfItem(ConnectProfile item) {
        return super.indexOf(item);
    }
}
