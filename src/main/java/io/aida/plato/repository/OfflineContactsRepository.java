/*
 * Binds ItemRepository to Contact entries grouped in a LocationIndex. Stored JSON array text is
 * rebuilt into a LocationIndex, the organisation level derives the table name from
 * "user_offline_contacts", and a LocationIndex over a fresh JSONArray serves as the empty value.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Contact;
import io.aida.plato.models.LocationIndex;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public final class OfflineContactsRepository extends ItemRepository<Contact, LocationIndex> {

    public OfflineContactsRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().tableName("user_offline_contacts");
    }

    @Override
    public LocationIndex fetchItem(String json) {
        // Throws on null before parsing. The whole text is read as one JSON array.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new LocationIndex(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected LocationIndex emptyList() {
        // Wraps a new JSONArray with zero elements, so the empty value goes through the same
        // constructor as parsed data.
        return new LocationIndex(new JSONArray());
    }
}
