/*
 * A puzzle tile that knows its correct slot (realx, realy) and its current slot (index). Both are
 * flattened row-major using the owning Puzzle's width. The piece is in place when the two slot
 * numbers match. Pieces order by current index.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class PuzzlePiece extends JsonModel implements Comparable<PuzzlePiece> {
    /**
     * Target column and row. Both default to 0 when the key is missing.
     */
    private final int realX;
    private final int realY;
    private final int gridX;
    private final int gridY;
    /**
     * The current slot number, the only mutable field. It starts from the grid position and
     * changes only through setIndex.
     */
    private int index;

    private final Puzzle puzzle;
    private final String imageUrl ;

    public final int getRealIndex() {
        // Row-major slot: with width 4, realx 1 and realy 2 this gives 4*2+1 = 9.
        return puzzle.getWidth() * realY + realX;
    }

    public final void setIndex(int i) {
        index = i;
    }

    public final int getIndex() {
        return index;
    }



    public final String getImageUrl() {
        return imageUrl;
    }

    public final boolean isInPlace() {
        // Compares slot numbers, not coordinates. With width 4, index 9 matches real position (1,
        // 2).
        return index == getRealIndex();
    }

    public PuzzlePiece(JSONObject jsonObject, Puzzle puzzle) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        Intrinsics.checkParameterIsNotNull(puzzle, "puzzle");
        this.puzzle = puzzle;

        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        jsonHelper.getString2(jsonObject, "id");
        this.imageUrl = JsonHelper.INSTANCE.getString2(jsonObject, "image_url");

        this.realX = JsonHelper.INSTANCE.optInt(jsonObject, "realx", 0);
        this.realY = JsonHelper.INSTANCE.optInt(jsonObject, "realy", 0);
        this.gridX = JsonHelper.INSTANCE.optInt(jsonObject, "x", 0);
        this.gridY = JsonHelper.INSTANCE.optInt(jsonObject, "y", 0);
        // The starting slot uses the same row-major formula. With width 4, x 3 and y 0 give 3.
        this.index = puzzle.getWidth() *gridY + gridX;
    }

    @Override
    public int compareTo(PuzzlePiece puzzlePiece) {
        Intrinsics.checkParameterIsNotNull(puzzlePiece, "puzzlePiece");
        // Equal indices compare as 0, and nothing else is checked, so two different pieces on the
        // same slot sort as equal.
        if (this.index == puzzlePiece.index) {
            return 0;
        }

        return this.index < puzzlePiece.index ? -1 : 1;
    }
}
