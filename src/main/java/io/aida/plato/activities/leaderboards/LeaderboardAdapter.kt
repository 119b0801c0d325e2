/*
 * Shows a list of users as leaderboard cards, with a rank, name, avatar and, depending on
 * configuration, points and a standing badge. The constructor reads the feature's leaderboard
 * options and, through the access guard callback, the signed-in user. onBindViewHolder first
 * resets each recycled card's sections to visible, then hides or fills them according to whether
 * the user has a standing and whether points are enabled. filterUsers swaps the displayed list for
 * a name-filtered subset of the full list and redraws.
 */
package io.aida.plato.activities.leaderboards

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.feature.UserAuthService
import io.aida.plato.models.App
import io.aida.plato.models.CategoryItem
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.avatar.AvatarImageLoader
import java.util.Arrays

class LeaderboardAdapter(private val context: Context, private val users: UserList, private val level: OrganisationLevel, featureId: String, private val pointsOnly: Boolean) : RecyclerView.Adapter<LeaderboardAdapter.UserViewHolder>() {

    /**
     * The list the adapter actually displays; it starts as users.copy() and filterUsers reassigns
     * it, so the users list passed to the constructor stays the unfiltered source for every new
     * query.
     */
    private var filteredUsers: UserList
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val colorHelper: ThemeStyler = ThemeStyler(context, level)
    /**
     * The level is dereferenced with !!, so construction fails if it is null; the App found here
     * is where the feature config is looked up in init.
     */
    private val leaderboard: App = level!!.createHandler(context).resourcePath
    private val standings: LeaderboardOptions
    /**
     * Holds the result of standings.showPoints(); in onBindViewHolder it decides whether the
     * points views are filled or hidden.
     */
    private val hasStandings: Boolean
    /**
     * Only assigned inside the refresh callback passed to AccessGuard.runIfAllowedOnly, so it
     * stays null unless that callback runs.
     */
    private var currentUser: User? = null
    private val avatarLoader: AvatarImageLoader

    init {

        this.filteredUsers = users.copy()
        val feature = leaderboard.getFeature(featureId)
        // The feature must exist for featureId; getFeature's result is forced with !!, so an
        // unknown id fails here at construction.
        this.standings = LeaderboardOptions(feature!!.getConfig())
        hasStandings = this.standings!!.showPoints()

        AccessGuard.runIfAllowedOnly(context, level, object : Refreshable {

            override fun refresh() {
                currentUser = UserAuthService(context, level).currentUser
            }
        })

        avatarLoader = AvatarImageLoader()

    }

    override fun getItemCount(): Int {
        return filteredUsers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = inflater.inflate(R.layout.user_leaderboard_card, parent, false)
        return UserViewHolder(view)
    }

    /**
     * Resolves the user for this position in the filtered list, applies or removes the signed-in
     * highlight, sets name, rank and avatar, then chooses which of the standing, points and
     * points-only sections to show.
     */
    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = filteredUsers.get(position)

        // Highlight the signed-in user's card; a recycled holder that showed that user gets the default card style back
        if (AccessGuard.isAllowed(context, level)) {
            // Relies on currentUser having been set by the access guard callback whenever
            // isAllowed is true.
            if (user.id == currentUser!!.id) {
                holder.cardView.setBackgroundColor(colorHelper.primaryTextColor)
                holder.itemView.findViewById<TextView>(ViewIds.name).setTextColor(colorHelper.cardColor)
                holder.itemView.findViewById<TextView>(ViewIds.rank).setTextColor(colorHelper.cardColor)
            } else {
                if (holder.user != null)
                    // holder.user still refers to the user this holder showed before recycling,
                    // since it is only overwritten below; this is how a card that was highlighted
                    // is detected and restyled.
                    if (holder.user!!.id == currentUser!!.id)
                        colorHelper.applyCardStyle(holder.cardView, Arrays.asList<TextView>(holder.itemView.findViewById(ViewIds.name), holder.itemView.findViewById(ViewIds.rank)), ArrayList<TextView>())

            }
        }

        // Must come after the highlight check above, which needs the previously bound user.
        holder.user = user
        val standing = user.getStanding()
        holder.itemView.findViewById<TextView>(ViewIds.name).setText(user.firstName)
        // Falls back to the list position when the user has no rank, e.g. position 0 shows "1";
        // after filtering this is the position within the filtered list.
        holder.itemView.findViewById<TextView>(ViewIds.rank).setText(user.getRank()?.toString() ?: (position + 1).toString())

        avatarLoader.loadImage(holder.itemView.findViewById<View>(ViewIds.image) as AvatarView, user.getPhotoUrl(), user.firstName)
        holder.itemView.findViewById<View>(ViewIds.separator).setVisibility(View.VISIBLE)

        // Resets every section to its default before the cases below, because a recycled holder
        // may still have sections hidden from a previous user.
        hidePointsOnly(holder)
        showPoints(holder)
        showStanding(holder)

        // No standing but points enabled: the standing and normal points area are hidden and only
        // the standalone points pill is shown.
        if (standing == null && hasStandings) {
            hideStanding(holder)
            hidePoints(holder)
            showPointsOnly(holder)
            setPointsText(holder, user)
        }

        // No standing and points disabled: the card shows just rank, avatar and name.
        if (standing == null && !hasStandings) {
            hideStanding(holder)
            hidePoints(holder)
        }

        // Both present: the standing badge is filled and the points view beside it gets its text.
        if (standing != null && hasStandings) {
            bindStanding(holder, standing)
            setPointsText(holder, user)
        }

        // Standing without points: the badge is shown while the points area and separator are
        // hidden.
        if (standing != null && !hasStandings) {
            hidePoints(holder)
            bindStanding(holder, standing)
        }

    }

    private fun showPointsOnly(holder: UserViewHolder) {
        holder.itemView.findViewById<RelativeLayout>(ViewIds.points_only_container).setVisibility(View.VISIBLE)
    }

    private fun showPoints(holder: UserViewHolder) {
        holder.itemView.findViewById<TextView>(ViewIds.points).setVisibility(View.VISIBLE)
        holder.itemView.findViewById<View>(ViewIds.points_shadow_container).setVisibility(View.VISIBLE)
    }

    private fun showStanding(holder: UserViewHolder) {
        holder.itemView.findViewById<View>(ViewIds.standing_image_card).setVisibility(View.VISIBLE)
        holder.itemView.findViewById<CircleImageView>(ViewIds.standing_image).setVisibility(View.VISIBLE)
        holder.itemView.findViewById<TextView>(ViewIds.standing_title).setVisibility(View.VISIBLE)
    }

    private fun hidePoints(holder: UserViewHolder) {
        // The separator is hidden by both hidePoints and hideStanding, and made visible again on
        // every bind before these run.
        holder.itemView.findViewById<View>(ViewIds.separator).setVisibility(View.GONE)
        holder.itemView.findViewById<TextView>(ViewIds.points).setVisibility(View.GONE)
        holder.itemView.findViewById<View>(ViewIds.points_shadow_container).setVisibility(View.GONE)

    }

    private fun hideStanding(holder: UserViewHolder) {
        holder.itemView.findViewById<View>(ViewIds.standing_image_card).setVisibility(View.GONE)
        holder.itemView.findViewById<CircleImageView>(ViewIds.standing_image).setVisibility(View.GONE)
        holder.itemView.findViewById<TextView>(ViewIds.standing_title).setVisibility(View.GONE)
        holder.itemView.findViewById<View>(ViewIds.separator).setVisibility(View.GONE)
    }

    /**
     * Writes the same value to both the points view and the points-only view, so whichever one the
     * bind case left visible shows it; pointsOnly selects monthly points instead of total points.
     */
    private fun setPointsText(holder: UserViewHolder, user: User) {
        if (pointsOnly) {
            holder.itemView.findViewById<TextView>(ViewIds.points_only).setText(user.getMonthlyPoints().toString())
            holder.itemView.findViewById<TextView>(ViewIds.points).setText(user.getMonthlyPoints().toString())
            holder.itemView.findViewById<TextView>(ViewIds.points).setContentDescription("With " + user.getMonthlyPoints() + " points")
            holder.itemView.findViewById<TextView>(ViewIds.points_only).setContentDescription("With " + user.getMonthlyPoints() + " points")
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.points_only).setText(user.getPoints().toString())
            holder.itemView.findViewById<TextView>(ViewIds.points).setText(user.getPoints().toString())
            holder.itemView.findViewById<TextView>(ViewIds.points).setContentDescription("With " + user.getPoints() + " points")
            holder.itemView.findViewById<TextView>(ViewIds.points_only).setContentDescription("With " + user.getPoints() + " points")
        }
    }

    private fun bindStanding(holder: UserViewHolder, standing: CategoryItem) {
        // Tints the container's background drawable with the standing's colour; the cast assumes
        // the layout gives this container a GradientDrawable background.
        val drawable = holder.itemView.findViewById<RelativeLayout>(ViewIds.container).background as GradientDrawable
        drawable.setColor(colorHelper.parseColor(standing.getColor()))
        // Picasso loads the standing image asynchronously into the circular image view.
        Picasso.get().load(standing.getImageUrl()).into(holder.itemView.findViewById<View>(ViewIds.standing_image) as CircleImageView)
        holder.itemView.findViewById<TextView>(ViewIds.standing_title).setText(standing.getTitle())
        holder.itemView.findViewById<TextView>(ViewIds.standing_title).setContentDescription("At Level " + standing.getTitle())
    }

    private fun hidePointsOnly(holder: UserViewHolder) {
        holder.itemView.findViewById<RelativeLayout>(ViewIds.points_only_container).setVisibility(View.GONE)
    }

    /**
     * Inner class so it can reach the adapter's context, level and colorHelper; user is set on
     * each bind and read by the click handler and by the highlight check.
     */
    inner class UserViewHolder(view: View) : BaseViewHolder(view) {
        val cardView: View

        var user: User? = null

        init {

            this.cardView = view
            // Opens the user modal for whichever user is bound at click time, passing the level
            // and the user's string form under the "user" key; user is forced with !!, so it must
            // have been bound first.
            cardView.setOnClickListener { v ->
                val intent = Intent(context, UserModalActivity::class.java)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.withLevel(level)
                intentBuilder.putString("user", user!!.toString())
                intentBuilder.apply()

                context.startActivity(intent)
            }

            // Styling is applied once when the holder is created, not on every bind; per-user
            // highlight changes are handled in onBindViewHolder.
            styleCard()
        }

        override fun styleCard() {
            colorHelper.applyCardStyle(cardView, Arrays.asList<TextView>(itemView.findViewById(ViewIds.name), itemView.findViewById(ViewIds.rank)), ArrayList<TextView>())
            itemView.findViewById<View>(ViewIds.separator).setBackgroundColor(colorHelper.whiteColor)
            itemView.findViewById<View>(ViewIds.card_separator).setBackgroundColor(colorHelper.primaryTextColor)
            itemView.findViewById<TextView>(ViewIds.points).setTextColor(colorHelper.whiteColor)
            (itemView.findViewById<View>(ViewIds.points_shadow_container).background as GradientDrawable).setColor(colorHelper.darkTextColor)
            // Uses a dark tint at 0.2 alpha to give the points a translucent shadow behind them.
            itemView.findViewById<View>(ViewIds.points_shadow_container).alpha = 0.2.toFloat()
            (itemView.findViewById<View>(ViewIds.standing_image_card).background as GradientDrawable).setColor(colorHelper.whiteColor)
            itemView.findViewById<View>(ViewIds.standing_image_card).alpha = 0.2.toFloat()
            itemView.findViewById<TextView>(ViewIds.standing_title).setTextColor(colorHelper.whiteColor)
            itemView.findViewById<TextView>(ViewIds.points).alpha = 1.toFloat()
            (itemView.findViewById<RelativeLayout>(ViewIds.points_only_container).background as GradientDrawable).setColor(colorHelper.primaryTextColor)
            itemView.findViewById<TextView>(ViewIds.points_only).setTextColor(colorHelper.cardColor)

        }
    }

    /**
     * A blank query restores the full list; any other query replaces the displayed list with
     * users.filterByName(query).
     */
    fun filterUsers(query: String) {
        if (StringUtils.isBlank(query)) {
            this.filteredUsers = users.copy()
        } else {
            this.filteredUsers = users.filterByName(query)
        }
        // Redraws every row, since the whole list object has been replaced.
        notifyDataSetChanged()

    }
}
