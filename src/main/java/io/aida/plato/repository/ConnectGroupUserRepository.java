/*
 * Stores the user list of one item within a feature at an organisation level, widening the
 * level-and-feature repository with an extra item_id column. The item id given to the constructor
 * is added to rows written and to lookups, so each item keeps its own UserList.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.UserList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

final public class ConnectGroupUserRepository extends LevelFeatureRepository<UserList> {


    private static String itemIdColumn = "item_id";

    /**
     * Item whose users this instance reads and writes; fixed for the life of the instance.
     */
    private final String itemId;

    public ConnectGroupUserRepository(Context context, String featureId, String itemId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel);
        this.itemId = itemId;
    }


    static {
        itemIdColumn = "item_id";
    }

    @Override
    protected String getSelection() {
        // Three placeholders, filled in the same order by getSelectionArgs: organisation id,
        // feature id, item id. For an organisation column named X the clause reads "X=? and
        // feature_id=? and item_id=?".
        String selection = String.format("%s=? and %s=? and %s=?", getLevel().getOrganisationIdColumn(), "feature_id", itemIdColumn);
        return selection;
    }

    @Override
    protected String[] getSelectionArgs() {
        String[] selectionArgs = new String[]{getLevel().getOrganisationId(), getFeatureId(), itemId};
        return selectionArgs;
    }

    @Override
    protected String[] getColumns(OrganisationLevel level) {
        String[] columns = new String[]{"id", level.getOrganisationIdColumn(), "value", "feature_id", itemIdColumn};
        return columns;
    }



    @Override
    protected UserList createDefault() {
        return new UserList();
    }

    @Override
    public UserList fromJson(String contentJson) {
        return new UserList(JsonHelper.INSTANCE.parseJsonArray(contentJson));
    }

    @Override
    protected void addValues(ContentValues values) {
        // Keeps the base values and adds item_id, so a saved row matches the item_id term of
        // getSelection.
        super.addValues(values);
        values.put("item_id", itemId);
    }

    @Override
    protected String getTableKey() {
        return "connect_group_users";
    }


    public static final class Companion {
        private Companion() {
        }
    }



}
