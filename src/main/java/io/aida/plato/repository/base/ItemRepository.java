/*
 * Stores one feature's items as JSON text rows in a local database table, scoped to one
 * organisation, user and feature. Subclasses name the table, supply the empty list and parse a
 * JSON array back into their list type. Rows are written from item.toString() and read back as a
 * JSON array, each object carrying its row's database id. Update and delete touch single rows
 * matched by item id plus local row id. Every selection filters on the level's organisation
 * column, user_id and feature_id, so rows of other users or features are never read or changed. A
 * dirty column of 0 or 1 drives getDirtyItems, and clearDirty resets it.
 */
package io.aida.plato.repository.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.FlaggedItem;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.json.JSONObject;

public abstract class ItemRepository<I extends FlaggedItem,T extends ArrayList<I>> extends DatabaseRepository {
    /**
     * Supplies both the organisation column name and its value for every row written and every
     * selection.
     */
    private final OrganisationLevel level;
    /**
     * Scopes rows to one user; buildItemArgs throws NullPointerException if this is null.
     */
    private final String userId;
    private final String featureId;

    static {
        // Creates a Companion when the class loads; it has no members and the instance is not
        // kept.
        new Companion(null);
    }

    protected abstract String getTableName();

    protected abstract T emptyList();

    /**
     * Parses a JSON array of stored objects, each with an added database_id, into the subclass's
     * list type.
     */
    public abstract T fetchItem(String json);

    public ItemRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context);
        this.level = level;
        this.userId = userId;
        this.featureId = featureId;
    }

    /**
     * Writes one new row and sets the generated row id on the item as its local id, which update
     * and delete later need.
     */
    public final I insert(I item, boolean isDirty) {
        Intrinsics.checkParameterIsNotNull(item, "t");
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(this.level.getOrganisationIdColumn(), this.level.getOrganisationId());
            contentValues.put("value", item.toString());
            contentValues.put("user_id", this.userId);
            contentValues.put("item_id", item.getItemId());
            contentValues.put("dirty", isDirty ? 0 : 1);
            this.addFeatureId(contentValues);
            // Android's SQLite insert returns -1 instead of throwing on failure, so that case is
            // turned into an exception here.
            long id = this.getDatabase().insert(this.getTableName(), null,
                    contentValues);
            if (id == -1L) {
                throw new RuntimeException("insert failed " + item);
            }
            item.setLocalId(id);
            return item;
        } catch (Exception e) {
            Log.e("SMFIR", "Error When Creating/Updating " + this.getTableName() + " " + item, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns every row of this user and feature that has the given item id, or the subclass's
     * empty list when there are none.
     */
    public final T findItems(String itemId) {

        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        String selection = this.buildItemSelection();
        // The argument order matches the placeholders of buildItemSelection: organisation id, user
        // id, feature id, item id.
        String[] args = this.buildItemArgs(itemId);
        Cursor cursor = null;
        try {
            cursor = this.getDatabase().query(this.getTableName(), this.getColumns(), selection, args, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    return this.emptyList();
                }
                JsonArrayBuilder arrayBuilder = new JsonArrayBuilder();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // column 2 holds the stored item JSON
                    String jsonObject = cursor.getString(2);
                    JSONObject jsonObj = JsonHelper.INSTANCE.parseJsonObject(jsonObject);
                    JsonObjectBuilder objectBuilder = new JsonObjectBuilder(jsonObj);
                    // Column indexes follow getColumns: index 0 is the row id, exposed as
                    // database_id, and index 6 is the dirty flag.
                    objectBuilder.putLong("database_id", cursor.getLong(0));
                    objectBuilder.putInt("dirty", cursor.getInt(6));
                    arrayBuilder.addObject(objectBuilder.getJson());
                    cursor.moveToNext();
                }
                String json = arrayBuilder.getArray().toString();
                Intrinsics.checkExpressionValueIsNotNull(json, "jsonArrayBuilder.build().toString()");
                return this.fetchItem(json);
            } else {
                // A null cursor is raised as a NullPointerException rather than returned as an
                // empty result.
                Intrinsics.throwNpe();
                throw null;
            }
        } finally {
            // The cursor is closed on every path, including the early empty-list return.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Throws NullPointerException if the repository was built without a user id.
     */
    protected final String[] buildItemArgs(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        String userId = this.userId;
        if (userId == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return new String[] {this.level.getOrganisationId(), userId, this.featureId, itemId};
    }

    /**
     * Loads every row for this organisation, user and feature, whatever their item id or dirty
     * state. Unlike findItems, the result objects carry database_id but no dirty field.
     */
    public final T getAllItems() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[] {this.level.getOrganisationIdColumn(), "user_id", "feature_id"};
        String format = String.format("%s=? and %s=? and %s=?", Arrays.copyOf(formatArgs,
                formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        // Each instanceof test yields the field itself when it is set and null when it is null.
        String[] args = new String[] {this.level.getOrganisationId(), this.userId instanceof
                String ? this.userId : null, this.featureId instanceof String ? this.featureId : null};
        Cursor cursor = null;
        try {
            cursor = this.getDatabase().query(this.getTableName(), this.getColumns(), format, args, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    return this.emptyList();
                }
                JsonArrayBuilder arrayBuilder = new JsonArrayBuilder();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String jsonObject = cursor.getString(2);
                    JSONObject jsonObj = JsonHelper.INSTANCE.parseJsonObject(jsonObject);
                    JsonObjectBuilder objectBuilder = new JsonObjectBuilder(jsonObj);
                    objectBuilder.putLong("database_id", cursor.getLong(0));
                    arrayBuilder.addObject(objectBuilder.getJson());
                    cursor.moveToNext();
                }
                String json = arrayBuilder.getArray().toString();
                Intrinsics.checkExpressionValueIsNotNull(json, "jsonArrayBuilder.build().toString()");
                T items = this.fetchItem(json);
                return items;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Order matters: the readers index into this array, using 0 for id, 2 for value and 6 for
     * dirty.
     */
    protected final String[] getColumns() {
        return new String[] {"id", this.level.getOrganisationIdColumn(), "value", "feature_id", "user_id", "item_id", "dirty"};
    }

    /**
     * Runs the same query as getAllItems, limited to rows whose dirty column is 1.
     */
    public final T getDirtyItems() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[] {this.level.getOrganisationIdColumn(), "user_id", "feature_id"};
        String format = String.format("%s=? and %s=? and %s=?", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        String selection = format + " and dirty=1";
        String[] selectionArgs = new String[] {this.level.getOrganisationId(), this.userId, this.featureId};
        Cursor cursor = null;
        try {
            cursor = this.getDatabase().query(this.getTableName(), this.getColumns(), selection, selectionArgs, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    return this.emptyList();
                }
                JsonArrayBuilder arrayBuilder = new JsonArrayBuilder();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String jsonObject = cursor.getString(2);
                    JSONObject jsonObj = JsonHelper.INSTANCE.parseJsonObject(jsonObject);
                    JsonObjectBuilder objectBuilder = new JsonObjectBuilder(jsonObj);
                    objectBuilder.putLong("database_id", cursor.getLong(0));
                    arrayBuilder.addObject(objectBuilder.getJson());
                    cursor.moveToNext();
                }
                String json = arrayBuilder.getArray().toString();
                Intrinsics.checkExpressionValueIsNotNull(json, "jsonArrayBuilder.build().toString()");
                T items = this.fetchItem(json);
                return items;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected final OrganisationLevel getLevel() {
        return this.level;
    }

    /**
     * Has four placeholders, so pair it with buildItemArgs or another array in the same order. For
     * an organisation column named org, the result is org=? and user_id=? and feature_id=? and
     * item_id=?.
     */
    protected final String buildItemSelection() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[] {this.level.getOrganisationIdColumn(), "user_id", "feature_id", "item_id"};
        String format = String.format("%s=? and %s=? and %s=? and %s=?", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return format;
    }

    /**
     * Rewrites the row matched by item id and local row id after confirming it exists; the stored
     * value is replaced whole by item.toString().
     */
    public final I update(I item, long localId, boolean forceUpdate) {
        Intrinsics.checkParameterIsNotNull(item, "t");
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(this.level.getOrganisationIdColumn(), this.level.getOrganisationId());
            contentValues.put("value", item.toString());
            contentValues.put("user_id", this.userId);
            contentValues.put("item_id", item.getItemId());
            // forceUpdate stores 0 and a normal update stores 1, so only non-forced updates show
            // up in getDirtyItems until clearDirty runs.
            contentValues.put("dirty", forceUpdate ? 0 : 1);
            this.addFeatureId(contentValues);
            // Checking first turns a missing row into an exception instead of a silent zero-row
            // update.
            if (!this.exists(item.getItemId(), localId)) {
                throw new RuntimeException("item to update does not exist");
            }
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            Object[] formatArgs = new Object[] {this.level.getOrganisationIdColumn(), "user_id",
                    "feature_id", "item_id", "id"};
            String selection = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", Arrays.copyOf(formatArgs,
                    formatArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(selection, "java.lang.String.format(format, *args)");
            String[] args = new String[] {this.level.getOrganisationId(), this.userId, this.featureId, item.getItemId(), String.valueOf(localId)};
            this.getDatabase().update(this.getTableName(), contentValues, selection, args);
            return item;
        } catch (Exception e) {
            Log.e("SMFIR", "Error When Creating/Updating " + this.getTableName() + " " + item, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes exactly the row with this item id and local id. A missing row raises an exception,
     * which is logged and rethrown wrapped.
     */
    public final I delete(I item, long localId) {
        Intrinsics.checkParameterIsNotNull(item, "t");
        try {
            if (!this.exists(item.getItemId(), localId)) {
                throw new RuntimeException("item to update doesn not exist");
            }
            StringCompanionObject format = StringCompanionObject.INSTANCE;
            Object[] formatArgs = new Object[] {this.level.getOrganisationIdColumn(), "user_id",
                    "feature_id", "item_id", "id"};
            String selection = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", Arrays.copyOf(formatArgs,
                    formatArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(selection, "java.lang.String.format(format, *args)");
            String[] args = new String[] {this.level.getOrganisationId(), this.userId, this.featureId, item.getItemId(), String.valueOf(localId)};
            this.getDatabase().delete(this.getTableName(), selection, args);
            return item;
        } catch (Exception e) {
            Log.e("SMFIR", "Error When Creating/Updating " + this.getTableName() + " " + item, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * A plain alias for delete, with the same checks and result.
     */
    public final I deleteByLocalId(I item, long localId) {
        return delete(item, localId);
    }

    /**
     * Sets dirty back to 0 on every dirty row with this item's id for the user and feature. Unlike
     * update and delete, it does not narrow by local id, so all duplicate rows of one item are
     * cleared together.
     */
    public final void clearDirty(I t) {
        Intrinsics.checkParameterIsNotNull(t, "t");
        ContentValues contentValues = new ContentValues();
        contentValues.put("dirty", 0);
        String selection = this.buildItemSelection() + " and dirty=1";
        String[] selectionArgs = new String[] {this.level.getOrganisationId(), this.userId, this.featureId, t.getItemId()};
        this.getDatabase().update(this.getTableName(), contentValues, selection, selectionArgs);
    }

    /**
     * Matches on all five keys and reports whether any row exists; the cursor is closed before
     * returning.
     */
    private final boolean exists(String itemId, long localId) {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[] {this.level.getOrganisationIdColumn(), "user_id", "feature_id", "item_id", "id"};
        String selection = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", Arrays.copyOf(formatArgs
                , formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(selection, "java.lang.String.format(format, *args)");
        String[] args = new String[] {this.level.getOrganisationId(), this.userId, this.featureId, itemId, String.valueOf(localId)};
        Cursor cursor = this.getDatabase().query(this.getTableName(), this.getColumns(), selection, args, null, null, null);
        Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Every insert and update writes feature_id through this method, which keeps written rows
     * visible to the feature-scoped selections.
     */
    protected final void addFeatureId(ContentValues values) {
        Intrinsics.checkParameterIsNotNull(values, "values");
        values.put("feature_id", this.featureId);
    }

    /**
     * Holds no state or methods; it is only created by the static initializer above.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
