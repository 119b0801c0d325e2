/*
 * Refreshable passed as the last action to AccessGuard.runIfAllowedOrElse; it hides a card's
 * status label unless the puzzle is closed.
 */
package io.aida.plato.puzzles

import android.view.View
import io.aida.plato.models.Puzzle
import io.aida.plato.util.Refreshable

internal class CompletionCallback(private val puzzle: Puzzle, private val holder: PuzzleListAdapter.PuzzleCardHolder) :
    Refreshable {
    override fun refresh() {
        if (!puzzle.isClosed) {
            holder.status.visibility = View.GONE
        }

    }

}
