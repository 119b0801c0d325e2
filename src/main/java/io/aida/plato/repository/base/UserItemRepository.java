/*
 * Keeps a user's items in one table, one row per organisation, user and item, each holding the
 * item's text and a dirty flag. save writes an item and marks it dirty unless the caller says it
 * is already synced. getDirtyItems collects the dirty rows and markSynced clears the flag. Reads
 * rebuild each row through fromJson and buildItem, which attach the row id and flagged state.
 * Subclasses narrow every query by overriding the selection methods together with their argument
 * arrays.
 */
package io.aida.plato.repository.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.FlaggedItem;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class UserItemRepository<T extends FlaggedItem> extends DatabaseRepository {
    private final OrganisationLevel level;
    private final String userId;

    /**
     * save uses this count of rows matching the item selection to choose between update and
     * insert.
     */
    private final boolean hasItem(String itemId) {
        String itemSelection = getItemSelection();
        String[] itemSelectionArgs = getItemSelectionArgs(itemId);
        Cursor query = getDatabase().query(getTableName(), getColumns(), itemSelection, itemSelectionArgs, null, null, null);
        boolean found = query.getCount() > 0;
        query.close();
        return found;
    }

    protected abstract T fromJson(String json);

    protected abstract String getTableName();

    protected void addValues(ContentValues values) {
    }

    /**
     * Parses the JSON, then sets the row id and the flag: dirty 1 gives flagged true, and 0 or any
     * other value gives false.
     */
    public final T buildItem(long localId, int dirty, String json) {
        T flaggedItem = fromJson(json);
        flaggedItem.setLocalId(localId);
        boolean flagged = false;
        if (dirty == 1) {
            flagged = true;
        }
        flaggedItem.setFlagged(flagged);
        return flaggedItem;
    }

    /**
     * Returns null when no row matches, and throws when the item selection matches two or more
     * rows.
     */
    public final T getItem(String itemId) {
        String itemSelection = getItemSelection();
        String[] itemSelectionArgs = getItemSelectionArgs(itemId);
        Cursor query = getDatabase().query(getTableName(), getColumns(), itemSelection, itemSelectionArgs, null, null, null);
        try {
            if (query.getCount() > 1) {
                throw new RuntimeException("More than one Entity With the same id found");
            } else if (query.getCount() != 1) {
                return null;
            } else {
                query.moveToFirst();
                // columns: 0 local id, 2 json value, 3 dirty flag
                String string = query.getString(2);
                long localId = query.getLong(0);
                int dirty = query.getInt(3);
                T buildItem = buildItem(localId, dirty, string);
                return buildItem;
            }
        } finally {
            query.close();
        }
    }

    protected String[] getItemSelectionArgs(String itemId) {
        // A user id is needed for every query; without one a NullPointerException is thrown before
        // the database is used.
        if (this.userId == null) {
            throw new NullPointerException();
        }
        // Order matches getItemSelection: organisation id, user id, item id.
        return new String[]{this.level.getOrganisationId(), this.userId, itemId};
    }

    protected String getUserSelection() {
        Object[] objArr = {this.level.getOrganisationIdColumn(), "user_id"};
        String format = String.format("%s=? and %s=?", Arrays.copyOf(objArr, objArr.length));
        StringBuilder sb = new StringBuilder();
        sb.append(format);
        return sb.toString();
    }

    /**
     * Builds one item per row for this user, or an empty list when there are none; no ordering is
     * passed, so rows come in whatever order the query returns.
     */
    public final ArrayList<T> getAll() {
        String userSelection = getUserSelection();
        String[] userSelectionArgs = getUserSelectionArgs();
        ArrayList<T> arrayList = new ArrayList<>();
        Cursor query = getDatabase().query(getTableName(), getColumns(), userSelection, userSelectionArgs, null, null, null);
        try {
            if (query.getCount() > 0) {
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    String string = query.getString(2);
                    long localId = query.getLong(0);
                    int dirty = query.getInt(3);
                    arrayList.add(buildItem(localId, dirty, string));
                    query.moveToNext();
                }
            }
            return arrayList;
        } finally {
            query.close();
        }
    }

    protected String[] getUserSelectionArgs() {
        if (this.userId == null) {
            throw new NullPointerException();
        }
        return new String[]{this.level.getOrganisationId(), this.userId};
    }

    /**
     * Overrides must keep id, value and dirty at indexes 0, 2 and 3, which the readers use.
     */
    protected String[] getColumns() {
        return new String[]{"id", this.level.getOrganisationIdColumn(), "value", "dirty", "user_id", "item_id"};
    }

    /**
     * The added clause has no placeholder, so the user selection arguments still line up
     * unchanged.
     */
    public final ArrayList<T> getDirtyItems() {
        String userSelection = getUserSelection();
        StringBuilder sb = new StringBuilder();
        sb.append(userSelection);
        sb.append(" and dirty=1");
        String selection = sb.toString();
        String[] userSelectionArgs = getUserSelectionArgs();
        ArrayList<T> arrayList = new ArrayList<>();
        Cursor query = getDatabase().query(getTableName(), getColumns(), selection, userSelectionArgs, null, null, null);
        try {
            if (query.getCount() > 0) {
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    String string = query.getString(2);
                    long localId = query.getLong(0);
                    int dirty = query.getInt(3);
                    arrayList.add(buildItem(localId, dirty, string));
                    query.moveToNext();
                }
            }
            return arrayList;
        } finally {
            query.close();
        }
    }

    protected final OrganisationLevel getLevel() {
        return this.level;
    }

    protected final String getUserId() {
        return this.userId;
    }

    protected String getItemSelection() {
        Object[] objArr = {this.level.getOrganisationIdColumn(), "user_id", "item_id"};
        String format = String.format("%s=? and %s=? and %s=?", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    /**
     * Stores t.toString() as the value, which later reads hand to fromJson, so the two must
     * round-trip.
     */
    public final T save(T t, boolean synced) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(this.level.getOrganisationIdColumn(), this.level.getOrganisationId());
            contentValues.put("value", t.toString());
            contentValues.put("user_id", this.userId);
            contentValues.put("item_id", t.getItemId());
            // synced true stores dirty 0; false stores dirty 1, which getDirtyItems later picks
            // up.
            contentValues.put("dirty", Integer.valueOf(synced ? 0 : 1));
            addValues(contentValues);
            // Updates when a row for this item already exists and inserts otherwise; any failure
            // is logged and rethrown as RuntimeException.
            if (hasItem(t.getItemId())) {
                String itemSelection = getItemSelection();
                String[] itemSelectionArgs = getItemSelectionArgs(t.getItemId());
                getDatabase().update(getTableName(), contentValues, itemSelection, itemSelectionArgs);
            } else {
                getDatabase().insert(getTableName(), null, contentValues);
            }
            return t;
        } catch (Exception e) {
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getTableName() + ' ' + t, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets dirty to 0 for this item's row; the extra dirty=1 condition leaves an already clean row
     * unchanged, and nothing is inserted when no row exists.
     */
    public final void markSynced(T t) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dirty", Integer.valueOf(0));
        StringBuilder sb = new StringBuilder();
        sb.append(getItemSelection());
        sb.append(" and dirty=1");
        String selection = sb.toString();
        String[] itemSelectionArgs = getItemSelectionArgs(t.getItemId());
        getDatabase().update(getTableName(), contentValues, selection, itemSelectionArgs);
    }

    /**
     * Removes this item's row; in a subclass with a feature id, only the row for that feature is
     * removed.
     */
    public final void delete(T t) {
        String itemSelection = getItemSelection();
        String[] itemSelectionArgs = getItemSelectionArgs(t.getItemId());
        getDatabase().delete(getTableName(), itemSelection, itemSelectionArgs);
    }

    /**
     * userId may be null here, but every later read, save or delete then fails with an exception.
     */
    public UserItemRepository(Context context, OrganisationLevel organisationLevel, String userId) {
        super(context);
        this.level = organisationLevel;
        this.userId = userId;
    }
}
