/*
 * Parses one event record from a JSON object. The raw JSON text goes to the JsonModel base, and
 * ticket, location, author, head counts and a marker are stored in read-only fields. ticket_id is
 * the one key the constructor insists on; the stored optional keys fall back to fixed defaults
 * when absent.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class EventRecord extends JsonModel {
    /**
     * -1 means "no database id"; it holds before parsing and again whenever database_id is
     * missing.
     */
    private long databaseId = -1L;

    public final long getDatabaseId() {
        return this.databaseId;
    }

    private final String ticketId;

    private final String locationId;


    public final String getLocationId() {
        return this.locationId;
    }

    private final Double marker;


    public final Double getMarker() {
        return this.marker;
    }

    private final String authorId;


    public final String getAuthorId() {
        return this.authorId;
    }

    private final Integer adults;

    public final Integer getAdults() {
        return this.adults;
    }

    private final Integer kids;

    public final Integer getKids() {
        return this.kids;
    }

    public final String getTicketId() {
        return this.ticketId;
    }

    public EventRecord(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        this.databaseId = JsonHelper.INSTANCE.optLong(jsonObject, "database_id", -1L);
        JsonHelper.INSTANCE.optString(jsonObject, "organisation_id", "");
        String ticket = JsonHelper.INSTANCE.getString2(jsonObject, "ticket_id");
        // If getString2 yields null for ticket_id, construction fails with a NullPointerException,
        // so getTicketId() on a built record never returns null.
        if (ticket == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        this.ticketId = ticket;
        // Missing location and author read as the empty string rather than failing.
        this.locationId = JsonHelper.INSTANCE.optString(jsonObject, "location_id", "");
        JsonHelper.INSTANCE.optString(jsonObject, "event_id", "");
        this.authorId = JsonHelper.INSTANCE.optString(jsonObject, "author_id", "");
        JsonHelper.INSTANCE.optString(jsonObject, "device_id", "");
        // Missing head counts read as 0 and a missing marker as -1.0. Example:
        // {"ticket_id":"t","adults":2} gives adults 2, kids 0, marker -1.0.
        this.adults = JsonHelper.INSTANCE.optInt(jsonObject, "adults", 0);
        this.kids = JsonHelper.INSTANCE.optInt(jsonObject, "kids", 0);
        this.marker = JsonHelper.INSTANCE.optDouble(jsonObject, "marker", Double.valueOf(-1.0D));
        Long.valueOf(JsonHelper.INSTANCE.optLong(jsonObject, "client_timestamp", -1L));
    }
}
