/*
 * Fills a CountdownResult with CountdownBanner items from a JSON array, keeping array order with
 * no sort, and adds getSingle. The Object-taking contains, indexOf, lastIndexOf and remove pass
 * only CountdownBanner arguments on to the superclass. Any other argument, null included, gives
 * false or -1 without searching.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList5 extends CountdownResult {


    public boolean containsItem(CountdownBanner item) {
        return super.contains(item);
    }

    public int indexOfItem(CountdownBanner item) {
        return super.indexOf(item);
    }

    public int lastIndexOfItem(CountdownBanner item) {
        return super.lastIndexOf(item);
    }

    public boolean removeItem(CountdownBanner item) {
        return super.remove(item);
    }

    /**
     * Calls super.size directly, so size() and size3 do not call each other in a loop.
     */
    public int size3() {
        return super.size();
    }

    /**
     * Returns the banner only when exactly one is held; an empty list or one with several gives
     * null.
     */
    public final CountdownBanner getSingle() {
        return this.size() == 1 ? (CountdownBanner) this.get(0) : null;
    }


    /**
     * A null or non-banner argument returns false without searching.
     */
    @Override
    public final boolean contains(Object obj) {
        return obj instanceof CountdownBanner ? this.containsItem((CountdownBanner)obj) : false;
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof CountdownBanner ? this.indexOfItem((CountdownBanner)obj) : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof CountdownBanner ? this.lastIndexOfItem((CountdownBanner)obj) : -1;
    }

    @Override
    public final boolean remove(Object obj) {
        // Only remove(Object) is overridden here; remove by index still goes straight to the
        // superclass.
        return obj instanceof CountdownBanner ? this.removeItem((CountdownBanner)obj) : false;
    }

    @Override
    public final int size() {
        return this.size3();
    }

    public PostList5(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");

        // Each entry must be a JSON object; a null entry ends construction with a
        // NullPointerException from throwNpe.
        for(int i = 0; i < post.length(); ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new CountdownBanner(object));
        }

    }

    public PostList5() {
    }
}
