/*
 * Parses categories from a JSON array and sorts them by ascending position once, in the
 * constructor.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The categories of a forum or an exhibitor, in their position order
public final class CategoryList4 extends ArrayList<CategoryItem> {

    public CategoryList4(JSONArray categories) {
        Intrinsics.checkParameterIsNotNull(categories, "categories");
        int length = categories.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(categories, i);
            // An element that is not an object aborts the whole list with a NullPointerException.
            if (json == null) {
                Intrinsics.throwNpe();
            }
            add(new CategoryItem(json));
        }
        // Positions are subtracted, so positions 3, 1, 2 come out as 1, 2, 3; equal positions keep
        // their array order because Collections.sort is stable.
        Collections.sort(this, new Comparator<CategoryItem>() {
            @Override
            public int compare(CategoryItem a, CategoryItem b) {
                return a.getPosition() - b.getPosition();
            }
        });
    }
}
