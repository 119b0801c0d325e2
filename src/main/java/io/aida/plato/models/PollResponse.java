/*
 * Records which option a poll response chose; poll_option_id and poll_identity are both required.
 * The flagged-item id is the poll identity, not the option id, so responses are keyed by poll.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class PollResponse extends FlaggedItem {

    private final String pollIdentity;

    private final String pollOptionId;

    @Override
    public String getItemId() {
        return this.pollIdentity;
    }

    public final String getPollOptionId() {
        return this.pollOptionId;
    }

    public PollResponse(JSONObject json) {
        super(json.toString());
        String optionId = JsonHelper.INSTANCE.getString2(json, "poll_option_id");
        // The option id is checked first, then the poll identity; a null in either fails
        // construction with a NullPointerException.
        if (optionId != null) {
            this.pollOptionId = optionId;
            String identity = JsonHelper.INSTANCE.getString2(json, "poll_identity");
            if (identity != null) {
                this.pollIdentity = identity;
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
