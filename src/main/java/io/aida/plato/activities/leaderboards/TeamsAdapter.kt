/*
 * Binds a team leaderboard to ranking cards and filters them by name. filteredTeams holds what is
 * on screen, all teams at first. filterTeams rebuilds it from the full list and redraws every
 * card.
 */
package io.aida.plato.activities.leaderboards

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.Reward
import io.aida.plato.models.TeamLeaderboard
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

/**
 * The team ranking: name, rank and points of each team. With [filterByTeams] a tap opens the leaderboard of that
 * team (LeaderboardModalActivity).
 */
class TeamsAdapter(private val context: Context, private val teams: TeamLeaderboard, private val level: OrganisationLevel,
                   private val featureId: String, private val filterByTeams: Boolean) : RecyclerView.Adapter<TeamsAdapter.TeamViewHolder>() {

    private var filteredTeams: List<Reward> = teams.map { it as Reward }
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)
    private val avatarLoader = AvatarImageLoader()

    override fun getItemCount(): Int {
        return filteredTeams.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        return TeamViewHolder(inflater.inflate(R.layout.user_leaderboard_card, parent, false))
    }

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        val team = filteredTeams[position]
        holder.team = team
        holder.itemView.findViewById<TextView>(ViewIds.name).text = team.name
        // The rank is the team's index in the full list plus one, not its position in the filtered
        // list. With teams A, B and C and a filter that leaves only C, C still shows rank 3.
        holder.itemView.findViewById<TextView>(ViewIds.rank).text = (teams.indexOf(team) + 1).toString()
        holder.itemView.findViewById<TextView>(ViewIds.points).text = team.points.toString()
        // The content description reads the points as a phrase for screen readers, such as "With
        // 40 points".
        holder.itemView.findViewById<TextView>(ViewIds.points).contentDescription = "With " + team.points + " points"
        avatarLoader.loadImage(holder.itemView.findViewById<View>(ViewIds.image) as AvatarView, team.imageUrl, team.name)
    }

    fun filterTeams(query: String) {
        // A blank query restores all teams; otherwise the match is a case-insensitive substring of
        // the name. "blue" matches "Team Blue", and a team with no name counts as an empty name,
        // so it matches no non-blank query.
        filteredTeams = if (StringUtils.isBlank(query)) teams.map { it as Reward }
        else teams.map { it as Reward }.filter { (it.name ?: "").lowercase().contains(query.lowercase()) }
        notifyDataSetChanged()
    }

    inner class TeamViewHolder(view: View) : BaseViewHolder(view) {
        var team: Reward? = null

        init {
            // Without filterByTeams the cards get no click listener, and taps do nothing.
            if (filterByTeams) {
                view.setOnClickListener {
                    val selected = team ?: return@setOnClickListener
                    val intent = Intent(context, LeaderboardModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.putString("feature_id", featureId)
                    // A team whose id has no text opens the screen without a team extra.
                    if (StringUtils.hasText(selected.id)) {
                        builder.putString("team", selected.toString())
                    }
                    builder.apply()
                    context.startActivity(intent)
                }
            }
            styler.applyCardStyle(view, listOf(view.findViewById(ViewIds.name), view.findViewById(ViewIds.rank)), listOf())
            // Team cards leave out the standing image, the standing title and the points-only
            // block of the shared user card layout.
            view.findViewById<View>(ViewIds.standing_image_card).visibility = View.GONE
            view.findViewById<View>(ViewIds.standing_image).visibility = View.GONE
            view.findViewById<View>(ViewIds.standing_title).visibility = View.GONE
            view.findViewById<View>(ViewIds.points_only_container).visibility = View.GONE
            view.findViewById<View>(ViewIds.separator).setBackgroundColor(styler.whiteColor)
            view.findViewById<View>(ViewIds.card_separator).setBackgroundColor(styler.primaryTextColor)
            view.findViewById<TextView>(ViewIds.points).setTextColor(styler.whiteColor)
            (view.findViewById<View>(ViewIds.points_shadow_container).background as? GradientDrawable)?.setColor(styler.darkTextColor)
        }
    }
}
