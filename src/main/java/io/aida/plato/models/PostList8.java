/*
 * A BaseList of Survey2 items, built from a JSON array or copied from a collection. Both
 * constructors sort the list with Collections.sort, so it follows Survey2's natural order after
 * construction. findItem looks up an item by id, and getAllIds gathers every item's getAudioUrls
 * values into one flat list.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList8 extends BaseList<Survey2> {
    /**
     * Scans in order and returns the first item whose id equals itemId, or null if none does.
     */
    public final Survey2 findItem(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        Iterable items = (Iterable)this;
        Iterator iterator = items.iterator();

        Object element;
        Survey2 found;
        do {
            if(!iterator.hasNext()) {
                found = null;
                return found;
            }

            element = iterator.next();
        } while(!Intrinsics.areEqual((Object) ((Survey2)element).getId(), (Object) itemId));

        found = (Survey2)element;
        return found;
    }

    @Override
    public BaseList<Survey2> copy() {
        // Goes through the collection constructor, so the copy is sorted again as well.
        PostList8 copy = new PostList8((Collection)this);
        return (BaseList)copy;
    }

    /**
     * Concatenates in list order, keeping duplicates. For example, items with audio URLs [a, b]
     * and [c] give [a, b, c].
     */
    public final List<String> getAllIds() {
        ArrayList allIds = new ArrayList();
        Iterator iterator = this.iterator();

        while(iterator.hasNext()) {
            Survey2 content = (Survey2)iterator.next();
            kotlin.collections.CollectionsKt.addAll((Collection)allIds, (Iterable)content.getAudioUrls());
        }

        return (List)allIds;
    }

    public PostList8() {
    }

    public PostList8(Collection<Survey2> collection) {
        super(collection);
        Intrinsics.checkParameterIsNotNull(collection, "collection");
        Collections.sort((List)this);
    }

    public PostList8(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        int length = post.length();

        for(int i = 0; i < length; ++i) {
            // A null from getJsonObjectAt throws NullPointerException and aborts the whole parse.
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if(object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new Survey2(object));
        }

        Collections.sort((List)this);
    }
}
