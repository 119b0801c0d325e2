/*
 * Shows user avatar thumbnails from a UserList. onCreateViewHolder inflates a thumbnail item, and
 * its holder themes its card once. onBindViewHolder stores the user on the holder and loads that
 * user's avatar. Tapping an item opens UserModalActivity with the bound user and the organisation
 * level.
 */
package io.aida.plato.activities.sponsors

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.OrganisationLevel
import io.aida.plato.util.IntentBuilder

class UserThumbnailAdapter(private val context: Context, private val users: UserList, private val level: OrganisationLevel)
    : RecyclerView.Adapter<UserThumbnailAdapter.UserViewHolder>() {

    /**
     * Binding reads this copy rather than users, so the item count and positions come from it. It
     * is never reassigned or set to null in this class, so the !! calls below hold.
     */
    private var filteredUsers: UserList? = users.copy()

    private val inflater = LayoutInflater.from(context)
    private val cardBinder  = ThemeStyler(context, level)

    private val avatarLoader = AvatarImageLoader()

    override fun getItemCount(): Int {
        return filteredUsers!!.size
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val item = filteredUsers!![position]
        // Stored here so the click listener, which is set once when the holder is created, sends
        // whichever user the recycled holder currently shows.
        holder.item = item
        avatarLoader.loadAvatar(holder.avatar, item.photoUrl, item.firstName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = inflater.inflate(R.layout.user_thumbnail_item, parent, false)
        return UserViewHolder(view)
    }

    inner class UserViewHolder(view: View) : BaseViewHolder(view) {

        var item: User? = null

        private val view: View = view

        val avatar: AvatarView = view.findViewById<View>(com.thoughtworks.live2018.R.id.image) as AvatarView
        private val profileCard: RelativeLayout = view.findViewById<View>(R.id.profile_card) as RelativeLayout

        init {
            view.setOnClickListener {
                val intent = Intent(context, UserModalActivity::class.java)

                val intentBuilder = IntentBuilder(intent)
                intentBuilder.withLevel(level)
                // The user is passed as its toString() form under the key "user", and the level is
                // added before apply() runs.
                intentBuilder.putString("user", item!!.toString())
                intentBuilder.apply()

                context.startActivity(intent)
            }

            // Runs once for each created holder rather than on each bind, because the card theme
            // does not depend on the user.
            bindCard()
        }


        fun bindCard() {
            cardBinder.applyCardBackground(profileCard)
        }
    }

}
