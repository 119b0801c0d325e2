/*
 * Shows badges as image-and-title cards. In assign mode, each card tap calls assignBadge. That
 * method sends the badge for the constructor's user through BadgeService and keeps the card
 * disabled and dimmed until the call reports back. The three-argument constructor gives a
 * display-only grid.
 */
package io.aida.plato.activities.connects

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.feature.BadgeService
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.BadgeList
import io.aida.plato.models.Tile
import io.aida.plato.models.User
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil

/**
 * Badges in a grid, each with its title. In assign mode ([assign] with the profile's [user]) a tap awards the
 * badge to that user.
 */
class BadgeGridAdapter(private val context: Context, private val badges: BadgeList, private val level: OrganisationLevel,
                       private val assign: Boolean, private val user: User?) : RecyclerView.Adapter<BadgeGridAdapter.BadgeViewHolder>() {

    /**
     * Display-only: assign is false and there is no user, so cards get no tap listener.
     */
    constructor(context: Context, badges: BadgeList, level: OrganisationLevel) : this(context, badges, level, false, null)

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)
    private val localiser = LocalizedStrings(context, level)

    override fun getItemCount(): Int {
        return badges.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgeViewHolder {
        return BadgeViewHolder(inflater.inflate(R.layout.user_badge_item, parent, false))
    }

    override fun onBindViewHolder(holder: BadgeViewHolder, position: Int) {
        // Every entry must be a Tile; the cast throws ClassCastException otherwise.
        val badge = badges[position] as Tile
        holder.badge = badge
        // BadgeListAdapter hides this title on the same item layout; here it is shown on every
        // bind.
        holder.title.visibility = View.VISIBLE
        holder.title.text = badge.title
        // No image request is made for an empty URL.
        if (StringUtils.isNotEmpty(badge.imageUrl)) {
            Picasso.get().load(badge.imageUrl).into(holder.image)
        }
    }

    private fun assignBadge(holder: BadgeViewHolder, badge: Tile) {
        // Without a user there is no one to give the badge to, so the tap is ignored.
        val toUser = user ?: return
        // Disabling the card blocks repeat taps while the request runs, and alpha 0.5 marks it as
        // busy.
        holder.itemView.isEnabled = false
        holder.itemView.alpha = 0.5f
        BadgeService(context, level).assignBadge(toUser, badge, "", object : ResultCallback<User> {
            override fun onSuccess(result: User) {
                // Success and failure both restore the card, so it can be tapped again either way.
                holder.itemView.isEnabled = true
                holder.itemView.alpha = 1f
                ToastUtil.showLongToast(context, localiser.getString("user_badges.message.assigned"))
            }

            override fun onFailure(errors: List<String>) {
                holder.itemView.isEnabled = true
                holder.itemView.alpha = 1f
                ToastUtil.showToast(context, localiser.getString("user_badges.message.assign_error"))
            }
        })
    }

    inner class BadgeViewHolder(view: View) : BaseViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
        private val profileCard: RelativeLayout = view.findViewById(R.id.profile_card)
        var badge: Tile? = null

        init {
            // assign is fixed for the adapter, so the listener is attached here or never.
            if (assign) {
                view.setOnClickListener {
                    val tapped = badge
                    if (tapped != null) {
                        assignBadge(this, tapped)
                    }
                }
            }
            styler.applyCardStyle(profileCard, listOf(title), listOf())
        }
    }
}
