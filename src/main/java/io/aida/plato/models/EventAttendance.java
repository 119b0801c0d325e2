/*
 * Models one event attendance record read from a JSON object. It keeps the raw JSON through the
 * parent, a status string, a required event id that also serves as the item id, and an optional
 * embedded event parsed from a JSON string.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;

public final class EventAttendance extends FlaggedItem {
    private final String status;
    private final String eventId;
    private final Event2 event;

    public final Event2 getEvent() {
        return this.event;
    }

    /**
     * True only when status equals "yes" exactly; a missing (null) status compares unequal and
     * gives false.
     */
    public final boolean isAttending() {
        return Intrinsics.areEqual(this.status, "yes");
    }

    @Override
    public String getItemId() {
        return this.eventId;
    }

    public EventAttendance(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkExpressionValueIsNotNull(jsonObject.toString(), "jsonObject.toString()");
        this.status = JsonHelper.INSTANCE.getString2(jsonObject, "status");
        String string = JsonHelper.INSTANCE.getString2(jsonObject, "event_id");
        // event_id is required: a missing value throws a NullPointerException before event is set.
        if (string == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            this.eventId = string;
            String string2 = JsonHelper.INSTANCE.getString2(jsonObject, "event");
            // The event field holds JSON text that is parsed again into an object; when it is
            // absent, event stays null.
            Event2 event2 = string2 != null ? new Event2(JsonHelper.INSTANCE.parseJsonObject(string2)) : null;
            this.event = event2;
        }
    }

}
