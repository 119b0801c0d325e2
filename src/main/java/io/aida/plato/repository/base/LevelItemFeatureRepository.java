/*
 * Narrows the feature store to one item, so rows are keyed by organisation, feature and item, and
 * load, save and even deleteByFeature touch only this item's row.
 */
package io.aida.plato.repository.base;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;

import java.util.Arrays;

public abstract class LevelItemFeatureRepository<T> extends LevelFeatureRepository<T> {
    private final String itemId;

    @Override
    protected String[] getColumns(OrganisationLevel level) {
        // "value" stays third because load reads the stored JSON from index 2.
        return new String[]{"id", level.getOrganisationIdColumn(), "value", "feature_id", "item_id"};
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName(getTableKey());
    }

    @Override
    protected String getSelection() {
        Object[] objArr = {getLevel().getOrganisationIdColumn(), "feature_id", "item_id"};
        String format = String.format("%s=? and %s=? and %s=?", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{getLevel().getOrganisationId(), getFeatureId(), this.itemId};
    }

    @Override
    protected void addValues(ContentValues values) {
        // Replaces the parent's addValues rather than calling it, so feature_id must be written
        // here as well as item_id.
        values.put("feature_id", getFeatureId());
        values.put("item_id", this.itemId);
    }

    protected LevelItemFeatureRepository(Context context, String featureId, OrganisationLevel organisationLevel, String itemId) {
        super(context, featureId, organisationLevel);
        this.itemId = itemId;
    }
}
