/*
 * Holds Assessment models sorted by their natural order at construction, whether built from a JSON
 * array or from another collection. copy() goes through the collection constructor and so sorts
 * again. findByItemId returns the first assessment whose identity equals the given id, or null.
 */
package io.aida.plato.models;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnitList extends BaseList<Assessment> {

    public UnitList() {
    }

    public final Assessment findByItemId(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        Iterator iterator = ((Iterable) this).iterator();

        Assessment assessment;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            assessment = (Assessment) iterator.next();
        } while (!(Intrinsics.areEqual(assessment.getIdentity(), itemId)));

        return assessment;
    }

    @Override
    public BaseList<Assessment> copy() {
        return new UnitList(this);
    }

    public UnitList(Collection<Assessment> collection) {
        super(collection);
        Intrinsics.checkParameterIsNotNull(collection, "collection");
        // Sorting here means a list copied from an unsorted collection still comes out in order.
        Collections.sort(this);
    }

    public UnitList(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int i = 0;

        for (int length = post.length(); i < length; ++i) {
            JSONObject assessmentJson = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null element stops the whole parse with a NullPointerException before any sorting
            // happens.
            if (assessmentJson == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new Assessment(assessmentJson));
        }

        // Sorts after all elements are added, so the JSON order matters only for elements that
        // compare equal, since the sort is stable.
        Collections.sort(this);
    }
}
