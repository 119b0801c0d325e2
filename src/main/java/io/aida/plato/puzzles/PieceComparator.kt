/*
 * Orders pieces by ascending realIndex; the piece adapter sorts with it once a stored result for
 * the puzzle exists.
 */
package io.aida.plato.puzzles

import io.aida.plato.models.PuzzlePiece
import java.util.Comparator

internal object PieceComparator : Comparator<PuzzlePiece> {
    override fun compare(first: PuzzlePiece, second: PuzzlePiece): Int {
        return if (first.realIndex == second.realIndex) 0 else if (first.realIndex < second.realIndex) -1 else 1
    }

}
