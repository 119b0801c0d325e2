/*
 * Keeps ticket log records for one organisation in the organisation_ticket_logs table, with each
 * row holding the raw JSON in value plus a dirty flag. saveTicketLog inserts a new row on each
 * call, and the row is marked dirty unless clean is true. getAllLogs, getLogsByLocation and
 * getDirtyLogs rebuild LogList objects from the stored JSON. getDirtyLogs also attaches each row
 * id, which markLogClean later uses to clear the flag. Every query and update is filtered by the
 * organisation's id.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.models.App;
import io.aida.plato.models.EventRecord;
import io.aida.plato.models.LogList;
import io.aida.plato.repository.base.DatabaseRepository;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrganisationTicketLogsRepository extends DatabaseRepository {

    /**
     * Column order fixes the cursor indexes used below: index 0 is id and index 7 is value.
     */
    private static final String[] COLUMNS;
    /**
     * Supplies the organisation_id written on insert and bound in each selection.
     */
    private final App organisation;

    public OrganisationTicketLogsRepository(App organisation, String authorId, Context context) {
        super(context);
        this.organisation = organisation;
    }

    /**
     * Parses the JSON first so that the ticket, author and location ids can be copied into their
     * own columns, then stores the original text unchanged in value. insertOrThrow adds a fresh
     * row on each call, so saving the same log twice gives two rows. Any failure, from bad JSON to
     * an insert error, is logged with the input text and rethrown as a RuntimeException.
     */
    public final EventRecord saveTicketLog(String ticketLogJson, boolean clean) {
        EventRecord saved;
        try {
            EventRecord ticketLog = new EventRecord(new JSONObject(ticketLogJson));
            ContentValues values = new ContentValues();
            values.put("organisation_id", organisation.getId());
            values.put("ticket_id", ticketLog.getTicketId());
            values.put("author_id", ticketLog.getAuthorId());
            values.put("location_id", ticketLog.getLocationId());
            values.put("event_id", "");
            // When clean is true this stores 0, otherwise 1, and getDirtyLogs returns only rows
            // holding 1.
            values.put("dirty", clean ? 0 : 1);
            values.put("value", ticketLogJson);
            this.getDatabase().insertOrThrow("organisation_ticket_logs", (String) null, values);
            saved = ticketLog;
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            builder.append("Error When Creating/Updating Authors");
            builder.append(ticketLogJson);
            Log.e("AuthorsRepository", builder.toString(), e);
            throw new RuntimeException((Throwable) e);
        }
        return saved;
    }

    /**
     * Argument order must match buildLocationWhereClause: the organisation id comes first, then
     * the location id.
     */
    protected final String[] buildLocationArgs(String locationId) {
        return new String[]{organisation.getId(), locationId};
    }

    /**
     * Returns every log of this organisation as parsed JSON objects; no orderBy is passed, so row
     * order is left to the database.
     */
    public final LogList getAllLogs() {
        String[] formatArgs = new String[]{"organisation_id"};
        // Formats to organisation_id=?, and the id is bound through selectionArgs.
        String selection = String.format("%s=?", Arrays.copyOf(formatArgs, formatArgs.length));

        String[] selectionArgs = new String[]{organisation.getId()};
        Cursor cursor = null;
        try {
            cursor = getDatabase().query("organisation_ticket_logs", COLUMNS, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                LogList logs;
                // When there are no rows, a LogList from the no-argument constructor is returned
                // without building an array.
                if (cursor.getCount() == 0) {
                    logs = new LogList();
                    return logs;
                }

                JsonArrayBuilder array = new JsonArrayBuilder();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Index 7 is the value column in COLUMNS, which holds the JSON stored by
                    // saveTicketLog.
                    String jsonObject = cursor.getString(7);
                    JsonHelper jsonHelper = JsonHelper.INSTANCE;
                    array.addObject(jsonHelper.parseJsonObject(jsonObject));
                }

                logs = new LogList(array.getArray());
                return logs;
            }
            // A null cursor ends in a NullPointerException instead of a result; the finally block
            // still runs.
            throw new NullPointerException();
        } finally {
            // Closing in finally releases the cursor on every return path, including the early
            // return when there are no rows.
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Works like getAllLogs but returns only rows still flagged dirty, using the selection
     * organisation_id=? and dirty=1 with the organisation id bound.
     */
    public final LogList getDirtyLogs() {
        String[] formatArgs = new String[]{"organisation_id"};
        String organisationClause = String.format("%s=?", Arrays.copyOf(formatArgs, formatArgs.length));
        String selection = organisationClause + " and dirty=1";

        String[] selectionArgs = new String[]{organisation.getId()};
        Cursor cursor = null;

        try{
            cursor = getDatabase().query("organisation_ticket_logs", COLUMNS, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                LogList logs;
                if (cursor.getCount() == 0) {
                    logs = new LogList();
                    return logs;
                }

                JsonArrayBuilder array = new JsonArrayBuilder();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String jsonObject = cursor.getString(7);
                    JsonHelper jsonHelper = JsonHelper.INSTANCE;
                    JSONObject json = jsonHelper.parseJsonObject(jsonObject);
                    // the row id travels with the log so it can later be marked clean
                    JsonObjectBuilder builder = new JsonObjectBuilder(json);
                    // Index 0 is the id column in COLUMNS.
                    long databaseId = cursor.getLong(0);
                    builder.putLong("database_id", databaseId);
                    array.addObject(builder.getJson());
                }

                JSONArray arr = array.getArray();
                logs = new LogList(arr);
                return logs;
            }
            throw new NullPointerException();
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Yields organisation_id=? and location_id=?, two placeholders that buildLocationArgs fills in
     * that order.
     */
    protected final String buildLocationWhereClause() {
        String[] formatArgs = new String[]{"organisation_id", "location_id"};
        String result = String.format("%s=? and %s=?", Arrays.copyOf(formatArgs, formatArgs.length));
        return result;
    }

    /**
     * Performs the same read as getAllLogs narrowed to one location, walking the cursor with a
     * while loop that moves forward after each row is added.
     */
    public final LogList getLogsByLocation(String locationId) {
        String selection = this.buildLocationWhereClause();
        String[] selectionArgs = this.buildLocationArgs(locationId);
        Cursor cursor = null;
        try {

            cursor = this.getDatabase().query("organisation_ticket_logs", COLUMNS, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                LogList logs;
                if (cursor.getCount() == 0) {
                    logs = new LogList();
                    return logs;
                }

                JsonArrayBuilder array = new JsonArrayBuilder();
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    String jsonObject = cursor.getString(7);
                    JsonHelper jsonHelper = JsonHelper.INSTANCE;
                    array.addObject(jsonHelper.parseJsonObject(jsonObject));
                    cursor.moveToNext();
                }

                logs = new LogList(array.getArray());
                return logs;
            }
            throw new NullPointerException();
        }  finally {
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Sets dirty to 0 on the row whose id equals log.getDatabaseId() within this organisation, so
     * later getDirtyLogs calls skip it. If no row matches, the update changes nothing and raises
     * no error.
     */
    public final void markLogClean(EventRecord log) {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);
        String[] formatArgs = new String[]{"organisation_id"};
        String organisationClause = String.format("%s=?", Arrays.copyOf(formatArgs, formatArgs.length));
        String selection = organisationClause + " and id=" + log.getDatabaseId();
        String[] selectionArgs = new String[]{organisation.getId()};
        this.getDatabase().update("organisation_ticket_logs", values, selection, selectionArgs);
    }

    static {
        // Reordering these names shifts the indexes 0 and 7 that the readers above rely on.
        COLUMNS = new String[]{"id", "author_id", "organisation_id", "location_id", "event_id", "ticket_id", "dirty", "value"};
    }

    /**
     * It has only a private constructor and no members, so nothing outside can create it.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
