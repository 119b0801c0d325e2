/*
 * Reads a response status for a session from JSON, keyed by session id, and reports attendance
 * based on that status.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class SessionStatus extends FlaggedItem {

    //region: Member variables

    private final String sessionId;
    private final String status;

    //endregion

    //region: Constructor

    public SessionStatus(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());

        // status and session_id are both required, and a missing one throws a
        // NullPointerException.
        String status = JsonHelper.INSTANCE.getString2(jsonObject, "status");
        if (status == null) {
            throw new NullPointerException();
        } else {
            this.status = status;
            String sessionId = JsonHelper.INSTANCE.getString2(jsonObject, "session_id");
            if (sessionId == null) {
                throw new NullPointerException();
            } else {
                this.sessionId = sessionId;
            }
        }
    }

    //endregion

    //region: Accessors

    public final boolean isAttending() {
        // Gives the same result as isStatusYes.
        return isStatusYes();
    }

    public final boolean isStatusYes() {
        // An exact, case-sensitive match: only "yes" counts, so "Yes" or "true" give false.
        return Intrinsics.areEqual(this.status, "yes");
    }

    @Override
    public String getItemId() {
        return this.sessionId;
    }

    //endregion
}
