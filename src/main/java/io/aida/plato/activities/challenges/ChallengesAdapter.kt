/*
 * Binds a ChallengeList to challenge cards in a RecyclerView and opens a modal challenge screen
 * when a card is tapped. onCreateViewHolder inflates the card layout, and onBindViewHolder fills
 * in the title and cover and stores the Challenge on the holder. The holder's click listener,
 * installed once per holder, reads that stored Challenge at click time. Each click goes through
 * AccessGuard.runIfAllowed with the organisation level, whose Refreshable callback builds the
 * Intent with the level, feature id, a hide_toolbar flag and the serialised challenge. ThemeStyler
 * styling is applied once when a holder is created, not on every bind.
 */
package io.aida.plato.activities.challenges

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeList
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable

class ChallengesAdapter(context: Context, private val challenges: ChallengeList, private val level: OrganisationLevel, private val featureId: String) : RecyclerView.Adapter<ChallengesAdapter.ChallengeViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val context = context
    private val styler = ThemeStyler(context, level)

    init {
        LocalizedStrings(context, level)
    }

    override fun onBindViewHolder(holder: ChallengeViewHolder, i: Int) {

        val challenge = challenges[i]

        val title = challenge.getTitle()

        holder.title.text = title
        // Stored so that the shared listener opens whichever challenge is bound now; it must be
        // set before the card can be clicked, because the listener dereferences it with !!.
        holder.challenge = challenge

        // The VISIBLE branch is needed as well as GONE, because a recycled holder may still be
        // hidden from an earlier item that had no cover.
        if (!challenge.hasCover()) {
            holder.cover.visibility = View.GONE
        } else {
            holder.cover.visibility = View.VISIBLE
            holder.cover.setCover(challenge.cover)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int) : ChallengeViewHolder {
        val view = inflater.inflate(R.layout.challenges_card, parent, false)
        return ChallengeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return challenges.size
    }

    inner class ChallengeViewHolder(view: View) : BaseViewHolder(view) {
        val title = view.findViewById(R.id.title) as TextView
        private val card: View = view.findViewById(R.id.card)
        private val titleCard: View = view.findViewById(R.id.title_card)
        val cover = view.findViewById(R.id.cover) as CoverImageView

        init {
            view.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    AccessGuard.runIfAllowed(context, level, object : Refreshable {
                        override fun refresh() {
                            val intent = Intent(context, ChallengeModalActivity::class.java)
                            val builder = IntentBuilder(intent)
                            builder.withLevel(level)
                            builder.putBoolean("hide_toolbar", true)
                            builder.putString("feature_id", featureId)
                            // The challenge travels as its string form and is read when the click
                            // fires, so it reflects the most recent bind rather than the first
                            // one.
                            builder.putString("challenge", challenge!!.toString())
                            builder.apply()
                            context.startActivity(intent)
                        }
                    })
                }
            })
            // Runs once per holder at creation; rebinding never restyles the card.
            applyStyle()
        }

        /**
         * This initialiser runs after the init block, which is harmless because only the click
         * listener reads the field, and it does so later.
         */
        var challenge: Challenge? = null

        override fun applyStyle() {
            styler.applyCardBackground(card)
            title.setTextColor(styler.whiteColor)
            // Draws the dark overlay at the bottom, fading to transparent at the top, behind the
            // white title text.
            val gd = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(styler.darkOverlayColor, styler.transparentColor)
            )
            gd.cornerRadius = 0f
            titleCard.background = gd
        }
    }

}
