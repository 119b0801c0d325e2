/*
 * Shows a list of users and lets a search narrow it by name. filter rebuilds filteredUsers from
 * users, and rows bind from filteredUsers. What a tap does depends on the constructor. With a
 * conversation, it opens the remove-or-message dialog for anyone but the signed-in user.
 * Otherwise, with startsConversation, it starts a chat through openConversation. With neither, a
 * tap does nothing.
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
import io.aida.plato.feature.ConversationRepository
import io.aida.plato.feature.UserAuthService
import io.aida.plato.models.Conversation
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

/**
 * Lists chat participants. With a conversation (its settings screen) a tap on another participant offers to
 * remove or message them; with [startsConversation] a tap opens the conversation with that user.
 */
class ParticipantsAdapter(private val context: Context, private val users: UserList, private val level: OrganisationLevel,
                          private val conversation: Conversation?, private val startsConversation: Boolean)
    : RecyclerView.Adapter<ParticipantsAdapter.ParticipantViewHolder>() {

    /**
     * The rows shown. It starts as every user, and filter replaces it.
     */
    private var filteredUsers: UserList = users.copy()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)
    private val avatarLoader = AvatarImageLoader()
    /**
     * Read once when the adapter is built; it is null when no user is signed in.
     */
    private val currentUser: User? = UserAuthService(context, level).currentUser

    override fun getItemCount(): Int {
        return filteredUsers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val view = inflater.inflate(R.layout.user_card, parent, false)
        return ParticipantViewHolder(view)
    }

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        val user = filteredUsers[position]
        holder.user = user
        holder.nameView.text = user.fullName
        avatarLoader.loadImage(holder.avatarView, user.photoUrl, user.firstName)
        // Status, designation and company are each hidden when empty, so a user without a company
        // shows no blank line.
        bindOptional(holder.statusView, user.status)
        bindOptional(holder.designationView, user.designation)
        bindOptional(holder.companyView, user.company)
        // Only the last row hides its divider: with 5 rows, position 4 has none.
        holder.separatorView.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
    }

    /**
     * Shows the text when StringUtils.hasText accepts it. Otherwise it collapses the view with
     * GONE, which also hides any value left over from a recycled row.
     */
    private fun bindOptional(view: TextView, text: String?) {
        if (StringUtils.hasText(text)) {
            view.visibility = View.VISIBLE
            view.text = text
        } else {
            view.visibility = View.GONE
        }
    }

    fun filter(s: String) {
        // A blank query restores every user; otherwise filterByName picks the matches. The query
        // is not stored, and notifyDataSetChanged rebinds all rows because positions may shift.
        filteredUsers = if (StringUtils.isBlank(s)) users.copy() else users.filterByName(s)
        notifyDataSetChanged()
    }

    private fun openConversation(user: User) {
        val intent = Intent(context, ConversationModalActivity::class.java)
        // Looks up a stored conversation with this user. When one exists, its id travels in the
        // intent as conversation_id.
        val existing = ConversationRepository(context, level).getConversations().findByUserId(user.id)
        val builder = IntentBuilder(intent)
        builder.withLevel(level)
        if (existing != null) {
            builder.putString("conversation_id", existing.id)
        }
        // to_id and name are set whether or not a conversation was found.
        builder.putString("to_id", user.id)
        builder.putString("name", user.fullName)
        builder.apply()
        context.startActivity(intent)
    }

    inner class ParticipantViewHolder(view: View) : BaseViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.name)
        val separatorView: View = view.findViewById(R.id.seperator)
        val statusView: TextView = view.findViewById(R.id.status)
        val avatarView: AvatarView = view.findViewById(R.id.image)
        val designationView: TextView = view.findViewById(R.id.designation)
        val companyView: TextView = view.findViewById(R.id.company)
        /**
         * Set on every bind, so a recycled holder acts on the user it currently shows. Taps before
         * the first bind are ignored.
         */
        var user: User? = null

        init {
            itemView.setOnClickListener {
                val selected = user ?: return@setOnClickListener
                // A conversation takes priority over startsConversation.
                if (conversation != null) {
                    // The signed-in user's own row does nothing. With no user signed in,
                    // currentUser?.id is null, so no row counts as the user's own.
                    if (selected.id != currentUser?.id) {
                        RemoveOrMessageDialog.instance.showRemoveOrMessageDialog(context, level, conversation, selected)
                    }
                } else if (startsConversation) {
                    openConversation(selected)
                }
            }
            // Runs once per holder, since the styling depends only on the theme.
            styler.applyCardStyle(itemView, listOf(statusView, designationView, companyView), listOf(nameView))
            styler.applyGradientBackground(separatorView)
        }
    }
}
