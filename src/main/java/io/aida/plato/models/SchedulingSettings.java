/*
 * Reads scheduling options from JSON: whether multiple days are allowed, whether the end time is
 * always shown, and a list of integer slots.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public class SchedulingSettings extends JsonModel {

    @NotNull
    private final ArrayList<Integer> slots = new ArrayList<Integer>();

    private final boolean allowMultipleDays;

    private final boolean alwaysShowEndTime;

    public SchedulingSettings(@NotNull JSONObject jsonObject) {

        super(jsonObject.toString());


        // allow_multiple_days defaults to false and always_show_end_time defaults to true when the
        // key is absent.
        this.allowMultipleDays = JsonHelper.INSTANCE.optBoolean(jsonObject, "allow_multiple_days", false);

        //alwaysShowEndTime
        this.alwaysShowEndTime = JsonHelper.INSTANCE.optBoolean(jsonObject, "always_show_end_time", true);


        // Slots, defaulting to a single 15 when none are given
        JSONArray jsonArray = JsonHelper.INSTANCE.getJsonArray(jsonObject, "slots");

        // The default applies only to an empty array. If there are entries but none can be read as
        // an int, slots ends up empty.
        if (jsonArray.length() == 0)
            jsonArray.put(15);

        int size = jsonArray.length();

        for (int i = 0; i < size; i++) {

            try {

                // getInt turns each entry into an int. An entry it cannot convert throws
                // JSONException, which is reported to Sentry and skipped, so later slots are still
                // read.
                int slotSize = jsonArray.getInt(i);

                this.slots.add(slotSize);


            } catch (JSONException e) {

                io.sentry.Sentry.capture(e);

            }

        }
    }


    public final boolean isAlwaysShowEndTime() {
        return alwaysShowEndTime;
    }

    @NotNull
    public final ArrayList<Integer> getSlots() {
        // Returns the internal list itself, so a caller that changes it changes these settings.
        return slots;
    }


    public final boolean isAllowMultipleDays() {
        return allowMultipleDays;
    }


}
