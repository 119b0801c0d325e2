/*
 * Holds Puzzle items in their natural order. Both the collection and JSON constructors sort once
 * after filling the list, and copy goes through the collection constructor, so the copy is sorted
 * too. Items added later through add are not re-sorted.
 */
package io.aida.plato.models;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SortedItemList extends BaseList<Puzzle> {

    public SortedItemList() {
    }

    @Override
    public BaseList<Puzzle> copy() {
        return new SortedItemList(this);
    }

    public SortedItemList(Collection<Puzzle> items) {
        super(items);
        Collections.sort(this);
    }

    public SortedItemList(JSONArray posts) {
        super();
        for (int i = 0, length = posts.length(); i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(posts, i);
            if (json == null) {
                throw new NullPointerException();
            }
            Puzzle post = new Puzzle(json);
            add(post);
        }
        Collections.sort(this);
    }

    /**
     * Returns the first puzzle whose id equals itemId, or null. Objects.equals lets a null itemId
     * match a puzzle with a null id.
     */
    public final Puzzle findById(String itemId) {
        Iterator iterator = this.iterator();

        Puzzle item;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            item = (Puzzle)iterator.next();
        } while(!Objects.equals(item.getId(), itemId));

        return item;
    }

}
