/*
 * Parses a puzzle from JSON: a required id, a title, a width, a timestamp, a cover, a closed flag
 * and its pieces, which are built with a back reference to this puzzle. Puzzles order newest first
 * by time. The static NAME is one fixed type string shared by all puzzles; completionType() and
 * the companion's getName() both return it.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Puzzle extends JsonModel implements Comparable<Puzzle> {
    private final String puzzleId;

    public final String getId() {
        return this.puzzleId;
    }

    private final String title;

    public final String getTitle() {
        return this.title;
    }

    /**
     * Read only by compareTo; no getter exposes it.
     */
    private final Date time;
    /**
     * Defaults to 6 when width is missing.
     */
    private final int width;

    public final int getWidth() {
        return this.width;
    }

    private final Cover2 cover;

    public final Cover2 getCover() {
        return this.cover;
    }

    private final boolean closed;

    public final PuzzlePieceList getPieces() {
        return this.pieces;
    }

    private final PuzzlePieceList pieces;

    public final boolean hasCover() {
        // Delegates to Cover2.isEmpty() on the cover built from the cover array.
        return !this.cover.isEmpty();
    }

    public final boolean isClosed() {
        return this.closed;
    }

    @Override
    public int compareTo(Puzzle anotherObj) {
        Intrinsics.checkParameterIsNotNull(anotherObj, "anotherObj");
        // Newest first: if this.time is before the other's, the result is 1, so this sorts later.
        // Example: this at 09:00 and the other at 10:00 → before → 1 → the 10:00 puzzle comes
        // first. Equal times give 0.
        return
                Intrinsics.areEqual(this.time, anotherObj.time) ? 0 :
                        (this.time.before(anotherObj.time) ? 1 : -1);
    }

    public Puzzle(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        String id = JsonHelper.INSTANCE.getString2(jsonObject, "id");
        // id is required: a null value stops construction with a NullPointerException, so getId()
        // never returns null.
        if (id == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        this.puzzleId = id;
        this.title = JsonHelper.INSTANCE.getString2(jsonObject, "title");
        JsonHelper.INSTANCE.getString2(jsonObject, "description");
        this.width = JsonHelper.INSTANCE.optInt(jsonObject, "width", 6);
        JsonHelper.INSTANCE.optInt(jsonObject, "height", 6);
        this.time = JsonHelper.INSTANCE.getEpochDate(jsonObject, "time");
        JSONArray coverJson = JsonHelper.INSTANCE.getJsonArray(jsonObject, "cover");
        this.cover = new Cover2(coverJson);
        JSONArray piecesJson = JsonHelper.INSTANCE.getJsonArray(jsonObject, "puzzle_pieces");
        // this is handed over while closed is still unassigned, so isClosed() reads false if it is
        // called during the PuzzlePieceList constructor.
        this.pieces = new PuzzlePieceList(piecesJson, this);
        // A missing is_closed reads as an open puzzle.
        this.closed = JsonHelper.INSTANCE.optBoolean(jsonObject, "is_closed", false);
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getName() {
            return NAME;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private static String NAME;
    public static final Companion companion;

    // The type that the event of a completed puzzle carries
    public static String completionType() {
        return NAME;
    }

    static {
        NAME = "Puzzle";
        // Created after NAME is set, so the companion's getName() sees the value.
        companion = new Companion((DefaultConstructorMarker) null);
        NAME = "Puzzle";
    }
}
