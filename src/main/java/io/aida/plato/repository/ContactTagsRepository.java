/*
 * Supplies LevelFeatureRepository with the contact tag specifics. Stored JSON array text becomes a
 * ContactTagList, a ContactTagList built with no JSON is the fallback, and "my_contact_tags" is
 * the table key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ContactTagList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ContactTagsRepository extends LevelFeatureRepository<ContactTagList> {
    public ContactTagsRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public ContactTagList fromJson(String json) {
        // Throws before parsing on null. The whole text is read as a JSON array, not as a single
        // object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new ContactTagList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected ContactTagList createDefault() {
        return new ContactTagList();
    }

    @Override
    protected String getTableKey() {
        return "my_contact_tags";
    }
}
