/*
 * Wraps a JSON object holding an album list. The raw JSON is kept through the JsonModel parent,
 * and an AlbumList is built from its "albums" array; findAlbum then searches that list by id.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class AlbumCollection extends JsonModel {
    private final AlbumList albums;

    /**
     * Scans the list in order and returns the first item whose getId() equals id, using
     * null-tolerant equality. Returns null when nothing matches or the list is empty.
     */
    public final GalleryItem findAlbum(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Iterable albumItems = (Iterable)this.albums;
        Iterator iterator = albumItems.iterator();

        Object element;
        GalleryItem found;
        do {
            if(!iterator.hasNext()) {
                found = null;
                return found;
            }

            element = iterator.next();
        } while(!Intrinsics.areEqual((Object) ((GalleryItem)element).getId(), (Object) id));

        found = (GalleryItem)element;
        return found;
    }

    public final AlbumList getAlbums() {
        return this.albums;
    }

    public AlbumCollection(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        JsonHelper.INSTANCE.getString2(jsonObject, "identity");
        this.albums = new AlbumList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "albums"));
    }
}
