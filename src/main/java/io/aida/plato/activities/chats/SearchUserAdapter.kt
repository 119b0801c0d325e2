/*
 * Lists the users who can still be picked for a group chat. applyFilter builds shownUsers from
 * users, narrowed by the stored query and minus everyone whose id is in selected. filter,
 * removeUser and a tap all end by calling it. A tap posts UserAddedEvent and leaves selected
 * untouched here, while removeUser edits selected directly.
 */
package io.aida.plato.activities.chats

import agency.tango.android.avatarview.views.AvatarView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.OrganisationLevel
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.util.StringUtils

/**
 * The users that can still be added to a group chat: every user that is not in [selected] and matches the
 * search text. A tap posts [UserAddedEvent]; the screen adds the user to [selected] and the user leaves this list.
 */
class SearchUserAdapter(private val context: FragmentActivity, private val users: UserList, private val selected: UserList,
                        private val level: OrganisationLevel) : RecyclerView.Adapter<SearchUserAdapter.UserViewHolder>() {

    /**
     * Kept so that removeUser and taps reapply the same search.
     */
    private var query = ""
    /**
     * The init block fills this through applyFilter, so the first layout already leaves out
     * selected users.
     */
    private var shownUsers = UserList()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)
    private val avatarLoader = AvatarImageLoader()

    init {
        applyFilter()
    }

    /**
     * Compares by id, so a different User object for the same person still counts as selected.
     */
    private fun isSelected(user: User): Boolean {
        return selected.any { it.id == user.id }
    }

    private fun applyFilter() {
        // A blank query starts from every user; otherwise it starts from the name matches. Each
        // match already in selected is then dropped: for users A, B and C with B selected, the
        // list shows A and C.
        val matching = if (StringUtils.isBlank(query)) users.copy() else users.filterByName(query)
        val result = UserList()
        for (user in matching) {
            if (!isSelected(user)) {
                result.add(user)
            }
        }
        shownUsers = result
        notifyDataSetChanged()
    }

    fun filter(s: String) {
        query = s
        applyFilter()
    }

    /** The user was taken out of the selection: offer them again. */
    fun removeUser(user: User) {
        // selected is the list passed to the constructor, so this removal is seen by whoever else
        // holds it. Every entry with this id is removed.
        selected.removeAll { it.id == user.id }
        applyFilter()
    }

    override fun getItemCount(): Int {
        return shownUsers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(inflater.inflate(R.layout.user_card, parent, false))
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = shownUsers[position]
        holder.user = user
        holder.nameView.text = user.fullName
        avatarLoader.loadImage(holder.avatarView, user.photoUrl, user.firstName)
        if (StringUtils.hasText(user.designation)) {
            holder.designationView.visibility = View.VISIBLE
            holder.designationView.text = user.designation
        } else {
            holder.designationView.visibility = View.GONE
        }
        if (StringUtils.hasText(user.company)) {
            holder.companyView.visibility = View.VISIBLE
            holder.companyView.text = user.company
        } else {
            holder.companyView.visibility = View.GONE
        }
        // This list never shows a status line, so a recycled row cannot keep one.
        holder.statusView.visibility = View.GONE
        holder.separatorView.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
    }

    inner class UserViewHolder(view: View) : BaseViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.name)
        val separatorView: View = view.findViewById(R.id.seperator)
        val statusView: TextView = view.findViewById(R.id.status)
        val avatarView: AvatarView = view.findViewById(R.id.image)
        val designationView: TextView = view.findViewById(R.id.designation)
        val companyView: TextView = view.findViewById(R.id.company)
        var user: User? = null

        init {
            itemView.setOnClickListener {
                val tapped = user
                // The isSelected check stops a second event for a user who is already in selected.
                if (tapped != null && !isSelected(tapped)) {
                    EventBus.getDefault().post(UserAddedEvent(tapped))
                    // Rebuilds the list. The tapped user disappears only if selected already holds
                    // them when this runs.
                    applyFilter()
                }
            }
            styler.applyCardStyle(itemView, listOf(statusView, designationView, companyView), listOf(nameView))
            styler.applyGradientBackground(separatorView)
        }
    }
}
