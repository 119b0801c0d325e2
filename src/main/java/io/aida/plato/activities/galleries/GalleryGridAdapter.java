package io.aida.plato.activities.galleries;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.GalleryItem;

/**
 * Images of an album shown as a grid of thumbnails.
 */
public final class GalleryGridAdapter extends MediaAdapter {

    public GalleryGridAdapter(Context context, GalleryItem album, OrganisationLevel level, String featureId) {
        super(context, album.getGalleryItems(), level, featureId, false);
    }
}
