/*
 * Holds contacts parsed from a JSON array, sorted by full name, plus a map from each leading
 * character to a section number. The constructor parses, then sorts, then builds the map, and that
 * order matters because the numbering follows the sorted order. getIndexForLocation turns a list
 * position into the section number of its first character. The Object-typed lookups pass only
 * Contact arguments on to ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;

public final class LocationIndex extends ArrayList<Contact> {
    /**
     * Maps each first character to its section number; buildIndex fills it once in the
     * constructor, and adding or removing contacts later does not update it.
     */
    private final HashMap<Character, Long> firstCharIndex;

    public boolean containsLocation(Contact element) {
        return super.contains(element);
    }

    public int indexOfLocation(Contact element) {
        return super.indexOf(element);
    }

    public int lastIndexOfLocation(Contact element) {
        return super.lastIndexOf(element);
    }

    public boolean removeLocation(Contact element) {
        return super.remove(element);
    }

    @Override
    public final boolean contains(Object element) {
        return (element instanceof Contact) ? containsLocation((Contact) element) : false;
    }

    @Override
    public final int indexOf(Object element) {
        return (element instanceof Contact) ? indexOfLocation((Contact) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return (element instanceof Contact) ? lastIndexOfLocation((Contact) element) : -1;
    }

    @Override
    public final boolean remove(Object element) {
        return (element instanceof Contact) ? removeLocation((Contact) element) : false;
    }

    @Override
    public final int size() {
        return count();
    }

    // numbers the first letters of the sorted names in order of appearance
    private final void buildIndex() {
        // Example: sorted names Amy, Ann, Bob, Cal give A to 0, B to 1 and C to 2; the counter
        // starts at -1 so the first character gets 0.
        Character oldFirstChar = null;
        long index = -1L;
        Iterator<Contact> iterator = this.iterator();
        while (iterator.hasNext()) {
            // charAt(0) throws on an empty full name, so every contact needs a non-empty name.
            char firstChar = iterator.next().getFullName().charAt(0);
            if (oldFirstChar == null || firstChar != oldFirstChar.charValue()) {
                ++index;
                oldFirstChar = firstChar;
                this.firstCharIndex.put(firstChar, index);
            }
        }
    }

    public int count() {
        return super.size();
    }

    public final long getIndexForLocation(int position) {
        // A position outside the list throws from get; a character missing from the map throws a
        // NullPointerException, which happens only if the list changed after buildIndex.
        char firstChar = this.get(position).getFullName().charAt(0);
        Object object = this.firstCharIndex.get(Character.valueOf(firstChar));
        if (object == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return ((Number) object).longValue();
    }

    public LocationIndex(JSONArray locations) {
        super();
        Intrinsics.checkParameterIsNotNull(locations, "locations");
        this.firstCharIndex = new HashMap<Character, Long>();
        new ArrayList<Contact>();
        int n2 = locations.length();
        for (int i = 0; i < n2; i++) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(locations, i);
            if (jsonObject == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.add(new Contact(jsonObject));
        }
        // Sorting is skipped for zero or one contact; buildIndex still runs and leaves the map
        // empty when there are no contacts.
        if (this.size() > 1) {
            CollectionsKt.sortWith(this, new LocationComparator<Contact>());
        }
        this.buildIndex();
    }

}
