/*
 * Holds one poll choice from JSON: its text, a required id and a vote count that defaults to 0.
 * getText() and getOption() return the same text.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class PollOption extends JsonModel {

    private final String option;

    private final String id;

    private final int votes;

    public final String getId() {
        return this.id;
    }

    public final String getText() {
        return getOption();
    }

    public final String getOption() {
        return this.option;
    }

    public final int getVotes() {
        return this.votes;
    }

    public PollOption(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.option = JsonHelper.INSTANCE.getString2(jsonObject, "option");
        String value = JsonHelper.INSTANCE.getString2(jsonObject, "id");
        // A null id fails construction with a NullPointerException before votes is read.
        if (value != null) {
            this.id = value;
            this.votes = JsonHelper.INSTANCE.optInt(jsonObject, "votes", 0);
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
