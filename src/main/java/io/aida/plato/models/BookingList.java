/*
 * Parses a JSON array into Booking objects, kept in array order, and finds a booking by its slot
 * id.
 */
package io.aida.plato.models;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;

public final class BookingList extends BaseList<Booking> {
    public BookingList() {}

    public BookingList(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int n = post.length();
        for (int i = 0; i < n; i++) {
            // Each element must be a JSON object; a null result throws a NullPointerException and
            // ends the parse.
            JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt((post), i);
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            Booking item = new Booking(jsonObjectAt);
            add(item);
        }
    }

    /**
     * Scans in list order and returns the first booking whose slot id matches, or null if none
     * does. Intrinsics.areEqual compares null-safely, so bookings without a slot id are skipped
     * without error.
     */
    public final Booking findBySlotId(String slotId) {
        Intrinsics.checkParameterIsNotNull(slotId, "slotId");
        for (Booking booking : this) {
            if (Intrinsics.areEqual((Object) booking.getSlotId(), (Object) slotId)) {
                return booking;
            }
        }
        return null;
    }
}
