/*
 * List of Poll objects, parsed from a JSON array or copied from a collection, and sorted by Poll's
 * natural order after filling. It also offers a linear lookup by identity.
 */
package io.aida.plato.models;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemList3 extends BaseList<Poll> {


    /**
     * Same as findByItemId.
     */
    public final Poll findById(String itemId) {
        return findByItemId(itemId);
    }

    /**
     * Scans in sorted order and returns the first poll whose getIdentity equals itemId by equals.
     * With duplicates the earliest wins; with no match the result is null.
     */
    public final Poll findByItemId(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");

        List list= (List)this;
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();

            Poll poll=(Poll)element;


            if (Intrinsics.areEqual((Object) poll.getIdentity(), (Object) itemId)) {
                return poll;
            }
        }

        return null;

    }


    @Override
    public BaseList<Poll> copy() {
        // The copy goes through the collection constructor, so it is sorted again.
        return (BaseList)(new ItemList3(this));
    }

    public ItemList3(Collection<Poll> collection) {
        super(collection);
        Intrinsics.checkParameterIsNotNull(collection, "collection");
        Collections.sort((List)this);
    }

    public ItemList3(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");

        // Each array entry must be a JSON object; a null entry ends construction with a
        // NullPointerException from throwNpe.
        for(int i = 0; i < post.length(); ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new Poll(object));
        }

        // After this sort, list order and indexes follow Poll's natural ordering, not the array
        // order.
        Collections.sort((List)this);
    }

    public ItemList3() {
    }
}
