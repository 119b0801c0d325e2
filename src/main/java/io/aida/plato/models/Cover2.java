/*
 * Turns a JSON array of cover entries into a list of image urls, held next to the array's string
 * form that JsonModel keeps; the many getters are aliases for that one list.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The cover images of an item: a JSON array of image urls (plain strings or objects with "url"/"image_url")
public final class Cover2 extends JsonModel {
    private final ArrayList<String> imageUrls = new ArrayList<>();

    public Cover2(JSONArray cover) {
        super(cover.toString());
        Intrinsics.checkParameterIsNotNull(cover, "cover");
        int length = cover.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = cover.optJSONObject(i);
            // An object entry prefers "url" and falls back to "image_url"; any other entry is read
            // as a plain string.
            String url = item != null
                    ? JsonHelper.INSTANCE.optString(item, "url", JsonHelper.INSTANCE.getString(item, "image_url"))
                    : JsonHelper.INSTANCE.getStringAt(cover, i);
            // Null and empty urls are dropped, so ["a", "", {"image_url": "b"}] gives [a, b], and
            // the list can be shorter than the array.
            if (url != null && url.length() > 0) {
                imageUrls.add(url);
            }
        }
    }

    public final ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public final ArrayList<String> getUrls() {
        return getImageUrls();
    }

    public final ArrayList<String> getImages() {
        return getImageUrls();
    }

    public final ArrayList<String> getItems() {
        return getImageUrls();
    }

    public final ArrayList<String> getTasks() {
        return getImageUrls();
    }

    public final ArrayList<String> asArray() {
        return getImageUrls();
    }

    /**
     * Empty means no usable url was found, even if the array had entries.
     */
    public final boolean isEmpty() {
        return imageUrls.isEmpty();
    }

    public final boolean isEmptyCover() {
        return isEmpty();
    }
}
