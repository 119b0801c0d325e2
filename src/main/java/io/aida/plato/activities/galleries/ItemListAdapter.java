package io.aida.plato.activities.galleries;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.SessionList2;

/**
 * The videos of a video album, as a list with their titles.
 */
public final class ItemListAdapter extends MediaAdapter {

    public ItemListAdapter(Context context, SessionList2 videos, OrganisationLevel level, String featureId) {
        super(context, videos, level, featureId, true);
    }
}
