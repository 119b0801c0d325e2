/*
 * Adds a feature id to the per-user item store, so every selection also matches feature_id and
 * every saved row carries it. Each selection string and its argument array list the same columns
 * in the same order: organisation, user, feature and, for item lookups, item.
 */
package io.aida.plato.repository.base;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.FlaggedItem;

import java.util.Arrays;

public abstract class UserFeatureRepository<T extends FlaggedItem> extends UserItemRepository<T> {
    private final String featureId;

    @Override
    protected void addValues(ContentValues values) {
        values.put("feature_id", this.featureId);
    }

    @Override
    protected String[] getItemSelectionArgs(String itemId) {
        // With a null user id every lookup fails with NullPointerException before any query runs.
        if (getUserId() == null) {
            throw new NullPointerException();
        }
        return new String[]{getLevel().getOrganisationId(), getUserId(), this.featureId, itemId};
    }

    @Override
    protected String getUserSelection() {
        Object[] objArr = {getLevel().getOrganisationIdColumn(), "user_id", "feature_id"};
        String format = String.format("%s=? and %s=? and %s=?", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    @Override
    protected String[] getUserSelectionArgs() {
        if (getUserId() == null) {
            throw new NullPointerException();
        }
        return new String[]{getLevel().getOrganisationId(), getUserId(), this.featureId};
    }

    @Override
    protected String[] getColumns() {
        // feature_id comes after dirty, so id, value and dirty stay at indexes 0, 2 and 3, where
        // the base class reads them.
        return new String[]{"id", getLevel().getOrganisationIdColumn(), "value", "dirty", "feature_id", "user_id", "item_id"};
    }

    @Override
    protected String getItemSelection() {
        Object[] objArr = {getLevel().getOrganisationIdColumn(), "user_id", "feature_id", "item_id"};
        String format = String.format("%s=? and %s=? and %s=? and %s=?", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    protected final String getFeatureId() {
        return this.featureId;
    }

    public UserFeatureRepository(Context context, OrganisationLevel organisationLevel, String userId, String featureId) {
        super(context, organisationLevel, userId);
        this.featureId = featureId;
    }
}
