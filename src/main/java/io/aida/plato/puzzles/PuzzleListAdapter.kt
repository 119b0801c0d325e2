/*
 * Binds the puzzle list to cards showing a title, an optional cover and a status label. Each bind
 * first hides the status and marks closed puzzles. It then asks AccessGuard either to show a
 * completed label when a stored result exists for the puzzle or to run CompletionCallback. Tapping
 * a card opens the feature screen for that puzzle's id.
 */
package io.aida.plato.puzzles

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.FragmentFactory
import io.aida.plato.components.likes.BaseRecyclerAdapter
import io.aida.plato.feature.PuzzleResultsFeed
import io.aida.plato.models.Puzzle
import io.aida.plato.models.SortedItemList
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.Refreshable
import java.util.Arrays

class PuzzleListAdapter(
    private val context: Context,
    private val puzzles: SortedItemList,
    private val level: OrganisationLevel,
    private val featureId: String
) : BaseRecyclerAdapter<Puzzle, PuzzleListAdapter.PuzzleCardHolder>(puzzles) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val levelResources: ThemeStyler = ThemeStyler(context, level)
    private val progressHelper: LocalizedStrings = LocalizedStrings(context, level)
    /**
     * Stored-results lookup; a non-null findByPuzzleId means the puzzle has a recorded completion.
     */
    private val puzzleHelper = PuzzleResultsFeed(context, featureId, level)

    override fun onBindViewHolder(holder: PuzzleCardHolder, position: Int) {
        // Holders are recycled, so a previous puzzle's status must be hidden before this puzzle's
        // state is applied.
        holder.status.visibility = View.GONE
        val puzzle = puzzles[position]
        holder.title.text = puzzle.title
        // Stored on the holder so the click listener can read the bound puzzle's id.
        holder.puzzle = puzzle
        if (puzzle.hasCover()) {

            holder.cover.visibility = View.VISIBLE

            holder.cover.setCover(puzzle.cover)


        } else {
            holder.cover.visibility = View.GONE
        }

        // A closed puzzle shows the closed label here; if the guarded check below finds a stored
        // result, it replaces the text with the completed label.
        if (puzzle.isClosed) {
            holder.status.visibility = View.VISIBLE
            holder.status.text = progressHelper.getString("puzzles.labels.closed")
        }
        // The first Refreshable marks completion; CompletionCallback is the other action and
        // leaves a closed puzzle's status visible.
        AccessGuard.runIfAllowedOrElse(context, level, object : Refreshable {
            override fun refresh() {
                if (puzzleHelper.findByPuzzleId(puzzle.id) != null) {
                    holder.status.visibility = View.VISIBLE
                    holder.status.text = progressHelper.getString("puzzles.labels.completed")

                }

            }

        }, CompletionCallback(puzzle, holder))

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PuzzleCardHolder {
        val view = inflater.inflate(R.layout.puzzle_card, parent, false)
        return PuzzleCardHolder(view)
    }

    /**
     * Views are looked up once per holder; the click listener and styling are attached in init, so
     * binding does not repeat them.
     */
    inner class PuzzleCardHolder(itemView: View) : BaseViewHolder(itemView) {
        var puzzle: Puzzle? = null
        val title: TextView = itemView.findViewById<View>(R.id.title) as TextView
        val status: TextView = itemView.findViewById<View>(R.id.status) as TextView
        private val titleCard: View = itemView.findViewById(R.id.title_card)
        private val card: View = itemView.findViewById(R.id.card)
        val cover: CoverImageView = itemView.findViewById<View>(R.id.cover) as CoverImageView

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // puzzle is set in onBindViewHolder, which runs before the card is shown and
                    // can be tapped.
                    val intent: Intent = FragmentFactory.createFeatureIntent(context, level, featureId, puzzle!!.id)
                    context.startActivity(intent)
                }

            })
            styleCard()

        }

        override fun styleCard() {
            levelResources.applyCardBackground(card)
            title.setTextColor(levelResources.whiteColor)
            levelResources.applyCardStyle(status, Arrays.asList(status), ArrayList())
            // Gradient runs from the dark overlay colour at the bottom to transparent at the top,
            // and is placed behind the white title.
            val drawable = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(levelResources.darkOverlayColor, levelResources.transparentColor)
            )

            drawable.cornerRadius = 0f
            titleCard.background = drawable

        }

    }


}
