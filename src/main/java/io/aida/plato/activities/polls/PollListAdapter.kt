/*
 * Shows polls as cards in a filterable, sorted list. Each card gives the question, the first two
 * option labels with their vote percentages, a relative time, an optional image and a status
 * label. The view holder styles its card once, when it is created. onBindViewHolder first resets
 * any text and visibility a recycled card may carry from an earlier poll, then fills the card for
 * the poll at the filtered position. The percentages stay hidden behind unchecked icons until
 * showResults swaps them in, which happens for closed polls, for polls that always show results,
 * and for answered polls that show results after voting.
 */
package io.aida.plato.activities.polls

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.fragments.FragmentFactory
import io.aida.plato.components.likes.FilterableSortedAdapter
import io.aida.plato.components.likes.ItemListener
import io.aida.plato.feature.PollAnswerFeature
import io.aida.plato.models.ItemList3
import io.aida.plato.models.Poll
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import org.ocpsoft.prettytime.PrettyTime
import java.text.DecimalFormat
import java.util.Arrays

/**
 * featureId serves two purposes: it is used to read the user's stored answer to a poll, and to
 * build the intent that opens when a card is tapped.
 */
class PollListAdapter(private val context: Context, polls: ItemList3, listener: ItemListener, layout: View, private val level: OrganisationLevel, private val featureId: String) : FilterableSortedAdapter<Poll, PollListAdapter.PollViewHolder>(context, level, polls, listener, layout)  {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val pollHelper = ThemeStyler(context, level)
    /**
     * Relative times are formatted in the locale that the app config gives for this organisation
     * level.
     */
    private val prettyTime = PrettyTime().setLocale(AppConfig.getLocale(context, level))
    /**
     * These are two colours derived from the card colour, one for the background of each of the
     * two percentage badges.
     */
    private val colors: IntArray = pollHelper.generatePalette(pollHelper.cardColor, 2)
    private val stringProvider : LocalizedStrings = LocalizedStrings(context, level)
    override fun onBindViewHolder(holder: PollViewHolder, position: Int) {
        holder.resetViews()
        // The position indexes the filtered list, not the full poll list, so filtering changes
        // which poll each row shows.
        val poll = (filtered()[position]) as Poll
        val options = poll.options
        holder.poll = poll
        val question: TextView = holder.itemView.findViewById<TextView>(R.id.question)
        question.text = poll.question
        val optionLabel1: TextView = holder.itemView.findViewById<TextView>(R.id.option_text1)
        // Only the first two options are displayed, so every poll bound here needs at least two
        // options or the indexing fails. Any extra options only reveal the more label.
        optionLabel1.text = options[0].text
        val optionLabel2: TextView = holder.itemView.findViewById<TextView>(R.id.option_text2)
        optionLabel2.text = options[1].text
        // Percentages are set even while they are hidden, so showResults only has to switch
        // visibility.
        val percentage1: Double = poll.getVotePercentage(options[0].id)
        val percentage2: Double = poll.getVotePercentage(options[1].id)
        val percentageText1: TextView = holder.itemView.findViewById<TextView>(R.id.percentage_text1)
        percentageText1.text = formatPercent(percentage1)+"%"
        val percentageText2: TextView = holder.itemView.findViewById<TextView>(R.id.percentage_text2)
        percentageText2.text = formatPercent(percentage2)+"%"
        val time: TextView = holder.itemView.findViewById<TextView>(R.id.time)
        time.text = prettyTime.format(poll.date)
        // The image view stays GONE from resetViews unless the poll has a non-empty URL, so a
        // recycled card never keeps an earlier poll's image slot.
        if (StringUtils.isNotEmpty(poll.imageUrl)) {
            val pollImageView: AspectImageView = holder.itemView.findViewById<AspectImageView>(R.id.content_image)
            pollImageView.visibility = View.VISIBLE
            Picasso.get()
                    .load(poll.imageUrl)
                    .placeholder(R.drawable.image_loading_placeholder)
                    .into(holder.itemView.findViewById<AspectImageView>(R.id.content_image))
        }

        if (options.size>2) {
            val more: TextView = holder.itemView.findViewById<TextView>(R.id.more)
            more.visibility = View.VISIBLE
        }

        if (poll.isClosed||poll.isShowResultsAlways) {
            if (poll.isClosed) {
                val statusLabel: TextView = holder.itemView.findViewById<TextView>(R.id.status)
                statusLabel.visibility = View.VISIBLE
                statusLabel.text = stringProvider.getString("polls.labels.closed")
            }

            val container: LinearLayout = holder.itemView.findViewById<LinearLayout>(R.id.container)
            // Cards that show results get the card colour at 80 percent opacity. resetViews
            // restores the full colour on the next bind.
            container.setBackgroundColor(ImageUtils.withAlpha(pollHelper.cardColor,0.8f))
            holder.showResults()
        }

        // Mark the poll as answered when the user already responded to it
        AccessGuard.runIfAllowedOnly(context, level, object : Refreshable {
            override fun refresh() {
                // A poll counts as answered when the answer feature holds a stored response for
                // its identity. If a poll is both closed and answered, this label overwrites the
                // closed one, because both use the same status view.
                val pollAnswerFeature = PollAnswerFeature(context, featureId, level)
                val pollResponse = pollAnswerFeature.getResponse(poll.identity)
                if (pollResponse != null) {
                    val statusLabel: TextView = holder.itemView.findViewById<TextView>(R.id.status)
                    statusLabel.visibility = View.VISIBLE
                    statusLabel.text = stringProvider.getString("polls.labels.answered")
                    // Answering reveals the percentages only when the poll allows results after
                    // voting; otherwise the unchecked icons remain.
                    if (poll.isShowResultsAfterVoting) {
                        holder.showResults()
                    }

                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollViewHolder {
        // attachToRoot is false, so the parent only supplies layout parameters and the adapter's
        // list attaches the view itself.
        val view: View = inflater.inflate(R.layout.poll_card, parent, false)
        return PollViewHolder(view)
    }

    // One decimal place, except for a full 100 percent
    private fun formatPercent(percent:Double):String {
        // For example, 100.0 gives "100", 42.857 gives "42.9" and 0.0 gives "0.0". A value of
        // 99.96 still gives "100.0", because only an exact 100.0 takes the whole-number format.
        var format : DecimalFormat
        val oneDp = DecimalFormat("#0.0")
        val whole = DecimalFormat("#0")
        if (percent==100.0) {
            format = whole
        } else {
            format = oneDp
        }
        return format.format(percent)
    }
    
    inner class PollViewHolder(private val view: View) : BaseViewHolder(view) {
        /**
         * This is set on every bind. The click listener reads it with !!, so a tap relies on the
         * holder having been bound first.
         */
        var poll:Poll? = null
        init {
            view.setOnClickListener {
                // Tapping a card opens the poll feature's screen for this poll's identity.
                val activity = FragmentFactory.createFeatureIntent(context, level, featureId, poll!!.identity)
                context.startActivity(activity)
            }
            bindViews()
        }

        /**
         * This is needed because holders are reused. Every view that onBindViewHolder or
         * showResults may change is set back to its default here: the status text and the image
         * are hidden, the percentages are hidden and the unchecked icons are shown again.
         */
        fun resetViews() {
            itemView.findViewById<TextView>(R.id.status).text = ""
            itemView.findViewById<TextView>(R.id.poll_label).text = stringProvider.getString("polls.action")
            itemView.findViewById<TextView>(R.id.more).text = stringProvider.getString("poll.labels.more")
            itemView.findViewById<AspectImageView>(R.id.content_image).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.more).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.status).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.status1).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.status2).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.percentage_text1).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.percentage_text2).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.container).setBackgroundColor(pollHelper.cardColor)

        }

        /**
         * Runs once per holder from init and applies the colours and icons that do not depend on
         * the poll, so per-poll binding never repeats this styling. Both percentage badges must
         * have a GradientDrawable background in the layout, or the casts below throw.
         */
        override fun bindViews() {
            pollHelper.applyCardStyle(itemView.findViewById<LinearLayout>(R.id.container), Arrays.asList(itemView.findViewById<TextView>(R.id.poll_label), itemView.findViewById<TextView>(R.id.time), itemView.findViewById<TextView>(R.id.question),  itemView.findViewById<TextView>(R.id.option_text1), itemView.findViewById<TextView>(R.id.option_text2), itemView.findViewById<TextView>(R.id.more), itemView.findViewById<TextView>(R.id.status)), ArrayList())
            itemView.findViewById<ImageView>(R.id.poll_image).setImageBitmap(ImageUtils.loadBitmap(context, R.drawable.polls, pollHelper.primaryTextColor))
            itemView.findViewById<ImageView>(R.id.status1).setImageBitmap(ImageUtils.loadBitmap(context, R.drawable.poll_unchecked, pollHelper.primaryTextColor))
            // The option icons are drawn at half opacity to mark them as unchecked until results
            // are shown.
            itemView.findViewById<ImageView>(R.id.status1).alpha = 0.5f
            itemView.findViewById<ImageView>(R.id.status2).setImageBitmap(ImageUtils.loadBitmap(context, R.drawable.poll_unchecked, pollHelper.primaryTextColor))
            itemView.findViewById<ImageView>(R.id.status2).alpha = 0.5f
            (itemView.findViewById<TextView>(R.id.percentage_text1).background as GradientDrawable).setColor(colors[0])
            itemView.findViewById<TextView>(R.id.percentage_text1).setTextColor(pollHelper.whiteColor)
            (itemView.findViewById<TextView>(R.id.percentage_text2).background as GradientDrawable).setColor(colors[1])
            itemView.findViewById<TextView>(R.id.percentage_text2).setTextColor(pollHelper.whiteColor)
            // The status label uses the error outline style, which is shared by the closed and
            // answered labels.
            pollHelper.applyErrorOutlineTextStyle(itemView.findViewById<TextView>(R.id.status))

        }

        /**
         * Replaces the unchecked icons with the percentage badges. Only resetViews reverses this,
         * on the next bind.
         */
        fun showResults() {
            itemView.findViewById<ImageView>(R.id.status1).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.status2).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.percentage_text1).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.percentage_text2).visibility = View.VISIBLE
        }
    }
}
