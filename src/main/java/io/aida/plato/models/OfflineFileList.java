/*
 * Keeps media items in their natural order and can narrow them to those whose files already exist
 * in the splash directory for an organisation level. Both populating constructors sort after
 * filling. The no-argument constructor gives an empty list, which getAvailableFiles returns when
 * the directory cannot be resolved. Typed lookups forward to ArrayList, and the Object overrides
 * reject arguments that are not MediaItem.
 */
package io.aida.plato.models;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class OfflineFileList extends ArrayList<MediaItem> {

    public OfflineFileList() {
    }

    public boolean contains(MediaItem mediaItem) {
        return super.contains(mediaItem);
    }

    @Override
    public final boolean contains(Object obj) {
        return obj instanceof MediaItem ? contains((MediaItem) obj) : false;
    }

    public int indexOf(MediaItem mediaItem) {
        return super.indexOf(mediaItem);
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof MediaItem ? indexOf((MediaItem) obj) : -1;
    }

    public int lastIndexOf(MediaItem mediaItem) {
        return super.lastIndexOf(mediaItem);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof MediaItem ? lastIndexOf((MediaItem) obj) : -1;
    }

    @Override
    public final int size() {
        return getCount();
    }

    public boolean remove(MediaItem mediaItem) {
        return super.remove(mediaItem);
    }

    @Override
    public final boolean remove(Object obj) {
        return obj instanceof MediaItem ? remove((MediaItem) obj) : false;
    }

    public int getCount() {
        return super.size();
    }

    /**
     * The collection's items are copied in and then sorted, so the caller's order is not kept.
     */
    public OfflineFileList(Collection<MediaItem> collection) {
        super(collection);
        Collections.sort(this);
    }

    /**
     * Returns a new list with only the items whose fileName names an existing file under the
     * splash directory; this list itself is not changed. The result is re-sorted by the collection
     * constructor.
     */
    public final OfflineFileList getAvailableFiles(Context context, OrganisationLevel organisationLevel) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(organisationLevel, "level");
        File file = null;
        try {
            file = FileUtils.getSplashDir(context, organisationLevel);
        } catch (IOException e) {
            return new OfflineFileList();
        }
        ArrayList<MediaItem> arrayList = new ArrayList<>();
        Iterator<MediaItem> it = iterator();
        while (it.hasNext()) {
            MediaItem mediaItem = it.next();
            String fileName = mediaItem.getFileName();
            if (fileName != null) {
                // Relies on File.exists alone, so a directory with that name also counts as
                // available.
                if (new File(file, fileName).exists()) {
                    arrayList.add(mediaItem);
                }
            } else {
                // A single item with a null file name aborts the whole filter with a
                // NullPointerException.
                Intrinsics.throwNpe();
                throw null;
            }
        }
        return new OfflineFileList((Collection<MediaItem>) arrayList);
    }

    public OfflineFileList(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            add(new MediaItem(object));
        }
        // Sorting runs once, after all elements are parsed.
        Collections.sort(this);
    }
}
