/*
 * Wraps a puzzle JSON object as a FlaggedItem whose item id is the puzzle_id value.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class PuzzleItem extends FlaggedItem {
    
    @NotNull private final String puzzleId;
    
    @Override
    @NotNull
    public String getItemId() {
        return this.puzzleId;
    }
    
    public PuzzleItem(@NotNull final JSONObject json) {
        super(json.toString());
        String value = JsonHelper.INSTANCE.getString(json, "puzzle_id");

        // puzzle_id is required: a null from getString aborts construction with a
        // NullPointerException.
        if (value == null) {
            Intrinsics.throwNpe();
        }

        this.puzzleId = value;
        JsonHelper.INSTANCE.optInt(json, "moves", -1);
    }
}
