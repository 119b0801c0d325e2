/*
 * Narrows the organisation-scoped JSON store to one feature, so every lookup, update and delete
 * matches both the organisation id and the feature id, and each saved row gets a feature_id
 * column. Subclasses give a table key, which the organisation level turns into the table name.
 */
package io.aida.plato.repository.base;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;

import java.util.Arrays;

public abstract class LevelFeatureRepository<T> extends LevelJsonRepository<T> {
    private final String featureId;

    protected abstract String getTableKey();

    @Override
    protected String[] getColumns(OrganisationLevel level) {
        return new String[]{"id", level.getOrganisationIdColumn(), "value", "feature_id"};
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName(getTableKey());
    }

    /**
     * Removes only this organisation's rows for this feature, while the inherited deleteAll clears
     * every row of the organisation in the table.
     */
    public void deleteByFeature() {
        String selection = getSelection();
        String selectionArgs[] = getSelectionArgs();
        getDatabase().delete(getTableName(), selection, selectionArgs);
    }

    @Override
    protected String getSelection() {
        Object[] objArr = {getLevel().getOrganisationIdColumn(), "feature_id"};
        // With an organisation column named org_id this yields "org_id=? and feature_id=?", whose
        // placeholders take getSelectionArgs in that order.
        String format = String.format("%s=? and %s=?", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{getLevel().getOrganisationId(), this.featureId};
    }

    protected final String getFeatureId() {
        return this.featureId;
    }

    @Override
    protected void addValues(ContentValues values) {
        values.put("feature_id", this.featureId);
    }

    protected LevelFeatureRepository(Context context, String featureId, OrganisationLevel organisationLevel) {
        super(context, organisationLevel);
        this.featureId = featureId;
    }
}
