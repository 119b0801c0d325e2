/*
 * Holds Topic objects parsed from a JSON array or taken from another collection, kept sorted by
 * Topic's natural ordering.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryList2 extends BaseList<Topic> {

    @Override
    public BaseList<Topic> copy() {
        return new CategoryList2(this);
    }

    public CategoryList2(JSONArray categories) {
        super();
        Intrinsics.checkParameterIsNotNull(categories, "categories");
        for (int length = categories.length(), i = 0; i < length; ++i) {
            final JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt(categories, i);
            // If getJsonObjectAt yields null for an element, throwNpe aborts the whole parse with
            // a NullPointerException.
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            this.add(new Topic(jsonObjectAt));
        }
        Collections.sort(this);
    }

    public CategoryList2(Collection<Topic> collection) {
        super(collection);
        Intrinsics.checkParameterIsNotNull(collection, "collection");
        Collections.sort(this);
    }
}
