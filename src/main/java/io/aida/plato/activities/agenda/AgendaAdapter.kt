/*
 * Shows agenda sessions as themed cards in a RecyclerView and opens detail or location screens on
 * tap. The adapter keeps a working copy of the sessions. filterSessions rebuilds that copy from
 * the base items and stores track, location and search criteria, and getItemCount then narrows the
 * copy by each non-empty criterion. onBindViewHolder reads from the narrowed copy by position.
 * Each SessionViewHolder applies styling and click listeners once, and its session field, set
 * during binding, tells those listeners which session to open.
 */
package io.aida.plato.activities.agenda

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R

import app.ui.ids.ViewIds
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.likes.BaseRecyclerAdapter
import io.aida.plato.feature.OrganisationService
import io.aida.plato.feature.RsvpFeature
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.OrganisationLevel
import io.aida.plato.models.Attendance
import io.aida.plato.models.BaseList
import io.aida.plato.models.LocationList4
import io.aida.plato.models.Session2

import java.text.SimpleDateFormat
import java.util.Arrays

/**
 * The layout value matters only when it equals "layout_no_image", which hides every card's image;
 * featureId keys the RSVP lookups and is passed to the detail screen.
 */
class AgendaAdapter(private val context: Context, sessions: BaseList<Session2>,
                    private val level: OrganisationLevel,
                    private val featureId: String, private val layout: String) : BaseRecyclerAdapter<Session2, AgendaAdapter.SessionViewHolder>(sessions) {

    /**
     * Filter criteria, set only by filterSessions; an empty value means getItemCount skips that
     * criterion.
     */
    private var filteredTracks = Attendance()
    private var filteredLocations = LocationList4()
    private var searchText = ""
    /**
     * Working list shown by the adapter, replaced from the base items by filterSessions and
     * reassigned with each filter result in getItemCount.
     */
    private var sessions = sessions.copy()
    private val inflater = LayoutInflater.from(context)
    private val themeHelper = ThemeStyler(context, level)
    private val rsvpRepository = RsvpFeature(context, featureId, level)
    private val labels = LocalizedStrings(context, level)
    /**
     * Tinted once with the primary text colour and reused by every holder in bindViews.
     */
    private val locationBitmap = ImageUtils.tint(context, R.drawable.location_black_filled, themeHelper.getPrimaryTextColor())

    init {
        AvatarImageLoader()
    }

    /**
     * Fetched once at construction; its storeConfig.itemId is the image source for sessions
     * without an image URL.
     */
    private val appConfig = OrganisationService(context, level).getOrganisation()

    /**
     * Filters run in the order tracks, locations, search text, and each result replaces the
     * working list. Positions in onBindViewHolder therefore refer to the list left by the latest
     * count, and each call filters the current list again rather than the base items.
     */
    override fun getItemCount(): Int {
        if(!filteredTracks.isEmpty()) {
            sessions = sessions.filter(filteredTracks)
        }
        if (!filteredLocations.isEmpty()) {
            sessions = sessions.filter(filteredLocations)
        }

        if (StringUtils.isNotEmpty(searchText)) {
            sessions = sessions.filter(searchText)
        }

        return sessions.size
    }


    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        val session = sessions[position]
        val title = session.title
        holder.itemView.findViewById<TextView>(+ViewIds.title).text = title
        // A session from 9:05 to 10:30 in the morning shows "9:05 AM - 10:30 AM", and screen
        // readers get "9:05 AM to 10:30 AM"; the AM/PM text follows the default locale.
        val format = SimpleDateFormat("h:mm a")

        holder.itemView.findViewById<TextView>(+ViewIds.time).text = format.format(session.startTime) + " - " + format.format(session.endTime)
        holder.itemView.findViewById<TextView>(+ViewIds.time).contentDescription = format.format(session.startTime) + " to " + format.format(session.endTime)
        // Each branch here and below sets visibility explicitly because holders are recycled;
        // INVISIBLE keeps the location row's space, so the card keeps its height without a
        // location.
        if (session.location != null) {
            holder.itemView.findViewById<RelativeLayout>(+ViewIds.location_container).visibility  = View.VISIBLE
            holder.itemView.findViewById<TextView>(+ViewIds.location).text = session.location!!.title
        } else {
            holder.itemView.findViewById<RelativeLayout>(+ViewIds.location_container).visibility = View.INVISIBLE
        }

        // A session image loads with a placeholder; otherwise the organisation's
        // storeConfig.itemId is loaded with no placeholder.
        if (session.image != null && StringUtils.isNotEmpty(session.image!!.url)) {
            var request = Picasso.get().load(session.image!!.url);
            request.placeholder(R.drawable.image_loading_placeholder)
            request.into(holder.itemView.findViewById<AspectImageView>(+ViewIds.image));
        } else {
            var request = Picasso.get().load(appConfig.storeConfig.itemId);
            request.into(holder.itemView.findViewById<AspectImageView>(+ViewIds.image));
        }



        // A track shows the badge in its parsed colour with contrasting text, or in the theme's
        // secondary colours when the track has no colour; without a track the badge is removed
        // with GONE.
        session.track?.let { track ->
            holder.itemView.findViewById<RelativeLayout>(+ViewIds.track_badge).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(+ViewIds.track_name).text = track.title

            track.color?.let { trackColor ->
                val color = themeHelper.parseColor(trackColor)
                // The badge background must be a GradientDrawable, or this cast throws.
                val background = holder.itemView.findViewById<RelativeLayout>(+ViewIds.track_badge).background as GradientDrawable
                background.setColor(color)

                themeHelper.applyContrastTextStyle(color, listOf(holder.itemView.findViewById<TextView>(+ViewIds.track_name)), listOf())
            } ?: run {
                val background = holder.itemView.findViewById<RelativeLayout>(+ViewIds.track_badge).background as GradientDrawable
                background.setColor(themeHelper.getSecondaryColor())
                holder.itemView.findViewById<TextView>(+ViewIds.track_name).setTextColor(themeHelper.secondaryTextColor)
            }
        } ?: run {
            holder.itemView.findViewById<RelativeLayout>(+ViewIds.track_badge).visibility = View.GONE
        }



        // Stored so the holder's click listeners act on the session bound at this position.
        holder.session = session
        // The RSVP badge changes only when AccessGuard runs the callback, and it shows only when
        // the stored status for this session's itemId is yes.
        AccessGuard.runIfAllowedOnly(context, level, object : Refreshable {
            override fun refresh() {
                val status = rsvpRepository.getStatus(session.itemId)
                if (status != null && status!!.isStatusYes) {
                    holder.itemView.findViewById<TextView>(+ViewIds.rsvp_badge).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(+ViewIds.rsvp_badge).visibility = View.GONE
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed so the
        // card's layout params apply.
        val view = inflater.inflate(R.layout.session_card, parent, false)
        return SessionViewHolder(view)
    }

    inner class SessionViewHolder(private val view: View) : BaseViewHolder(view) {
        var session: Session2? = null

        init {
            val layout = itemView.findViewById<RelativeLayout>(+ViewIds.agenda_details_container)
            layout.setBackgroundColor(themeHelper.getCardColor())


            // Opens the detail modal with level, item_id and feature_id; builder.apply() writes
            // these into the intent before it starts, and a session must be bound before any tap.
            view.setOnClickListener {
                val intent =  Intent(context, FeatureItemModalActivity::class.java)
                var builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putString("item_id", session!!.itemId)
                builder.putString("feature_id", featureId)
                builder.apply()
                context.startActivity(intent)

            }

            itemView.findViewById<RelativeLayout>(+ViewIds.location_container).setOnClickListener {
                val location = session!!.location
                // Only a location with an address or coordinates opens the location modal, passed
                // as its toString text; other taps do nothing.
                if(location != null &&( location!!.hasAddress() || location!!.hasCoordinates())) {

                    val intent = Intent(context, LocationModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.putString("location", location!!.toString())
                    builder.apply()
                    context.startActivity(intent)
                }

            }
            bindViews()

        }


        /**
         * Styling here depends only on the theme and layout, not on the session, so init calls it
         * once per holder.
         */
        override fun bindViews() {

            themeHelper.applyCardSecondaryBackground(view)

            val container = itemView.findViewById<LinearLayout>(+ViewIds.container)
            val location = itemView.findViewById<TextView>(+ViewIds.location)
            val time = itemView.findViewById<TextView>(+ViewIds.time)
            val title = itemView.findViewById<TextView>(+ViewIds.title)
            themeHelper.applyCardStyle(container, Arrays.asList(location, time), Arrays.asList(title))

            val rsvpBadge = itemView.findViewById<TextView>(+ViewIds.rsvp_badge)
            themeHelper.applyCardSecondaryStyle(rsvpBadge, Arrays.asList(rsvpBadge), arrayListOf())

            val locationImage = itemView.findViewById<AspectImageView>(+ViewIds.location_image)
            locationImage.setImageBitmap(locationBitmap)

            itemView.findViewById<View>(+ViewIds.top_separator).setBackgroundColor(themeHelper.getPrimaryTextColor())
            rsvpBadge.text = labels.getString("session.labels.attending")


            val imageContainer = itemView.findViewById<LinearLayout>(+ViewIds.image_container)
            if(layout == "layout_no_image") {
                imageContainer.visibility = View.GONE
            } else {
                imageContainer.visibility = View.VISIBLE
            }



        }
    }

    /**
     * Copying the base items first means each new set of criteria filters the full list;
     * notifyDataSetChanged makes RecyclerView recount, which applies the criteria.
     */
    fun filterSessions(filteredTracks: Attendance, filteredLocations: LocationList4, searchText: String) {
        sessions = (items as BaseList<Session2>).copy()
        this.filteredTracks = filteredTracks
        this.filteredLocations = filteredLocations
        this.searchText = searchText
        notifyDataSetChanged()
    }
}
