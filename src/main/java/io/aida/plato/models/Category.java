/*
 * Wraps a category's JSON, building its cover from the cover array and its nested categories from
 * the categories array.
 */
package io.aida.plato.models;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class Category extends JsonModel {

    /**
     * Both child objects are built once here and returned unchanged by the getters.
     */
    public Category(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        JsonHelper.INSTANCE.getString(json, "id");
        JSONArray coverJson = JsonHelper.INSTANCE.getJsonArray(json, "cover");
        cover = new Cover2(coverJson);
        JSONArray categoriesJson = JsonHelper.INSTANCE.getJsonArray(json, "categories");
        categories = new CategoryList4(categoriesJson);
    }

    public final Cover2 getCover() { return this.cover; }
    private final CategoryList4 categories;
    private final Cover2 cover;

    public final CategoryList4 getCategories() { return this.categories; }
}
