/*
 * Stores per-user gallery item view data as a NoteList4 of ItemLink entries, per organisation
 * level, user and feature, through ItemRepository.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemLink;
import io.aida.plato.models.NoteList4;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserGalleryItemViewRepository extends ItemRepository<ItemLink, NoteList4> {

    public UserGalleryItemViewRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        // The table name comes from the level applied to user_gallery_item_views.
        return getLevel().getTableName("user_gallery_item_views");
    }

    @Override
    public NoteList4 fetchItem(String json) {
        return new NoteList4(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected NoteList4 emptyList() {
        return new NoteList4();
    }
}
