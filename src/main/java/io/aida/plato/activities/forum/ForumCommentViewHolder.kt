/*
 * Renders one forum post or comment card in a list and wires up its voting, comment opening and
 * edit/delete actions. bindItem stores the post and fills the text, image, counts and vote icons;
 * the click handlers set up in init read that stored post later. Votes are sent through
 * PostVoteRepository and DownvoteLoader, which also keep a local record per post; the filled or
 * outline icon follows that record. Each finished vote change is posted on the EventBus as a
 * PostEvent so other screens can refresh, and a long press opens a bottom-sheet menu to edit or
 * delete the post.
 */
package io.aida.plato.activities.forum

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.posts.EditPostModalActivity
import io.aida.plato.activities.posts.PostActionEvent
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.feature.DownvoteLoader
import io.aida.plato.feature.PostRepository
import io.aida.plato.feature.PostVoteRepository
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.UserAuthService
import io.aida.plato.models.ItemRecord
import io.aida.plato.models.ItemReference
import io.aida.plato.models.Post
import io.aida.plato.models.Post2
import io.aida.plato.models.User
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonObjectBuilder
import app.ui.ids.ViewIds
import org.greenrobot.eventbus.EventBus
import org.ocpsoft.prettytime.PrettyTime

/**
 * When clickable is false the whole card gets no click or long-click listener, so only the image
 * and comment icon open the comments and the edit/delete menu cannot be reached; bottomSheet may
 * be null, which also disables that menu.
 */
internal class ForumCommentViewHolder(view: View, level: OrganisationLevel, context: Context, themer: ThemeStyler, clickable: Boolean, bottomSheet: BottomSheetLayout?) : BaseViewHolder(view), View.OnClickListener, View.OnLongClickListener {
    /**
     * Set by bindItem; the vote and comment listeners from init read it, so none of them may fire
     * before the first bind, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var item: Post
    private val context: Context
    private val themer: ThemeStyler
    private val prettyTime: PrettyTime
    /**
     * The five icons are loaded once per holder and swapped in by the show* methods, so rebinding
     * never reloads bitmaps.
     */
    private val commentIcon: Bitmap
    private val upvoteFilledIcon: Bitmap
    private val upvoteIcon: Bitmap
    private val downvoteFilledIcon: Bitmap
    private val downvoteIcon: Bitmap
    private val rootView: View
    private val scope: OrganisationLevel
    private val bottomSheet: BottomSheetLayout?
    private val translator: LocalizedStrings

    /**
     * Loads the icons, sets up relative-time formatting and registers every listener once;
     * applyTheme runs last, after all views have their icons.
     */
    init {
        scope = level
        scope.createHandler(context).start()
        rootView = view
        this.context = context
        this.themer = themer
        // Each icon is built from its drawable together with the theme's accent color; only the
        // dot uses the primary text color.
        commentIcon = ImageUtils.loadBitmap(context, R.drawable.comments, themer.accentColor)
        itemView.findViewById<AspectImageView>(ViewIds.comment).setImageBitmap(commentIcon)
        upvoteIcon = ImageUtils.loadBitmap(context, R.drawable.upvote, themer.accentColor)
        downvoteIcon = ImageUtils.loadBitmap(context, R.drawable.downvote, themer.accentColor)
        upvoteFilledIcon = ImageUtils.loadBitmap(context, R.drawable.upvote_filled, themer.accentColor)
        downvoteFilledIcon = ImageUtils.loadBitmap(context, R.drawable.downvote_filled, themer.accentColor)
        val dotIcon = ImageUtils.loadBitmap(context, R.drawable.circle_selected, themer.primaryTextColor)
        itemView.findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteIcon)
        itemView.findViewById<AspectImageView>(ViewIds.downvote).setImageBitmap(downvoteIcon)
        itemView.findViewById<ImageView>(ViewIds.dot).setImageBitmap(dotIcon)
        // PrettyTime turns a timestamp into relative text in the locale resolved for this level,
        // used for the created_time label.
        val prettyTime = PrettyTime()
        prettyTime.setLocale(AppConfig.AndroidVersion.resolveLocale(context, level))
        this.prettyTime = prettyTime
        this.bottomSheet = bottomSheet
        translator = LocalizedStrings(context, level)
        if (clickable) {
            rootView.setOnClickListener(this)
            rootView.setOnLongClickListener(this)
        } else {
            itemView.findViewById<AspectImageView>(ViewIds.content_image).setOnClickListener { openComments() }
        }
        itemView.findViewById<AspectImageView>(ViewIds.comment).setOnClickListener { openComments() }
        // A tap on upvote toggles the vote: with no stored upvote it sends one, otherwise it
        // removes it. The work runs inside AccessGuard.runIfAllowed, so nothing happens unless the
        // guard calls refresh.
        itemView.findViewById<AspectImageView>(ViewIds.upvote).setOnClickListener {
            AccessGuard.runIfAllowed(context, level, object : Refreshable {
                override fun refresh() {
                    // The record holds user_id and item_id. It is saved only after the server
                    // confirms an upvote and is used to delete the stored vote when the upvote is
                    // withdrawn.
                    val jsonObjectBuilder = JsonObjectBuilder()
                    val attendeeIdentity = PreferenceStore.AccessChecks.getAttendeeIdentity(context, level)
                    jsonObjectBuilder.putString("user_id", attendeeIdentity)
                    jsonObjectBuilder.putString("item_id", item.getIdentity())
                    val upVoteRecordJson = jsonObjectBuilder.json
                    val upVoteJsonModel = ItemRecord(upVoteRecordJson)
                    val upVoteRepository = createVoteRepository(context, level)
                    val downVoteLoader = createDownvoteLoader(context, level)

                    // The local store decides the direction: findVote by post identity returning
                    // null means this user has not upvoted yet.
                    val upVoteItem = upVoteRepository.findVote(item.getIdentity())
                    if (upVoteItem == null) {
                        // The icon is filled and dimmed to 0.5 alpha before the request returns,
                        // so the tap shows at once and the dimming marks the request as pending.
                        showUpvoted()
                        itemView.findViewById<AspectImageView>(ViewIds.upvote).setAlpha(0.5f)
                        upVoteRepository.requestLike(item, object : ResultCallback<String> {
                            // On failure the alpha is restored and the icon goes back to outline,
                            // undoing the early change.
                            override fun onError(errors: List<String>?) {
                                itemView.findViewById<AspectImageView>(ViewIds.upvote).setAlpha(1.0f)
                                ToastUtil.showToast(context, "Up Vote failed")
                                showUpvoteDefault()
                            }

                            // An upvote replaces any downvote. The local downvote record is
                            // deleted and its icon reset, so at most one of the two stays filled.
                            override fun onSuccess(postIdentity: String) {
                                itemView.findViewById<AspectImageView>(ViewIds.upvote).setAlpha(1.0f)
                                upVoteRepository.saveVote(upVoteJsonModel, true)
                                val downVoteItem = downVoteLoader.findVote(item.getIdentity())
                                downVoteItem?.let { downVoteLoader.deleteVote(it) }
                                showDownvoteDefault()
                                showUpvoted()
                                EventBus.getDefault().post(PostEvent(postIdentity, item.getType()))
                            }
                        })
                    } else {
                        // Only the alpha changes here; the icon stays filled until success, so a
                        // failed removal needs nothing but the alpha reset and the toast.
                        itemView.findViewById<AspectImageView>(ViewIds.upvote).setAlpha(0.5f)
                        upVoteRepository.removeUpVote(item, object : ResultCallback<String> {
                            override fun onError(errors: List<String>?) {
                                itemView.findViewById<AspectImageView>(ViewIds.upvote).setAlpha(1.0f)
                                ToastUtil.showToast(context, "Post Removing Up Vote failed")
                            }

                            // On success the local record is deleted and the icon returns to
                            // outline; the PostEvent carries the identity the server returned and
                            // the item's type.
                            override fun onSuccess(postIdentity: String) {
                                itemView.findViewById<AspectImageView>(ViewIds.upvote).setAlpha(1.0f)
                                upVoteRepository.deleteVote(upVoteJsonModel)
                                showUpvoteDefault()
                                EventBus.getDefault().post(PostEvent(postIdentity, item.getType()))
                            }
                        })
                    }
                }
            })
        }
        // Mirrors the upvote handler with DownvoteLoader and an ItemReference record. A successful
        // downvote clears any stored upvote, and removing a downvote leaves the upvote untouched.
        itemView.findViewById<AspectImageView>(ViewIds.downvote).setOnClickListener {
            AccessGuard.runIfAllowed(context, level, object : Refreshable {
                override fun refresh() {
                    val jsonObjectBuilder = JsonObjectBuilder()
                    val attendeeIdentity = PreferenceStore.AccessChecks.getAttendeeIdentity(context, level)
                    jsonObjectBuilder.putString("user_id", attendeeIdentity)
                    jsonObjectBuilder.putString("item_id", item.getIdentity())
                    val downVoteRecordJson = jsonObjectBuilder.json
                    val downVoteItemReference: ItemReference = ItemReference(downVoteRecordJson)
                    val downVoteLoader = createDownvoteLoader(context, level)
                    val upVoteRepository = createVoteRepository(context, level)

                    val downVoteItem = downVoteLoader.findVote(item.getIdentity())
                    if (downVoteItem == null) {
                        // Same early icon change as upvote: filled and dimmed first, reverted in
                        // onError.
                        showDownvoted()
                        itemView.findViewById<AspectImageView>(ViewIds.downvote).setAlpha(0.5f)
                        downVoteLoader.requestDownvote(item, object : ResultCallback<String> {
                            override fun onError(errors: List<String>?) {
                                itemView.findViewById<AspectImageView>(ViewIds.downvote).setAlpha(1.0f)
                                ToastUtil.showToast(context, "Down Vote failed")
                                showDownvoteDefault()
                            }

                            // Saves the downvote, deletes a stored upvote if there is one and
                            // resets the upvote icon, then fills the downvote icon.
                            override fun onSuccess(postIdentity: String) {
                                itemView.findViewById<AspectImageView>(ViewIds.downvote).setAlpha(1.0f)
                                downVoteLoader.saveVote(downVoteItemReference, true)
                                val upVoteItem = upVoteRepository.findVote(item.getIdentity())
                                upVoteItem?.let { upVoteRepository.deleteVote(it) }
                                showUpvoteDefault()
                                showDownvoted()
                                EventBus.getDefault().post(PostEvent(postIdentity, item.getType()))
                            }
                        })
                    } else {
                        itemView.findViewById<AspectImageView>(ViewIds.downvote).setAlpha(0.5f)
                        // Failure only restores alpha and toasts, because the filled icon was
                        // never changed before the request.
                        downVoteLoader.removeDownVote(item, object : ResultCallback<String> {
                            override fun onError(errors: List<String>?) {
                                itemView.findViewById<AspectImageView>(ViewIds.downvote).setAlpha(1.0f)
                                ToastUtil.showToast(context, "Post Removing Down Vote failed")
                            }

                            override fun onSuccess(postIdentity: String) {
                                itemView.findViewById<AspectImageView>(ViewIds.downvote).setAlpha(1.0f)
                                downVoteLoader.deleteVote(downVoteItemReference)
                                showDownvoteDefault()
                                EventBus.getDefault().post(PostEvent(postIdentity, item.getType()))
                            }
                        })
                    }
                }
            })
        }
        applyTheme()
    }

    /**
     * Reads this.item for the feature id, so it needs a bound item. This is why bindItem assigns
     * item before bindContent, which calls this function.
     */
    private fun createVoteRepository(context: Context, scope: OrganisationLevel): PostVoteRepository {
        return PostVoteRepository(context, scope, this.item.getFeatureId())
    }

    /**
     * Same as createVoteRepository, for downvotes; it is also scoped to the bound item's feature
     * id.
     */
    private fun createDownvoteLoader(context: Context, scope: OrganisationLevel): DownvoteLoader {
        return DownvoteLoader(context, scope, this.item.getFeatureId())
    }

    /**
     * Builds a new UserAuthService on each call. onLongClick calls it twice with !!, so a missing
     * current user throws a NullPointerException there.
     */
    private fun loadUser(): User? {
        return UserAuthService(context, scope).getCurrentUser()
    }

    /**
     * Leaves bottom_separator as it is; showTextOnly hides the separator itself.
     */
    private fun hideBottomBar() {
        itemView.findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.GONE
        itemView.findViewById<AspectImageView>(ViewIds.comment).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.comments_count).visibility = View.GONE
    }

    /**
     * Opens the comments screen with the post's identity, type, its toString form, its feature id
     * and votable set to true; the level is added through withLevel.
     */
    private fun openComments() {
        val intent = Intent(context, ForumCommentsModalActivity::class.java)
        val intentBuilder = IntentBuilder(intent)
        intentBuilder.withLevel(scope)
        intentBuilder.putString("identity", item.getIdentity())
        intentBuilder.putString("type", item.getType())
        intentBuilder.putString("post", item.toString())
        intentBuilder.putBoolean("votable", true)
        intentBuilder.putString("feature_id", item.getFeatureId())
        intentBuilder.apply()
        context.startActivity(intent)
    }

    /**
     * bindContent calls this on every bind, so it undoes any earlier hideBottomBar or showTextOnly
     * on a recycled holder.
     */
    private fun showBottomBar() {
        itemView.findViewById<View>(ViewIds.bottom_separator).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.VISIBLE
        itemView.findViewById<AspectImageView>(ViewIds.comment).visibility = View.VISIBLE
        itemView.findViewById<TextView>(ViewIds.comments_count).visibility = View.VISIBLE
    }

    fun showUpvoted() {
        itemView.findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteFilledIcon)
    }

    /**
     * Used only when the holder was built with clickable true; a tap anywhere on the card opens
     * the comments.
     */
    override fun onClick(view: View) {
        openComments()
    }

    /**
     * The menu opens only when a bottom sheet exists, the item's type equals Post.getPostType()
     * and the user is the author or an admin, all checked inside AccessGuard.runIfAllowedOnly.
     */
    override fun onLongClick(v: View): Boolean {
        AccessGuard.runIfAllowedOnly(context, scope, object :
            Refreshable {
            override fun refresh() {
                if (bottomSheet != null && item.getType() == Post.getPostType()) {
                    val user = item.getUser()
                    // only the author or an admin may edit or delete the post
                    if (user.getId() != loadUser()!!.getId() && !loadUser()!!.isAdmin()) {
                        return
                    }
                    // The listener first dismisses the sheet if it is showing, then handles the
                    // chosen item; it returns true for every item.
                    val sheetView = MenuSheetView(context, MenuSheetView.MenuType.LIST, "", MenuSheetView.OnMenuItemClickListener { menuItem ->
                        if (bottomSheet.isSheetShowing()) {
                            bottomSheet.dismissSheet()
                        }
                        if (menuItem.getItemId() == R.id.edit_post) {
                            val editIntent = Intent(context, EditPostModalActivity::class.java)
                            val intentBuilder = IntentBuilder(editIntent)
                            intentBuilder.withLevel(scope)
                            intentBuilder.putString("post", item.toString())
                            intentBuilder.putString("feature_id", item.getFeatureId())
                            intentBuilder.apply()
                            context.startActivity(editIntent)
                        } else if (menuItem.getItemId() == R.id.delete_post) {
                            // Deleting asks for confirmation first; the message and the yes/no
                            // labels come from the localized strings.
                            val deleteDialogBuilder = AlertDialog.Builder(context)
                            deleteDialogBuilder.setMessage(translator.getString("timeline.message.confirm_delete"))
                            deleteDialogBuilder.setPositiveButton(translator.getString("timeline.labels.yes"),
                                    DialogInterface.OnClickListener { dialog, which ->
                                        val postRepository = PostRepository(context, item.getFeatureId(), scope)
                                        // After a successful call the screen is told through a
                                        // PostActionEvent with the serialized item and the post
                                        // type, then a long toast is shown; a failure shows a
                                        // short toast.
                                        postRepository.fetchPost(item as Post2,
                                                object : ResultCallback<Post2> {
                                                    override fun onError(errors: List<String>?) {
                                                        ToastUtil.showToast(context, "Deleting Post Failed")
                                                    }

                                                    override fun onSuccess(data: Post2) {
                                                        EventBus.getDefault().post(PostActionEvent(item.toString(), Post.getPostType()))
                                                        ToastUtil.showLongToast(context, "Post Deleted")
                                                    }
                                                })
                                    })
                            // "No" just dismisses the dialog, so nothing is sent.
                            deleteDialogBuilder.setNegativeButton(translator.getString("timeline.labels.no"),
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                            val deleteDialog = deleteDialogBuilder.create()
                            deleteDialog.show()
                        }
                        true
                    })
                    // The menu resource must contain edit_post and delete_post; findItem returns
                    // null for a missing id and the setTitle calls below would then throw.
                    sheetView.inflateMenu(R.menu.post_options)
                    val menu = sheetView.getMenu()
                    val editMenuItem = menu.findItem(R.id.edit_post)
                    val deleteMenuItem = menu.findItem(R.id.delete_post)
                    // The edit title is fixed text, while the delete title is looked up through
                    // the translator.
                    editMenuItem.setTitle("Edit")
                    deleteMenuItem.setTitle(translator.getString("timeline.labels.delete"))
                    bottomSheet.showWithSheetView(sheetView)
                }
            }
        })
        // Returning true consumes the long press even when no menu is shown, so Android does not
        // also deliver a click.
        return true
    }

    /**
     * The three show* methods here and showUpvoted only swap bitmaps; alpha is handled by the
     * callers.
     */
    fun showUpvoteDefault() {
        itemView.findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteIcon)
    }

    fun showDownvoted() {
        itemView.findViewById<AspectImageView>(ViewIds.downvote).setImageBitmap(downvoteFilledIcon)
    }

    fun showDownvoteDefault() {
        itemView.findViewById<AspectImageView>(ViewIds.downvote).setImageBitmap(downvoteIcon)
    }

    /**
     * Styles the card through the theme styler, with four text views as primary text and an empty
     * secondary list; the separator takes the primary text color.
     */
    override fun applyTheme() {
        itemView.findViewById<View>(ViewIds.bottom_separator).setBackgroundColor(themer.primaryTextColor)
        val card = itemView.findViewById<LinearLayout>(ViewIds.card)

        val primaryText: List<TextView> = listOf(
                itemView.findViewById<TextView>(ViewIds.source_name),
                itemView.findViewById<TextView>(ViewIds.created_time),
                itemView.findViewById(ViewIds.top_description),
                itemView.findViewById(ViewIds.comments_count)
                )
        val secondaryText: List<TextView> = ArrayList()
        themer.applyCardStyle(card, primaryText, secondaryText)
    }

    /**
     * Hides the image, separator and bottom bar. bindItem shows the bar again through bindContent,
     * so call this after bindItem, or the bar reappears.
     */
    fun showTextOnly() {
        itemView.findViewById<LinearLayout>(ViewIds.card).visibility = View.VISIBLE
        itemView.findViewById<AspectImageView>(ViewIds.content_image).visibility = View.GONE
        itemView.findViewById<View>(ViewIds.bottom_separator).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.top_description).visibility = View.VISIBLE
        hideBottomBar()
    }

    /**
     * Zero gives an empty string so no count is shown, for example 0 to "" and 12 to "12".
     */
    private fun formatCount(count: Int?): String {
        return if (count == 0) {
            ""
        } else {
            count.toString()
        }
    }

    /**
     * position is not read. Title and top description are hidden when empty so they take no space
     * on recycled rows.
     */
    fun bindItem(position: Int, timelineItem: Post) {
        // A creation time five minutes old shows as something like "5 minutes ago" in the resolved
        // locale.
        itemView.findViewById<TextView>(ViewIds.created_time).text = prettyTime.format(timelineItem.getCreatedAt())
        if (StringUtils.isNotEmpty(timelineItem.getTopDescription())) {
            itemView.findViewById<TextView>(ViewIds.top_description).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.top_description).text = timelineItem.getTopDescription()
        } else {
            itemView.findViewById<TextView>(ViewIds.top_description).visibility = View.GONE
        }
        if (StringUtils.isNotEmpty(timelineItem.getTitle())) {
            itemView.findViewById<TextView>(ViewIds.title_text).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.title_text).text = timelineItem.getTitle()
        } else {
            itemView.findViewById<TextView>(ViewIds.title_text).visibility = View.GONE
        }
        itemView.findViewById<TextView>(ViewIds.source_name).text = timelineItem.sourceName

        //must always be before binding of content
        this.item = timelineItem
        // Text fields are set first, then the content, counts and vote icons, which depend on
        // this.item.
        bindContent(timelineItem)
    }

    /**
     * The placeholder shows until the image arrives; Picasso replaces any earlier request on the
     * same view.
     */
    private fun loadImage(imageUrl: String) {
        Picasso.get().load(imageUrl).placeholder(R.drawable.image_loading_placeholder).into(itemView.findViewById<AspectImageView>(ViewIds.content_image))
    }

    /**
     * Runs on every bind, so each branch sets both visibility and content and leaves no state from
     * the item previously shown in this holder.
     */
    private fun bindContent(post: Post) {
        showBottomBar()

        //image
        if (StringUtils.isNotEmpty(post.getImageUrl())) {
            // The !! holds because the URL was just checked as not empty.
            itemView.findViewById<AspectImageView>(ViewIds.content_image).visibility = View.VISIBLE
            loadImage(post.getImageUrl()!!)
        } else {
            // On a recycled row a request for the previous item's image may still be pending;
            // cancelling it and clearing the drawable stops that image from landing on a post with
            // no image.
            Picasso.get().cancelRequest(itemView.findViewById<AspectImageView>(ViewIds.content_image))
            itemView.findViewById<AspectImageView>(ViewIds.content_image).setImageDrawable(null)
            itemView.findViewById<AspectImageView>(ViewIds.content_image).visibility = View.GONE
        }

        //comments
        val commentsCount = formatCount(post.getCommentsCount())
        // With 4 comments the text is "4" and the accessibility label "4 Comments"; with 0 both
        // are empty.
        itemView.findViewById<TextView>(ViewIds.comments_count).text = commentsCount
        if (StringUtils.isNotEmpty(commentsCount)) {
            itemView.findViewById<TextView>(ViewIds.comments_count).contentDescription = "$commentsCount Comments"
        } else {
            itemView.findViewById<TextView>(ViewIds.comments_count).contentDescription = ""
        }

        //upvotes
        val upvotesCount = post.getUpvotes()
        // The upvote count is always shown as a number, including "0", with a label such as "7 Up
        // Votes".
        val upvotes = upvotesCount.toString()
        itemView.findViewById<TextView>(ViewIds.upvote_count).text = upvotes
        if (StringUtils.isNotEmpty(upvotes)) {
            itemView.findViewById<TextView>(ViewIds.upvote_count).contentDescription = "$upvotes Up Votes"
        } else {
            itemView.findViewById<TextView>(ViewIds.upvote_count).contentDescription = ""
        }

        //show the stored vote state if allowed
        AccessGuard.runIfAllowedOnly(context, scope, object :
            Refreshable {
            override fun refresh() {
                // Icons are set from the local vote records only when the post has an identity;
                // otherwise they keep whatever the previous bind left.
                if (post.getIdentity() != null) {
                    val upVoteRepository = createVoteRepository(context, scope)
                    val upVoteItem = upVoteRepository.findVote(post.getIdentity())
                    if (upVoteItem != null) {
                        showUpvoted()
                    } else {
                        showUpvoteDefault()
                    }
                    val downVoteLoader = createDownvoteLoader(context, scope)
                    val downVoteItem = downVoteLoader.findVote(post.getIdentity())
                    if (downVoteItem != null) {
                        showDownvoted()
                    } else {
                        showDownvoteDefault()
                    }
                }
            }
        })
    }
}
