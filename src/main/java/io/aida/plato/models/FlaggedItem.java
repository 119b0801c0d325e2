/*
 * Base for JSON-backed items that carry a mutable flag and an optional local id, and that each
 * subclass must identify through getItemId().
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;

public abstract class FlaggedItem extends JsonModel {
    /**
     * Starts false; since the field is private, setFlagged is the only way to change it.
     */
    private boolean flagged;
    private long localId = -1L;

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public abstract String getItemId();

    // -1 marks an item without a local id
    public final Long getLocalId() {
        // Turns the sentinel into null, so setLocalId(-1) makes getLocalId() report no id again.
        return this.localId != -1L ? Long.valueOf(this.localId) : null;
    }

    public final void setLocalId(long value) {
        this.localId = value;
    }

    public FlaggedItem(String json) {
        super(json);
        Intrinsics.checkParameterIsNotNull(json, "json");
    }
}
