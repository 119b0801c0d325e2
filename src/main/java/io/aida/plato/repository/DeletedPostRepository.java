/*
 * Holds a StringList of deleted post ids for one feature and organisation level, under the table
 * key deleted_posts. It plugs a JSON-array parser and an empty default into
 * LevelFeatureRepository. Reading goes through load, and removal goes through deleteByFeature.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.StringList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class DeletedPostRepository extends LevelFeatureRepository<StringList> {
    public DeletedPostRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public StringList fromJson(String json) {
        return new StringList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected StringList createDefault() {
        return new StringList();
    }

    @Override
    protected String getTableKey() {
        return "deleted_posts";
    }

    public final StringList getDeletedIds() {
        return load();
    }

    /**
     * Clears the feature's stored entries through the base class instead of saving an empty list.
     */
    public final void clearDeleted() {
        deleteByFeature();
    }
}
