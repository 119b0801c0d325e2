package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.RouteSet;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Supplies LevelFeatureRepository with route specifics. Stored JSON object text is rebuilt into a
 * RouteSet, a RouteSet over an empty JSONObject is the fallback, and "user_routes" is the table
 * key.
 */
public final class UserRoutesRepository extends LevelFeatureRepository<RouteSet> {

    public UserRoutesRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public RouteSet fromJson(String json) {
        // Throws on null before parsing. Unlike the list repositories, the text is read as a JSON
        // object, not an array.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new RouteSet(JsonHelper.INSTANCE.parseJsonObject(json));
    }

    @Override
    protected RouteSet createDefault() {
        // The fallback wraps a fresh JSONObject with no keys and uses the same constructor as
        // parsed data.
        return new RouteSet(new JSONObject());
    }

    @Override
    protected String getTableKey() {
        return "user_routes";
    }
}
