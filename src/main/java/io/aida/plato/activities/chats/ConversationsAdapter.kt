/*
 * Shows the conversation list and keeps a searchable view of it. conversations holds every
 * conversation in display order. filter rebuilds filteredConversations from it for the current
 * query, and update moves a changed conversation to the front and then reapplies that query. Rows
 * bind from filteredConversations, and a tap opens ConversationModalActivity with the id and title
 * of the tapped conversation.
 */
package io.aida.plato.activities.chats

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.feature.UserAuthService
import io.aida.plato.models.Conversation
import io.aida.plato.models.FeedItemList
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

/** The user's conversations: title, the other user's avatar (or the group icon) and the unread count. */
class ConversationsAdapter(private val context: Context, private val conversations: FeedItemList, private val level: OrganisationLevel)
    : RecyclerView.Adapter<ConversationsAdapter.ConversationViewHolder>() {

    /**
     * The last text passed to filter, kept so update can reapply the same search after reordering.
     * It starts empty, which shows every conversation.
     */
    private var query = ""
    /**
     * The rows actually shown. Only filter reassigns it after construction, so a change to
     * conversations becomes visible once filter runs.
     */
    private var filteredConversations: FeedItemList = conversations.copy()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)
    private val avatarLoader = AvatarImageLoader()
    /**
     * Falls back to an empty id when no user is signed in. It is read once, here, and passed to
     * every title and other-user lookup.
     */
    private val currentUserId: String = UserAuthService(context, level).currentUser?.id ?: ""

    override fun getItemCount(): Int {
        return filteredConversations.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder {
        return ConversationViewHolder(inflater.inflate(R.layout.conversation_card, parent, false))
    }

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        val conversation = filteredConversations[position]
        holder.conversation = conversation
        holder.titleView.text = conversation.getDisplayTitle(currentUserId)
        // Group chats get the group icon tinted with the theme accent. One-to-one chats load the
        // other participant's photo, passing the first name along to the loader.
        if (conversation.isGroup) {
            holder.avatarView.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.groups_selected, styler.accentColor))
        } else {
            val other = conversation.getOtherUser(currentUserId)
            avatarLoader.loadImage(holder.avatarView, other.photoUrl, other.firstName)
        }
        // A count of 3 shows the badge with "3". A count of zero or less removes the badge with
        // GONE, so it takes no room in the row.
        if (conversation.unreadCount > 0) {
            holder.unreadView.visibility = View.VISIBLE
            holder.unreadView.text = conversation.unreadCount.toString()
        } else {
            holder.unreadView.visibility = View.GONE
        }
        // Only the last row hides its divider: with 4 rows, position 3 has none. filter rebinds
        // every row, so the divider also follows changes in list length.
        holder.separatorView.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
    }

    /** Puts the changed conversation (e.g. a new unread message) at the top. */
    fun update(conversation: Conversation) {
        // Any older entry with the same id is removed first, so the conversation appears once and
        // then goes to index 0.
        val existing = conversations.findById(conversation.id)
        if (existing != null) {
            conversations.remove(existing)
        }
        conversations.add(0, conversation)
        // Reapplies the current search, so the moved conversation shows at the top only if it
        // matches the query.
        filter(query)
    }

    fun filter(s: String) {
        query = s
        // A blank query shows all conversations; otherwise filterBy picks the matches.
        // notifyDataSetChanged redraws every row, since positions can shift anywhere.
        filteredConversations = if (StringUtils.isBlank(s)) conversations.copy() else conversations.filterBy(s)
        notifyDataSetChanged()
    }

    inner class ConversationViewHolder(view: View) : BaseViewHolder(view) {
        val avatarView: AvatarView = view.findViewById(R.id.image)
        val titleView: TextView = view.findViewById(R.id.name)
        val unreadView: TextView = view.findViewById(R.id.badge)
        val separatorView: View = view.findViewById(R.id.seperator)
        /**
         * Set on every bind and read by the tap listener, so a recycled holder opens the
         * conversation it currently shows. It stays null until the first bind.
         */
        var conversation: Conversation? = null

        init {
            itemView.setOnClickListener {
                // Taps on a holder that was never bound are ignored.
                val selected = conversation ?: return@setOnClickListener
                val intent = Intent(context, ConversationModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putString("conversation_id", selected.id)
                // to_id is added only for one-to-one chats, taken from the other participant.
                // Group chats go by conversation_id alone.
                if (!selected.isGroup) {
                    builder.putString("to_id", selected.getOtherUser(currentUserId).id)
                }
                builder.putString("name", selected.getDisplayTitle(currentUserId))
                builder.apply()
                context.startActivity(intent)
            }
            // The styling depends only on the theme, not on the item, so it runs once per holder
            // instead of on every bind.
            styler.applyCardStyle(itemView, listOf(titleView), listOf())
            unreadView.setTextColor(styler.whiteColor)
            unreadView.setBackgroundColor(styler.accentColor)
            styler.applyGradientBackground(separatorView)
        }
    }
}
