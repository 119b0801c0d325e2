/*
 * Builds a sorted list of content items from a JSON array, keeping only items whose kind was
 * recognised. The typed contains/indexOf/lastIndexOf/remove overloads forward to ArrayList. The
 * Object overrides route to them only for ContentItem arguments. size() and getCount() both report
 * ArrayList's own size.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class ContentItemList extends ArrayList<ContentItem> {

    public boolean contains(ContentItem contentItem) {
        return super.contains(contentItem);
    }

    @Override
    public final boolean contains(Object obj) {
        // Any argument that is not a ContentItem, null included, answers false without searching.
        return obj instanceof ContentItem ? contains((ContentItem) obj) : false;
    }

    public int indexOf(ContentItem contentItem) {
        return super.indexOf(contentItem);
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof ContentItem ? indexOf((ContentItem) obj) : -1;
    }

    public int lastIndexOf(ContentItem contentItem) {
        return super.lastIndexOf(contentItem);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof ContentItem ? lastIndexOf((ContentItem) obj) : -1;
    }

    @Override
    public final int size() {
        // Goes through getCount(), which calls super.size(); calling size() there instead would
        // recurse without end.
        return getCount();
    }

    public boolean remove(ContentItem contentItem) {
        return super.remove(contentItem);
    }

    @Override
    public final boolean remove(Object obj) {
        return obj instanceof ContentItem ? remove((ContentItem) obj) : false;
    }

    public int getCount() {
        return super.size();
    }

    public ContentItemList(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            // A non-object element fails the whole construction with a NullPointerException.
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            ContentItem contentItem = new ContentItem(object);
            // Items of an unknown kind are skipped
            if (contentItem.isValid()) {
                add(contentItem);
            }
        }
        // Sorting runs after filtering, so only valid items are ordered, using their Comparable
        // ordering; the JSON array order is not kept.
        Collections.sort(this);
    }
}
