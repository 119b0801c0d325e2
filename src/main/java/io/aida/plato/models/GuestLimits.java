/*
 * Reads the adult and kid guest limits from JSON, defaulting to one adult and no kids.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class GuestLimits extends JsonModel {

    public GuestLimits(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        JsonHelper.INSTANCE.optBoolean(json, "allow_plus_ones", false);
        this.maxAdults = JsonHelper.INSTANCE.optInt(json, "max_adults", 1);
        this.maxKids = JsonHelper.INSTANCE.optInt(json, "max_kids", 0);
    }

    private final int maxKids;
    private final int maxAdults;

    /**
     * Sums both limits, e.g. max_adults 2 and max_kids 3 give 5; with both keys absent the total
     * is 1.
     */
    public final int getTotalGuests() {
        return this.maxAdults + this.maxKids;
    }

    /**
     * Same total as getTotalGuests.
     */
    public final int getMaxGuests() {
        return getTotalGuests();
    }

    public final int getMaxAdults() {
        return this.maxAdults;
    }

    public final int getMaxKids() {
        return this.maxKids;
    }
}
