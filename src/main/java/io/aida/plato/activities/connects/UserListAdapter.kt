/*
 * Shows users as cards in a RecyclerView, keeping the full list in users and the shown list in
 * filteredUsers, which every count and bind reads. filter rebuilds filteredUsers from users, and
 * setUsers replaces both lists; each then redraws every row. A bound row hides its status,
 * designation and company lines when they have no text. A tap hands the user to the listener when
 * one is given. Otherwise the tap goes through AccessGuard, which opens the Profile feature for
 * the signed-in user's own card and a user modal for anyone else.
 */
package io.aida.plato.activities.connects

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
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.feature.OrganisationService
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.UserAuthService
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils

class UserListAdapter(private val context: Context, private var users: UserList, private val level: OrganisationLevel, private val listener: ResultCallback<User>?) : RecyclerView.Adapter<UserListAdapter.UserViewHolder>() {

    /**
     * Set in init before any count or bind, so the !! reads below rely on it never going back to
     * null.
     */
    private var filteredUsers: UserList? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler: ThemeStyler
    private val avatarLoader: AvatarImageLoader

    init {
        // Starts from users.copy(), so later filtering works from users rather than from the shown
        // list.
        filteredUsers = users.copy()
        styler = ThemeStyler(context, level)
        avatarLoader = AvatarImageLoader()

    }

    override fun getItemCount(): Int {
        return filteredUsers!!.count()
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // The user is kept on the holder so that the click listener, set once per holder, acts on
        // whichever row the recycled holder now shows.
        val user = filteredUsers!![position]
        holder.user = user
        holder.nameView.text = user.fullName
        avatarLoader.loadAvatar(holder.avatarView, user.photoUrl, user.firstName)

        // Each optional line is shown only when it has text and is set GONE otherwise, so a
        // recycled holder never keeps a previous user's text or visibility.
        if (StringUtils.hasText(user.status)) {
            holder.statusView.visibility = View.VISIBLE
            holder.statusView.text = user.status
        } else {
            holder.statusView.visibility = View.GONE
        }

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

        // itemCount reads filteredUsers, so the last visible row loses its separator: with 3 rows,
        // position 2 hides it and positions 0 and 1 show it.
        if (position == itemCount - 1) {
            holder.separatorView.visibility = View.GONE
        } else {
            holder.separatorView.visibility = View.VISIBLE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = inflater.inflate(R.layout.user_card, parent, false)
        return UserViewHolder(view)
    }

    fun setUsers(updatedUsers: UserList) {
        this.users = updatedUsers
        // Both fields point at the same list, so every user shows until filter is next called.
        filteredUsers = updatedUsers
        notifyDataSetChanged()
    }

    /**
     * A blank query restores the whole list; any other query runs filterByName on users, so
     * narrowing "an" to "ann" searches all users again, not the earlier result.
     */
    fun filter(s: String) {
        if (StringUtils.isBlank(s)) {
            filteredUsers = this.users.copy()
        } else {
            filteredUsers = this.users.filterByName(s)
        }
        notifyDataSetChanged()
    }

    /**
     * Looks up its views once and styles them when created; user is filled in later by
     * onBindViewHolder.
     */
    inner class UserViewHolder internal constructor(view: View) : BaseViewHolder(view) {
        val nameView = view.findViewById<TextView>(R.id.name)
        val separatorView = view.findViewById<View>(R.id.seperator)
        val statusView = view.findViewById<TextView>(R.id.status)
        val avatarView: AvatarView = view.findViewById(R.id.image)
        val designationView = view.findViewById<TextView>(R.id.designation)
        val companyView = view.findViewById<TextView>(R.id.company)
        var user: User? = null
        init {
            // user!! assumes the holder was bound before it can be tapped.
            itemView.setOnClickListener {
                if (listener != null) {
                    listener.onResult(user!!)
                } else {
                    // Of the two Refreshables given to AccessGuard, the first compares the
                    // signed-in user with this card, and the second only opens the user modal.
                    AccessGuard.runIfAllowedOrElse(context, level,
                            object : Refreshable {
                                override fun refresh() {
                                    val currentUser = UserAuthService(context, level).currentUser
                                    // currentUser!! assumes someone is signed in; for their own
                                    // card the Profile feature opens by id in
                                    // FeatureModalActivity, and if the organisation has no such
                                    // feature the tap does nothing.
                                    if (currentUser!!.id == user!!.id) {
                                        val organisation = OrganisationService(context, level)
                                        val editProfileFeature = organisation.getOrganisation().getFeatureByType("Profile")
                                        if (editProfileFeature != null) {
                                            val intent = Intent(this@UserListAdapter.context, FeatureModalActivity::class.java)
                                            val intentBuilder = IntentBuilder(intent)
                                            intentBuilder.withLevel(level)
                                            intentBuilder.putString("feature_id", editProfileFeature.id)
                                            intentBuilder.apply()
                                            this@UserListAdapter.context.startActivity(intent)
                                        }
                                    } else {
                                        openUserModal()
                                    }


                                }
                            },
                            object : Refreshable {
                                override fun refresh() {
                                    openUserModal()
                                }
                            })
                }

            }
            setupViews()
        }

        private fun openUserModal() {
            val userModalIntent = Intent(context,
                    UserModalActivity::class.java)
            val intentBuilder = IntentBuilder(userModalIntent)
            intentBuilder.withLevel(level)
            // The user goes to UserModalActivity as its string form under "user", together with
            // the level.
            intentBuilder.putString("user", user!!.toString())

            intentBuilder.apply()
            context.startActivity(userModalIntent)
        }

        /**
         * Runs once from init; status, designation and company go in the first list, the name goes
         * in the second, and the separator gets the gradient.
         */
        override fun setupViews() {

            val whiteTextViews = listOf(statusView, designationView, companyView)
            val grayTextViews = listOf(nameView)
            styler.applyCardStyle(itemView, whiteTextViews, grayTextViews)
            styler.applyGradientBackground(separatorView)

        }
    }
}
