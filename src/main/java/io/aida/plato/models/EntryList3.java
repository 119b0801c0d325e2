/*
 * Holds AlbumCollection objects parsed from a JSON array, in array order. The Object-typed
 * contains, remove, indexOf and lastIndexOf pass only AlbumCollection arguments on to the
 * ArrayList versions. Any other argument gets false or -1. size goes through getEntryCount, which
 * calls the ArrayList size directly.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class EntryList3
extends ArrayList<AlbumCollection> {
    public EntryList3() {
    }

    public int getEntryCount() {
        // Calls super.size, not size, because size calls back here and would otherwise recurse
        // without end.
        return super.size();
    }

    public boolean containsEntry(AlbumCollection entry) {
        return super.contains(entry);
    }

    public final boolean contains(Object entry) {
        // A null or non-AlbumCollection argument gives false without searching the list.
        return entry instanceof AlbumCollection? this.containsEntry((AlbumCollection)entry) : false;
    }

    public boolean removeEntry(AlbumCollection entry) {
        return super.remove(entry);
    }

    public final boolean remove(Object entry) {
        return entry instanceof AlbumCollection? this.removeEntry((AlbumCollection)entry) : false;
    }

    public final int size() {
        return this.getEntryCount();
    }

    public int indexOfEntry(AlbumCollection entry) {
        return super.indexOf(entry);
    }

    public final int indexOf(Object entry) {
        return entry instanceof AlbumCollection? this.indexOfEntry((AlbumCollection)entry) : -1;
    }

    public int lastIndexOfEntry(AlbumCollection entry) {
        return super.lastIndexOf(entry);
    }

    public final int lastIndexOf(Object entry) {
        return entry instanceof AlbumCollection? this.lastIndexOfEntry((AlbumCollection)entry) : -1;
    }

    /**
     * Each element becomes one AlbumCollection. If getJsonObjectAt yields null for any index, a
     * NullPointerException ends construction partway through.
     */
    public EntryList3(@NotNull JSONArray jsonArray) {
        int length = jsonArray.length();
        for (int i = 0; i < length; ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(jsonArray, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.add(new AlbumCollection(object));
        }
    }

    @Nullable
    public final AlbumCollection getSingleEntry() {
        // Returns the entry only when there is exactly one. An empty list, or one with two or more
        // entries, gives null.
        return size() == 1? get(0) : null;
    }

}
