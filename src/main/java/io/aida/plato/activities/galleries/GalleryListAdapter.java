package io.aida.plato.activities.galleries;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.GalleryItem;

/**
 * Images of an album shown as a list with their titles.
 */
public final class GalleryListAdapter extends MediaAdapter {

    public GalleryListAdapter(Context context, GalleryItem album, OrganisationLevel level, String featureId) {
        super(context, album.getGalleryItems(), level, featureId, true);
    }
}
