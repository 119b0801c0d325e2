/*
 * Stores one JSON document per selection in a table, by default one per organisation. save parses
 * the text, then updates the row matched by getSelection and getSelectionArgs or inserts a new
 * one, and load reads it back. Both fall back to createDefault when the text does not parse or no
 * row exists. Subclasses narrow the match by overriding the selection pair together and add the
 * matching columns through addValues.
 */
package io.aida.plato.repository.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import io.aida.plato.OrganisationLevel;

import java.util.Arrays;

import io.sentry.Sentry;

public abstract class LevelJsonRepository<T> extends DatabaseRepository {
    private final OrganisationLevel level;

    protected abstract T createDefault();

    protected abstract T fromJson(String json);

    protected abstract String getTableName();

    /**
     * Overrides must keep "value" at index 2, because load reads the document from that position.
     */
    protected String[] getColumns(OrganisationLevel level) {
        return new String[]{"id", level.getOrganisationIdColumn(), "value"};
    }

    public final T save(String json) {
        try {
            // parse does not throw on bad JSON, so the raw text is stored even when it only yields
            // the default object.
            T parse = parse(json);
            ContentValues contentValues = new ContentValues();
            contentValues.put(this.level.getOrganisationIdColumn(), this.level.getOrganisationId());
            contentValues.put("value", json);
            addValues(contentValues);
            // A count query decides between update and insert; a failure in any step is logged and
            // rethrown as RuntimeException.
            if (exists()) {
                String selection = getSelection();
                String[] selectionArgs = getSelectionArgs();
                getDatabase().update(getTableName(), contentValues, selection, selectionArgs);
            } else {
                getDatabase().insert(getTableName(), null, contentValues);
            }
            return parse;
        } catch (Exception e) {
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getTableName() + ' ' + json, e);
            throw new RuntimeException(e);
        }
    }

    protected void addValues(ContentValues values) {
    }

    /**
     * Any exception from fromJson is reported to Sentry and replaced by createDefault, so callers
     * still get an object for malformed input.
     */
    public final T parse(String json) {
        try {
            return fromJson(json);
        } catch (Exception e) {
            Sentry.capture(e);
            return createDefault();
        }
    }

    /**
     * Matches on the organisation column alone, ignoring any narrower selection a subclass adds.
     */
    public final void deleteAll() {
        Object[] objArr = {this.level.getOrganisationIdColumn()};
        String format = String.format("%s=?", Arrays.copyOf(objArr, objArr.length));
        String[] strArr = {this.level.getOrganisationId()};
        getDatabase().delete(getTableName(), format, strArr);
    }

    public final boolean exists() {
        String selection = getSelection();
        String[] selectionArgs = getSelectionArgs();
        return DatabaseUtils.queryNumEntries(getDatabase(), getTableName(), selection, selectionArgs) > 0;
    }

    public final T load() {
        String selection = getSelection();
        String[] selectionArgs = getSelectionArgs();
        Cursor query = getDatabase().query(getTableName(), getColumns(this.level), selection, selectionArgs, null, null, null);
        try {
            // Two or more matching rows break the one-row-per-selection rule and raise an error;
            // no row yields the default.
            if (query.getCount() > 1) {
                throw new RuntimeException("More than one Entity With the same id found");
            } else if (query.getCount() == 1) {
                query.moveToFirst();
                // column 2 holds the stored json value
                String string = query.getString(2);
                return parse(string);
            } else {
                return createDefault();
            }
        } finally {
            query.close();
        }
    }

    protected final OrganisationLevel getLevel() {
        return this.level;
    }

    protected String getSelection() {
        Object[] objArr = {this.level.getOrganisationIdColumn()};
        String format = String.format("%s=?", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    protected String[] getSelectionArgs() {
        return new String[]{this.level.getOrganisationId()};
    }

    protected LevelJsonRepository(Context context, OrganisationLevel organisationLevel) {
        super(context);
        this.level = organisationLevel;
    }
}
