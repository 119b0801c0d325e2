/*
 * Runs the swap puzzle: each cell shows a piece image and its index. A first tap selects a piece
 * and a second tap swaps it with the selected one. puzzleState holds the stored result; while it
 * is non-null, taps do nothing and pieces are shown in realIndex order. After each swap the list
 * is re-sorted and RecyclerView is told of the moves. When the pieces are solved, a delayed task
 * shows the win text and posts the move count, and swapping blocks taps for 500 ms after every
 * swap.
 */
package io.aida.plato.puzzles

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import event.bus.core.EventDispatcher
import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.feature.PuzzleResultsFeed
import io.aida.plato.feature.CodedResultCallback
import io.aida.plato.models.Puzzle
import io.aida.plato.models.PuzzleItem
import io.aida.plato.models.PuzzlePiece
import io.aida.plato.util.recyclerview.RecyclerAdapterCallback
import io.aida.plato.util.recyclerview.RecyclerViewHolderCallback
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.Refreshable
import io.aida.plato.util.json.JsonObjectBuilder
import java.util.Collections

class PuzzlePieceAdapter(
    private val context: Context,
    private val puzzle: Puzzle,
    private val level: OrganisationLevel,
    featureId: String,
    private val fragment: PuzzleFragment
) : RecyclerView.Adapter<PuzzlePieceAdapter.PieceViewHolder>(), RecyclerAdapterCallback {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val progressStore: PuzzleResultsFeed
    private var puzzleState: PuzzleItem? = null
    /**
     * First tapped holder awaiting a partner; null when nothing is selected.
     */
    private var selectedHolder: PieceViewHolder? = null
    /**
     * Counts swaps made in this adapter instance; sent as "moves" with the result.
     */
    private var moves = 0
    /**
     * True from a swap until its delayed reset runs; clicks are ignored meanwhile.
     */
    private var swapping = false

    init {
        ThemeStyler(context, level)
        progressStore = PuzzleResultsFeed(context, featureId, level)
        // If a result already exists, the win text is shown and pieces are sorted into realIndex
        // order; the non-null puzzleState also locks taps.
        AccessGuard.runIfAllowedOnly(context, level, object : Refreshable {
            override fun refresh() {
                puzzleState = progressStore.findByPuzzleId(puzzle.id)
                if (puzzleState != null) {
                    fragment.showWinText()
                    Collections.sort(puzzle.pieces, PieceComparator)
                }

            }

        })
        LocalizedStrings(context, level)
    }


    override fun getItemCount(): Int {
        return puzzle.pieces.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PieceViewHolder {
        val view = inflater.inflate(R.layout.puzzle_piece, parent, false)
        return PieceViewHolder(view)
    }

    override fun onBindViewHolder(holder: PieceViewHolder, position: Int) {
        if (puzzleState != null) {
            // Completed grids get 1 px top and bottom margins around each image.
            val params = RelativeLayout.LayoutParams(holder.image.layoutParams)
            params.setMargins(0, 1, 0, 1)
            holder.image.layoutParams = params

        }
        holder.piece = puzzle.pieces[position]
        Picasso.get().load(holder.piece!!.imageUrl).into(holder.image)
        // Label shows the piece's current index, which swaps update, not its realIndex.
        holder.label.text = holder.piece!!.index.toString()
    }

    inner class PieceViewHolder(itemView: View) : BaseViewHolder(itemView), RecyclerViewHolderCallback {

        val image: ImageView = itemView.findViewById<View>(R.id.item) as ImageView
        val label: TextView = itemView.findViewById<View>(R.id.text) as TextView
        var piece: PuzzlePiece? = null

        init {
            onBind()
            this.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AccessGuard.runIfAllowed(context, level, object : Refreshable {
                        override fun refresh() {
                            // Taps do nothing once a result is stored or while a swap is pending.
                            if (puzzleState == null && !swapping) {
                                if (selectedHolder != null) {
                                    // Second tap: swap with the held selection, then clear it;
                                    // deselect already nulls selectedHolder.
                                    swapPieces(selectedHolder!!, this@PieceViewHolder)
                                    selectedHolder!!.deselect()
                                    selectedHolder = null

                                } else {
                                    select()
                                }
                            }

                        }

                    })

                }

            })
        }

        /**
         * Selection is shown by dimming the cell to half opacity.
         */
        fun select() {
            selectedHolder = this
            itemView.alpha = 0.5f
        }

        fun deselect() {
            selectedHolder = null
            itemView.alpha = 1f
        }

        override fun onBind() {

        }


    }

    private fun swapPieces(p1: PieceViewHolder, p2: PieceViewHolder) {

        swapping = true
        // Positions are read before any notify call, so both match the list as it was before the
        // swap.
        val firstIndex = p1.adapterPosition
        val secondIndex = p2.adapterPosition
        // Each piece takes the other's position as its index, then Collections.sort reorders by
        // PuzzlePiece's own ordering rather than by PieceComparator.
        puzzle.pieces[firstIndex].index = secondIndex
        puzzle.pieces[secondIndex].index = firstIndex
        Collections.sort(puzzle.pieces)
        // notifyItemMoved alone shifts every item between the two positions; the loops below undo
        // that shift. For positions 1 and 4, moving 1 to 4 shows 0,2,3,4,1; moves (3,2) and (2,1)
        // then give 0,4,2,3,1, the swapped order.
        notifyItemMoved(firstIndex, secondIndex)
        moves++
        // Re-notify the pieces lying between both positions
        if (firstIndex < secondIndex) {
            // Rebinds both ends and every cell between them, so labels show the updated indexes.
            notifyItemRangeChanged(firstIndex, secondIndex - firstIndex + 1)
            for (i in secondIndex - 1 downTo firstIndex + 1)
                notifyItemMoved(i, i - 1)

        } else {
            // Mirror case: for positions 4 and 1, moving 4 to 1 shows 0,4,1,2,3; moves (2,3) and
            // (3,4) then give 0,4,2,3,1.
            notifyItemRangeChanged(secondIndex, firstIndex - secondIndex + 1)
            for (i in secondIndex + 1 until firstIndex)
                notifyItemMoved(i, i + 1)


        }

        // The solved check runs right after the swap; the full refresh, win text and result post
        // wait 500 ms on a Handler bound to the clicking thread's looper.
        if (puzzle.pieces.isSolved()) {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    notifyDataSetChanged()
                    fragment.showWinText()
                    AccessGuard.runIfAllowed(context, level, object : Refreshable {
                        override fun refresh() {
                            // Closed puzzles still show the win text but post no result and no
                            // event.
                            if (!puzzle.isClosed) {

                                val json = JsonObjectBuilder()
                                json.putString("puzzle_id", puzzle.id)
                                json.putInt("moves", moves)
                                val puzzleResultItem = PuzzleItem(json.json)
                                progressStore.postResult(puzzleResultItem, object : CodedResultCallback<String> {

                                    override fun onResult(code: Int, data: String) {
                                        if (fragment.isAttached()) {
                                            // Loading the stored result sets puzzleState, which
                                            // locks further taps.
                                            puzzleState = progressStore.findByPuzzleId(puzzle.id)
                                        }
                                    }

                                    override fun onStatus(code: Int) {}
                                })
                                // The event is posted right after postResult is called, without
                                // waiting for its response.
                                EventDispatcher.getInstance().post(PostEvent(puzzle.toString(), Puzzle.completionType()))
                            }

                        }

                    })

                }

            }, 500)
        }

        // Allow the next swap after the delay
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // Queued with the same 500 ms delay as the solved task but after it, so taps stay
                // blocked until that task has been posted.
                swapping = false
            }
        }, 500)

    }
}
