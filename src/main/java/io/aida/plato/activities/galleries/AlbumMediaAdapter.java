package io.aida.plato.activities.galleries;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.GalleryItem;

/**
 * The mixed media (images, videos, documents, audio) of an album, as a list.
 */
public final class AlbumMediaAdapter extends MediaAdapter {

    public AlbumMediaAdapter(Context context, GalleryItem album, OrganisationLevel level, String featureId) {
        super(context, album.getGalleryItems(), level, featureId, true);
    }
}
