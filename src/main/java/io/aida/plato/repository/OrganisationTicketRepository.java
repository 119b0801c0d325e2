/*
 * Caches tickets for one organisation in the organisation_tickets table, keeping the raw JSON in
 * value next to the organisation and ticket ids. saveTicket writes through an update or an insert,
 * chosen by hasTicket. getTickets reads all of the organisation's rows back into a LocationList.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.models.App;
import io.aida.plato.models.LocationList;
import io.aida.plato.models.Ticket;
import io.aida.plato.repository.base.DatabaseRepository;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonHelper;

import java.util.Arrays;

import org.json.JSONObject;

public final class OrganisationTicketRepository extends DatabaseRepository {

    /**
     * Column order fixes the cursor indexes; index 3 is value.
     */
    private static final String[] COLUMNS;
    private final App organisation;

    public OrganisationTicketRepository(App organisation, Context context) {
        super(context);
        this.organisation = organisation;
    }

    /**
     * Matches on ticket_id alone, and the raw query's cursor is closed before the count is
     * returned.
     */
    private final boolean hasTicket(String ticketId) {
        Cursor cursor = this.getDatabase().rawQuery("Select * from organisation_tickets where ticket_id=?", new String[]{ticketId});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Parses the text into a Ticket to read its id, then updates the row with that ticket_id if
     * one exists or inserts a new one, so repeated saves of the same ticket keep a single row.
     * Parse and database exceptions are logged with the input and rethrown as a RuntimeException.
     */
    public final Ticket saveTicket(String ticketJson) {
        Ticket saved;
        try {
            Ticket ticket = new Ticket(new JSONObject(ticketJson));
            ContentValues values = new ContentValues();
            String id = ticket.getId();
            values.put("organisation_id", organisation.getId());
            values.put("ticket_id", ticket.getId());
            values.put("value", ticketJson);
            if (this.hasTicket(ticket.getId())) {
                String[] whereArgs = new String[]{id};
                this.getDatabase().update("organisation_tickets", values, "ticket_id=?", whereArgs);
            } else {
                this.getDatabase().insert("organisation_tickets", (String) null, values);
            }
            saved = ticket;
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            builder.append("Error When Creating/Updating Authors");
            builder.append(ticketJson);
            Log.e("AuthorsRepository", builder.toString(), e);
            throw new RuntimeException((Throwable) e);
        }
        return saved;
    }

    /**
     * Returns all tickets of this organisation as parsed JSON objects. When there are no rows it
     * returns a LocationList from the no-argument constructor, and a null cursor throws a
     * NullPointerException.
     */
    public final LocationList getTickets() {
        String selection = buildOrganisationClause();
        String[] selectionArgs = buildOrganisationArgs();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query("organisation_tickets", COLUMNS, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                LocationList tickets;
                if (cursor.getCount() == 0) {
                    tickets = new LocationList();
                    return tickets;
                }

                JsonArrayBuilder array = new JsonArrayBuilder();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Index 3 is the value column, which holds the JSON stored by saveTicket.
                    String jsonObject = cursor.getString(3);
                    JsonHelper jsonHelper = JsonHelper.INSTANCE;
                    array.addObject(jsonHelper.parseJsonObject(jsonObject));
                }

                tickets = new LocationList(array.getArray());
                return tickets;
            }
            throw new NullPointerException();
        } finally {
            // Closing in finally covers both the early return with no rows and the normal return.
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Formats to organisation_id=?, paired with buildOrganisationArgs.
     */
    protected final String buildOrganisationClause() {
        String[] formatArgs = new String[]{"organisation_id"};
        String clause = String.format("%s=?", Arrays.copyOf(formatArgs, formatArgs.length));
        return clause;
    }

    /**
     * A single argument that binds the organisation's id to that placeholder.
     */
    protected final String[] buildOrganisationArgs() {
        return new String[]{organisation.getId()};
    }


    static {
        COLUMNS = new String[]{"id", "organisation_id", "ticket_id", "value"};
    }



    public static final class Companion {
        private Companion() {
        }
    }


}
