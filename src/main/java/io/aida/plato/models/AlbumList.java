/*
 * Turns a JSON array of album objects into GalleryItem entries sorted by their natural ordering,
 * and narrows the ArrayList lookup and removal methods to GalleryItem arguments. Each Object-typed
 * override checks the type, then calls a typed method that reaches the ArrayList implementation
 * through super.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class AlbumList extends ArrayList<GalleryItem> {

    public AlbumList(JSONArray albums) {
        super();

        Intrinsics.checkParameterIsNotNull(albums, "albums");

        // Entries are read by position; a slot that yields no object throws NullPointerException,
        // and no list is produced.
        for (int i = 0, size = albums.length(); i < size; i++) {
            JSONObject jsonObj = JsonHelper.INSTANCE.getJsonObjectAt(albums, i);
            if (jsonObj == null) {
                throw new NullPointerException();
            }
            GalleryItem item = new GalleryItem(jsonObj);
            add(item);
        }
        // Sorting runs once, after every item is added, so the list starts in GalleryItem
        // compareTo order; later add calls do not re-sort.
        Collections.sort(this);
    }

    public int getSize() {
        return super.size();
    }

    public boolean containsAlbum(GalleryItem item) {
        return super.contains(item);
    }

    public int indexOfAlbum(GalleryItem item) {
        return super.indexOf(item);
    }

    public int lastIndexOfAlbum(GalleryItem item) {
        return super.lastIndexOf(item);
    }

    /**
     * Arguments that are not a GalleryItem get false or -1 here and in indexOf, lastIndexOf and
     * remove, without reaching ArrayList.
     */
    @Override
    public final boolean contains(Object item) {
        if (item instanceof GalleryItem) {
            return containsAlbum((GalleryItem) item);
        }
        return false;
    }

    public boolean removeAlbum(GalleryItem gallery) {
        return super.remove(gallery);
    }

    @Override
    public final int indexOf(Object item) {
        if (item instanceof GalleryItem) {
            return indexOfAlbum((GalleryItem) item);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object item) {
        if (item instanceof GalleryItem) {
            return lastIndexOfAlbum((GalleryItem) item);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object gallery) {
        if (gallery instanceof GalleryItem) {
            return removeAlbum((GalleryItem) gallery);
        }
        return false;
    }

    @Override
    public final int size() {
        return getSize();
    }

}
