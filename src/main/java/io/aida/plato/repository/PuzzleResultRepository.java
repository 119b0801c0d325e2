/*
 * Binds UserFeatureRepository to PuzzleItem values. The organisation level maps
 * "user_puzzle_results" to the table name, and each stored JSON object string is rebuilt into a
 * PuzzleItem.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.PuzzleItem;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class PuzzleResultRepository extends UserFeatureRepository<PuzzleItem> {

    public PuzzleResultRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().tableName("user_puzzle_results");
    }

    @Override
    public PuzzleItem fromJson(String json) {
        // Throws on null before parsing. The text must be one JSON object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new PuzzleItem(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
