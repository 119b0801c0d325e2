/*
 * Binds the item repository to a user's sub-organisations of one parent organisation: the level
 * supplies the "user_sub_organisations" table, and stored content is parsed as a JSON array into
 * an OrganisationList, empty by default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.App;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.json.JsonHelper;

public final class SubOrganisationRepository extends ItemRepository<App, OrganisationList> {

    public SubOrganisationRepository(Context context, OrganisationLevel level, String userId, String superOrganisationId) {
        // The parent organisation id takes the argument slot that EventNoteRepository fills with a
        // feature id.
        super(context, level, userId, superOrganisationId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_sub_organisations");
    }

    @Override
    public OrganisationList fetchItem(String contentJson) {
        return new OrganisationList(JsonHelper.INSTANCE.parseJsonArray(contentJson));
    }


    @Override
    protected OrganisationList emptyList() {
        return new OrganisationList();
    }
}
