/*
 * A list of Venue objects built from a JSON array, with the Object-typed lookup and removal
 * methods narrowed to Venue. Each such method checks the argument's type first, so any other
 * object gives false or -1 without reaching the ArrayList search; otherwise it delegates to a
 * typed method that calls the inherited one.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class EntryList extends ArrayList<Venue> {


    public boolean containsEntry(Venue venue) {
        return super.contains(venue);
    }

    /**
     * Must call super.size(), since size() in this class routes back here.
     */
    public int count() {
        return super.size();
    }

    public int lastIndexOfEntry(Venue venue) {
        return super.lastIndexOf(venue);
    }

    public final boolean contains(final Object o) {
        return o instanceof Venue && this.containsEntry((Venue)o);
    }

    public boolean removeEntry(Venue venue) {
        return super.remove(venue);
    }

    public final int indexOf(final Object o) {
        if (o instanceof Venue) {
            return this.indexOfEntry((Venue)o);
        }
        return -1;
    }

    public final int lastIndexOf(final Object o) {
        if (o instanceof Venue) {
            return this.lastIndexOfEntry((Venue)o);
        }
        return -1;
    }

    /**
     * Overrides only remove(Object); remove(int) by index is inherited unchanged.
     */
    public final boolean remove(final Object o) {
        return o instanceof Venue && this.removeEntry((Venue)o);
    }

    public final int size() {
        return this.count();
    }

    public EntryList(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        for (int length = post.length(), i = 0; i < length; ++i) {
            final JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            this.add(new Venue(jsonObjectAt));
        }
    }

    public EntryList() {
    }

    /**
     * Returns the only venue when the list holds exactly one, and null when it is empty or holds
     * several.
     */
    public final Venue getSingle() {
        if (this.size() == 1) {
            return this.get(0);
        }
        return null;
    }

    public int indexOfEntry(Venue venue) {
        return super.indexOf(venue);
    }
}
