/*
 * Holds Standing tiles parsed from a JSON array and sorts them once, at the end of construction,
 * by Standing's natural order. Elements added later with add() are not re-sorted. The Object-typed
 * List methods return false or -1 for anything that is not a Standing, null included.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

// A sorted list of standings
public final class StandingList extends ArrayList<Standing> {
    public boolean removeStanding(Standing element) {
        return super.remove(element);
    }

    @Override
    public final boolean remove(Object element) {
        // The type test keeps foreign objects away from ArrayList, and removeStanding calls
        // super.remove directly, so this override is never re-entered.
        return element instanceof Standing ? this.removeStanding((Standing) element) : false;
    }

    @Override
    public final int size() {
        // size() goes to count(), and count() has to keep calling super.size(); if it called
        // size() the two would recurse without end.
        return this.count();
    }

    public boolean containsStanding(Standing element) {
        return super.contains(element);
    }

    public int count() {
        return super.size();
    }

    public int indexOfStanding(Standing element) {
        return super.indexOf(element);
    }

    public int lastIndexOfStanding(Standing element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final boolean contains(Object element) {
        return element instanceof Standing ? this.containsStanding((Standing) element) : false;
    }

    @Override
    public final int indexOf(Object element) {
        return element instanceof Standing ? this.indexOfStanding((Standing) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return element instanceof Standing ? this.lastIndexOfStanding((Standing) element) : -1;
    }

    public StandingList(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int i = 0;

        for (int length = post.length(); i < length; ++i) {
            JSONObject standingJson = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null element stops the whole parse with a NullPointerException before any sorting
            // happens.
            if (standingJson == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new Standing(standingJson));
        }

        // The order comes from Standing's compareTo, inherited through BaseTile<Standing>.
        // Collections.sort is stable, so tiles that compare equal keep their JSON order.
        Collections.sort(this);
    }
}
