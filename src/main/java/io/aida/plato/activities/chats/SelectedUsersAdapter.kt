/*
 * Shows one avatar thumbnail for each user in users, in list order. It never filters or edits the
 * list and calls no notify method, so whoever changes users must tell the adapter. A tap goes to
 * listener when one is given; otherwise it posts UserRemovedEvent and leaves the removal to
 * whoever receives it.
 */
package io.aida.plato.activities.chats

import agency.tango.android.avatarview.views.AvatarView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.OrganisationLevel
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.User
import io.aida.plato.models.UserList

/**
 * The avatars of the users picked for a group chat. A tap hands the user to [listener], or else takes the user
 * out of the selection by posting [UserRemovedEvent].
 */
class SelectedUsersAdapter(private val context: FragmentActivity, private val users: UserList, private val level: OrganisationLevel,
                           private val listener: ResultCallback<User>?) : RecyclerView.Adapter<SelectedUsersAdapter.UserViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)
    private val avatarLoader = AvatarImageLoader()

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(inflater.inflate(R.layout.user_thumbnail_item, parent, false))
    }

    /**
     * Only the avatar is bound; the first name goes to the loader together with the photo URL.
     */
    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = users[position]
        holder.user = user
        avatarLoader.loadImage(holder.avatar, user.photoUrl, user.firstName)
    }

    inner class UserViewHolder(view: View) : BaseViewHolder(view) {
        val avatar: AvatarView = view.findViewById(R.id.image)
        private val profileCard: RelativeLayout = view.findViewById(R.id.profile_card)
        var user: User? = null

        init {
            // Taps before the first bind carry no user and are ignored.
            view.setOnClickListener {
                val tapped = user ?: return@setOnClickListener
                // With a listener, no UserRemovedEvent is posted, so the user stays in the
                // selection.
                if (listener != null) {
                    listener.onResult(tapped)
                } else {
                    EventBus.getDefault().post(UserRemovedEvent(tapped))
                }
            }
            // The card background depends only on the theme, so it is applied once per holder.
            styler.applyCardBackground(profileCard)
        }
    }
}
