/*
 * Adapter that turns the signed-in user's notification posts into cards for three notification
 * kinds: likes, comments and new posts. onBindViewHolder picks an icon, badge colour, avatar and
 * sentence from whichever kind flag is set. Each sentence comes from likesText, commentsText or
 * postersText, which join names and counts with localised labels. A card is dimmed when the
 * notification saved in linkHelper under the post's kindKey equals it. Tapping a card saves it
 * there, calls notifyItemChanged so the row rebinds dimmed, and then opens the linked post or
 * feature.
 */
package io.aida.plato.notifications

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.thoughtworks.live2018.R
import io.aida.plato.AndroidVersion
import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.posts.PostModalActivity
import io.aida.plato.activities.timeline.TimelineSettings
import io.aida.plato.components.likes.FilterableSortedAdapter
import io.aida.plato.components.likes.ItemListener
import io.aida.plato.feature.EventSpeakers
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.util.json.JsonObjectBuilder
import io.aida.plato.models.ActivityItem
import io.aida.plato.models.ItemNotification
import io.aida.plato.models.NotificationList
import io.aida.plato.models.Post3 as Post
import io.aida.plato.models.User
import org.json.JSONException
import org.json.JSONObject
import org.ocpsoft.prettytime.PrettyTime
import java.util.Arrays

class MyNotificationsAdapter(
        context: Context,
        private val level: OrganisationLevel,
        private val featureId: String,
        myNotifications: NotificationList,
        listener: ItemListener,
        private val localiser: LocalizedStrings,
        layout: View) :
        FilterableSortedAdapter<Post, MyNotificationsAdapter.NotificationViewHolder>(context, level, myNotifications, listener, layout) {

    private val context = context
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val colors: ThemeStyler = ThemeStyler(context, level);
    private val user = level.createHandler(context).organisation
    /**
     * The feature lookup is forced non-null, so the adapter cannot be built for a featureId the
     * organisation lacks.
     */
    private val timelineSettings: TimelineSettings = TimelineSettings(user.getFeature(this.featureId)!!.config)
    private val styleHelper: AvatarImageLoader = AvatarImageLoader()
    /**
     * The three icons are tinted once here and then shared by every row.
     */
    private val likeIcon: Bitmap = ImageUtils.loadTinted(context, R.drawable.like_filled, colors.tertiaryTextColor)
    private val commentIcon: Bitmap = ImageUtils.loadTinted(context, R.drawable.comments_filled, colors.secondaryTextColor)
    private val boltIcon: Bitmap = ImageUtils.loadTinted(context, R.drawable.lightningbolt_selected, colors.cardColor)
    private val linkHelper: EventSpeakers = EventSpeakers(context, this.featureId, level)
    private val prettyTime = PrettyTime()
            .setLocale(AndroidVersion.resolveLocale(context, level))

    /**
     * Builds the likes sentence from at most two named likers plus a remainder taken from
     * likersCount. For example, two top likers with likersCount 5 gives "A, B & 3" followed by the
     * others, more and post text.
     */
    private fun likesText(item: Post): String {
        if (item.topLikers.isEmpty()) {
            return ""
        }
        val postText = if (StringUtils.isNotEmpty(item.text)) {
            " : \"${item.text}\"."
        } else {
            ""
        }
        return when {
            item.topLikers.size == 1 -> {
                item.topLikers[0].fullName + " " +
                        localiser.getString("my_notifications.labels.likes_one") +
                        postText
            }
            // Two names with a plain "&" only when exactly two people liked it. Two listed likers
            // with a higher likersCount fall through to the counted form.
            item.topLikers.size == 2 && item.likersCount == 2 -> {
                item.topLikers[0].fullName + " & " +
                        item.topLikers[1].fullName + " " +
                        localiser.getString("my_notifications.labels.likes_many") +
                        postText
            }
            else -> {
                val count = item.likersCount - 2
                item.topLikers[0].fullName + ", " +
                        item.topLikers[1].fullName + " & " +
                        count + " " +
                        localiser.getString("my_notifications.labels.others") + " " +
                        localiser.getString("like_likers.labels.more") +
                        postText
            }
        }
    }

    /**
     * Unlike the likes and comments sentences, this one has no count, and the post text is
     * appended even when it is empty. Three or more posters read as the first two names followed
     * by the others label.
     */
    private fun postersText(item: Post): String {
        return when {
            item.topPosters.isEmpty() -> ""
            item.topPosters.size == 1 -> {
                item.topPosters[0].fullName + " " +
                        localiser.getString("my_notifications.labels.new_post") + " " +
                        item.text + "."
            }

            else -> {
                item.topPosters[0].fullName + ", " +
                        item.topPosters[1].fullName + " & " +
                        localiser.getString("my_notifications.labels.others") + " " +
                        localiser.getString("my_notifications.labels.new_post") + " " +
                        item.text + "."
            }
        }
    }

    /**
     * Same shape as likesText, but the remainder is counted from mentionersCount. One label is
     * used for every size. For example, three top commenters with mentionersCount 4 gives "A, B &
     * 2 others" plus the commented label.
     */
    private fun commentsText(item: Post): String {
        if (item.topCommenters.isEmpty()) {
            return ""
        }
        val postText = if (StringUtils.isNotEmpty(item.text)) {
             " : \"${item.text}\"."
        } else {
            ""
        }
        return when {
            item.topCommenters.size == 1 -> {
                item.topCommenters[0].fullName + " " +
                        localiser.getString("my_notifications.labels.commented") +
                        postText
            }
            item.topCommenters.size == 2 && item.mentionersCount == 2 -> {
                item.topCommenters[0].fullName + " & " +
                        item.topCommenters[1].fullName + " " +
                        localiser.getString("my_notifications.labels.commented") +
                        postText
            }
            else -> {
                val count = item.mentionersCount - 2
                item.topCommenters[0].fullName + ", " +
                        item.topCommenters[1].fullName + " & " +
                        count + " " +
                        localiser.getString("my_notifications.labels.others") + " " +
                        localiser.getString("my_notifications.labels.commented") +
                        postText
            }
        }

    }


    /**
     * The holder gets its position and post here because its click handler reads both later.
     */
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val myNotification: Post = visibleItems[position]
        holder.itemPosition = position
        holder.notification = myNotification

        // Dim notifications that have already been opened
        val clickableNotification = linkHelper.findNotification(myNotification.kindKey)
        // Compares the stored notification with this post, so a newer notification under the same
        // kindKey is shown undimmed.
        if (clickableNotification != null && clickableNotification.myNotification == myNotification) {
                holder.dim()
        }else{
            holder.undim()
        }

        holder.time.text = prettyTime.format(myNotification.time)

        // The kind flags are checked in order and only the first true one applies. A post with
        // none of them keeps the recycled holder's previous icon, text and avatar. Each branch
        // reads element 0 of its user list for the avatar.
        if (myNotification.isKindOne) {
            holder.iconView.setImageBitmap(likeIcon)
            holder.name.text = likesText(myNotification)
            val user: User = myNotification.topLikers[0]
            styleHelper.loadAvatar(holder.avatarView, user.photoUrl, user.firstName)
            val shape = holder.badgeView.background as GradientDrawable
            // Full alpha replaces the faint accent that bindStyle gave the badge when the holder
            // was created.
            shape.setColor(ImageUtils.withAlpha(colors.accentColor,1f))


        } else if (myNotification.isKindTwo) {
            holder.iconView.setImageBitmap(commentIcon)
            val user: User = myNotification.topCommenters[0]
            styleHelper.loadAvatar(holder.avatarView, user.photoUrl, user.firstName)
            holder.name.text = commentsText(myNotification)
            val shape = holder.badgeView.background as GradientDrawable
            shape.setColor(ImageUtils.withAlpha(colors.secondaryColor,1f))
        } else if (myNotification.isKindThree) {
            holder.iconView.setImageBitmap(boltIcon)
            val user: User = myNotification.topPosters[0]
            styleHelper.loadAvatar(holder.avatarView, user.photoUrl, user.firstName)
            holder.name.text = postersText(myNotification)
            val shape = holder.badgeView.background as GradientDrawable
            shape.setColor(ImageUtils.withAlpha(colors.primaryTextColor,1f))
        }


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = inflater.inflate(R.layout.my_notificaion_card, parent, false)
        return NotificationViewHolder(view)
    }

    /**
     * Inner class so the click handler can reach the adapter's featureId, level, context,
     * linkHelper and notifyItemChanged.
     */
    inner class NotificationViewHolder(private val view: View) : BaseViewHolder(view) {
        var notification: Post? = null
        var itemPosition: Int = 0
        val name: TextView = view.findViewById(R.id.name)
        val time: TextView = view.findViewById(R.id.time)
        val avatarView: AvatarView = view.findViewById(R.id.image)
        private val separatorView: View = view.findViewById(R.id.card_separator)
        val iconView: ImageView = view.findViewById(R.id.icon)
        val badgeView: View = view.findViewById(R.id.badge)

        init {
            view.setOnClickListener {
                // Relies on onBindViewHolder having set notification before any click. Posts
                // without a link do nothing on tap and are not marked as read.
                val item = notification!!
                val parsedUrl = item.link ?: return@setOnClickListener
                // Remember the opened notification so it is shown as read
                try {
                    val args = JsonObjectBuilder()
                    args.putString("feature_id", featureId)
                    args.putString("item_id", notification!!.kindKey.toString())
                    // The post is stored as JSON parsed from its toString output. A JSONException
                    // is rethrown unchecked, so the tap fails before any navigation happens.
                    args.putObject("my_notification", JSONObject(notification!!.toString()))
                    linkHelper.save(ItemNotification(args.json), true)
                    // Rebinding this row makes onBindViewHolder find the saved notification and
                    // dim the card.
                    notifyItemChanged(itemPosition)
                } catch (e: JSONException) {
                    throw RuntimeException(e)
                }
                // Links of type P open the post modal, with the link host as feature_id and the
                // path as item_id. Type F is handed to ActivityItem. Other link types are only
                // marked as read.
                if(parsedUrl.isTypeP){
                    val intent = Intent(context, PostModalActivity::class.java)
                    // CLEAR_TOP reuses an existing post modal in the task instead of stacking
                    // another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.putString("feature_id", parsedUrl.host)
                    builder.putString("item_id", parsedUrl.path)
                    builder.apply()
                    context.startActivity(intent)
                }else if(parsedUrl.isTypeF){
                    val intent = ActivityItem.createIntent(context, parsedUrl, level, null, false)
                    context.startActivity(intent)
                }

            }
            this.bindStyle()
        }



        fun dim(){
            this.view.alpha = .8f
        }
        fun undim(){
            this.view.alpha = 1f
        }
        /**
         * Called once from init, so these colours are set per holder rather than per bind.
         */
        fun bindStyle() {

            colors.applyCardStyle(view, Arrays.asList(name, time), ArrayList())
            separatorView.setBackgroundColor(colors.primaryTextColor)
            val shape = badgeView.background as GradientDrawable
            shape.setColor(ImageUtils.withAlpha(colors.accentColor,.2f))
        }
    }

}
