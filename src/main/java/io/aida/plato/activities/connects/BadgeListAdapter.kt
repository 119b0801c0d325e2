/*
 * Shows badges as image-only cards, binding each from the badges list by position. There is no tap
 * handling.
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
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.BadgeList
import io.aida.plato.models.Tile
import io.aida.plato.util.StringUtils

/** A user's badges in a row on the profile card: the badge images only. */
class BadgeListAdapter(private val context: Context, private val badges: BadgeList, private val level: OrganisationLevel)
    : RecyclerView.Adapter<BadgeListAdapter.BadgeViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)

    override fun getItemCount(): Int {
        return badges.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgeViewHolder {
        return BadgeViewHolder(inflater.inflate(R.layout.user_badge_item, parent, false))
    }

    override fun onBindViewHolder(holder: BadgeViewHolder, position: Int) {
        // Each entry must be a Tile, or the cast throws.
        val badge = badges[position] as Tile
        // The title view from the shared item layout is hidden. The title becomes the image's
        // contentDescription instead, so accessibility services can still name the badge.
        holder.title.visibility = View.GONE
        if (StringUtils.isNotEmpty(badge.imageUrl)) {
            Picasso.get().load(badge.imageUrl).into(holder.image)
        }
        // Set on every bind, so a recycled card describes the badge it now shows.
        holder.image.contentDescription = badge.title
    }

    inner class BadgeViewHolder(view: View) : BaseViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
        private val profileCard: RelativeLayout = view.findViewById(R.id.profile_card)

        init {
            // Applied once per holder, since it depends only on the theme.
            styler.applyCardBackground(profileCard)
        }
    }
}
