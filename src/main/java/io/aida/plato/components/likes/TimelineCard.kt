/*
 * Binds one timeline entry (a post, notification, poll, profile, Instagram post or tweet) into a
 * recycled card view and wires every button on that card. bindItem is the entry point: it fills
 * the shared header fields, stores the item and then hands off to a type-specific binder, which
 * decides which parts of the card are visible. resetViews is meant to run before each bind so that
 * visibility left by the previous item does not carry over. The click listeners are attached once
 * in the constructor and always read the current item, so they follow whatever was bound last.
 * Video playback is held in a single player that playVideo creates and stopVideo tears down.
 */
package io.aida.plato.components.likes

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.exoplayer2.ui.PlayerView
import com.hendraanggrian.appcompat.widget.SocialTextView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import com.google.android.exoplayer2.SimpleExoPlayer
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.EditPostModalActivity
import io.aida.plato.activities.posts.LikesModalActivity
import io.aida.plato.activities.posts.PostActionEvent
import io.aida.plato.activities.posts.TimelineItemModalActivity
import io.aida.plato.activities.timeline.TimelineSettings
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.FitImageView
import io.aida.plato.components.camera.FullScreenPlayerModalActivity
import io.aida.plato.feature.FeatureLikableService
import io.aida.plato.feature.ItemRepositoryBase
import io.aida.plato.feature.NotificationInteractions
import io.aida.plato.feature.PollAnswerFeature
import io.aida.plato.feature.PostRepository
import io.aida.plato.feature.PrivateMessageFeature
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.SocialFeed
import io.aida.plato.feature.UserAuthService
import io.aida.plato.models.App
import io.aida.plato.models.CategoryItem
import io.aida.plato.models.Comment
import io.aida.plato.models.InstagramPost
import io.aida.plato.models.Likable
import io.aida.plato.models.Notification
import io.aida.plato.models.Poll
import io.aida.plato.models.Post
import io.aida.plato.models.Tweet
import io.aida.plato.models.User
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.avatar.BitmapWriter
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * View holder for a single timeline card. clickable decides whether tapping or long-pressing the
 * whole card does anything. limitText allows the description to be clipped to five lines with a
 * "read more" link. The three show flags set the default visibility of the share, comment and like
 * controls in resetViews and bindNotification. Posts take their own values from their feature's
 * settings instead. bottomSheet is only needed for the long-press edit/delete menu; when it is
 * null, long presses do nothing.
 */
class TimelineCard<T : ComponentItem>(
    view: View,
    internal val level: OrganisationLevel,
    internal val context: Context,
    private val themer: ThemeStyler,
    clickable: Boolean,
    private val limitText: Boolean,
    private val showComments: Boolean,
    private val showLikes: Boolean,
    private val showShare: Boolean,
    internal val bottomSheet: BottomSheetLayout?
) : BaseViewHolder(view), View.OnClickListener, View.OnLongClickListener {
    /**
     * Set only in bindItem. Every click listener reads it, so a tap before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: T

    /**
     * Adapter position of the bound item. A post or notification with a video starts playing
     * automatically only when this is 0.
     */
    private var position: Int = 0
    /**
     * True while the description is clipped to five lines and the read-more link is showing. The
     * read-more handler clears it once the full text is shown.
     */
    internal var expanded: Boolean = false
    /**
     * Flipped on by setStatusCallback. resetViews reads it to decide whether the publish button
     * and its separator appear.
     */
    private var showStatusButton: Boolean = false
    /**
     * Replaced with a new loader on each avatar bind (profile card or post author).
     */
    private var avatarLoader: AvatarImageLoader? = null
    /**
     * The player created by playVideo. It stays null while no video is playing, and stopVideo
     * nulls it again after releasing it.
     */
    private var player: SimpleExoPlayer? = null

    private val session: App
    val rootView: View
    private val cardView: View
    val sourceName: TextView
    val createdTime: TextView
    val tag: TextView
    val description: SocialTextView
    val readMore: TextView
    private val actionButton: Button
    private val publishButton: Button
    val sourceImage: ImageView
    private val sourceProfileImage: AvatarView
    private val sourceBadgeImage: ImageView
    private val logoContainer: RelativeLayout
    val contentImage: FitImageView
    private val videoPlayer: PlayerView
    private val videoContainer: RelativeLayout
    private val videoImage: ImageView
    private val playImage: ImageView
    private val playImageContainer: View

    val likeButton: ImageView
    val shareButton: ImageView
    val deleteButton: ImageView
    val likeCount: TextView
    private val commentButton: ImageView

    val commentCount: TextView
    private val tagCard: RelativeLayout
    private val profileCard: View
    val bottomSeparator: View
    private val publishSeparator: View
    val bottomBar: View

    private val profileName: TextView
    private val profilePoints: TextView
    private val profileStatus: TextView
    private val likersText: TextView
    private val profileImage: AvatarView
    private val badgeImage: ImageView
    private val pinImage: ImageView

    private val standingImageCard: View
    private val standingContainerProfile: RelativeLayout
    private val standingImageProfile: ImageView
    private val standingTitleProfile: TextView
    private val standingImageCardProfile: View

    private val standingContainer: RelativeLayout
    private val standingImage: ImageView
    private val standingTitle: TextView

    /**
     * Icons are tinted once per card in the constructor and reused on every bind. Most take the
     * accent color; the pin icon uses the tertiary text color and the polls icon the primary text
     * color.
     */
    private val likeIcon: Bitmap?
    private val shareIcon: Bitmap?
    private val commentIcon: Bitmap?
    internal val deleteIcon: Bitmap?
    internal val checkedIcon: Bitmap?
    private val pinIcon: Bitmap?
    private val playIcon: Bitmap?

    private val likeFilledIcon: Bitmap?
    private val pollsIcon: Bitmap?
    internal val notificationView: NotificationInteractions
    /**
     * Formats createdAt as relative text, using the locale resolved for this organisation level in
     * the constructor.
     */
    private val prettyTime: org.ocpsoft.prettytime.PrettyTime
    /**
     * Lookup for localized labels by key, such as "timeline.labels.yes".
     */
    internal val themeHelper: LocalizedStrings

    init {
        // App model for this organisation level. It is used to find features by id or type and to
        // read app and store configuration.
        this.session = level.createHandler(context).app
        this.rootView = view

        this.cardView = this.rootView.findViewById(R.id.card)
        this.sourceName = this.rootView.findViewById(R.id.source_name) as TextView
        this.createdTime = this.rootView.findViewById(R.id.created_time) as TextView
        this.tag = this.rootView.findViewById(R.id.tag) as TextView
        this.description = this.rootView.findViewById(R.id.top_description) as SocialTextView
        this.readMore = this.rootView.findViewById(R.id.read_more) as TextView
        this.actionButton = this.rootView.findViewById(R.id.action_button) as Button
        this.publishButton = this.rootView.findViewById(R.id.publish_button) as Button
        this.sourceProfileImage = this.rootView.findViewById(R.id.source_image_profile) as AvatarView
        this.sourceImage = this.rootView.findViewById(R.id.source_image) as ImageView
        this.sourceBadgeImage = this.rootView.findViewById(R.id.source_badge_image) as ImageView


        this.logoContainer = this.rootView.findViewById(R.id.logo_container) as RelativeLayout
        this.contentImage = this.rootView.findViewById(R.id.content_image) as FitImageView
        this.videoPlayer = this.rootView.findViewById(R.id.video_player) as PlayerView
        this.videoContainer = this.rootView.findViewById(R.id.video_container) as RelativeLayout
        this.videoImage = this.rootView.findViewById(R.id.video_image) as ImageView
        this.playImage = this.rootView.findViewById(R.id.play_image) as ImageView
        this.playImageContainer = this.rootView.findViewById(R.id.play_image_container)
        this.likeButton = this.rootView.findViewById(R.id.like) as ImageView
        this.shareButton = this.rootView.findViewById(R.id.share) as ImageView
        this.deleteButton = this.rootView.findViewById(R.id.delete) as ImageView
        this.likeCount = this.rootView.findViewById(R.id.like_count) as TextView
        this.commentButton = this.rootView.findViewById<View>(R.id.comment) as AspectImageView
        this.commentCount = this.rootView.findViewById(R.id.comments_count) as TextView
        this.tagCard = this.rootView.findViewById(R.id.tag_card) as RelativeLayout
        this.profileCard = this.rootView.findViewById(R.id.profile_card)
        this.bottomSeparator = this.rootView.findViewById(R.id.bottom_separator)
        this.publishSeparator = this.rootView.findViewById(R.id.publish_separator)
        this.bottomBar = this.rootView.findViewById(R.id.bottom_bar)
        this.profileName = this.rootView.findViewById(R.id.profile_name) as TextView
        this.profilePoints = this.rootView.findViewById(R.id.profile_points) as TextView
        this.profileStatus = this.rootView.findViewById(R.id.profile_status) as TextView
        this.likersText = this.rootView.findViewById(R.id.likers_text) as TextView
        this.profileImage = this.rootView.findViewById(R.id.profile_image) as AvatarView
        this.badgeImage = this.rootView.findViewById(R.id.badge_image) as ImageView
        this.pinImage = this.rootView.findViewById(R.id.pin_image) as ImageView
        this.standingImageCard = this.rootView.findViewById(R.id.standing_image_card)
        this.standingContainerProfile = this.rootView.findViewById(R.id.standing_container_profile_card) as RelativeLayout
        this.standingImageProfile = this.rootView.findViewById(R.id.standing_image_profile_card) as ImageView
        this.standingTitleProfile = this.rootView.findViewById(R.id.standing_title_profile_card) as TextView
        this.standingImageCardProfile = this.rootView.findViewById(R.id.standing_image_card_profile_card)
        this.standingContainer = this.rootView.findViewById(R.id.standing_container) as RelativeLayout
        this.standingImage = this.rootView.findViewById(R.id.standing_image) as ImageView
        this.standingTitle = this.rootView.findViewById(R.id.standing_title) as TextView

        // Tinting happens here rather than per bind because the theme colors are fixed for the
        // lifetime of the card.
        this.likeIcon = ImageUtils.getTintedBitmap(context, R.drawable.like, this.themer.accentColor)
        this.shareIcon = ImageUtils.getTintedBitmap(context, R.drawable.share, this.themer.accentColor)
        this.commentIcon = ImageUtils.getTintedBitmap(context, R.drawable.comments, this.themer.accentColor)
        this.deleteIcon = ImageUtils.getTintedBitmap(context, R.drawable.delete_black_filled, this.themer.accentColor)
        ImageUtils.getTintedBitmap(context, R.drawable.checked_balck_filled, this.themer.accentColor)
        this.checkedIcon = ImageUtils.getTintedBitmap(context, R.drawable.checked_black, this.themer.accentColor)
        this.pinIcon = ImageUtils.getTintedBitmap(context, R.drawable.pin_selected, this.themer.tertiaryTextColor)
        this.playIcon = ImageUtils.getTintedBitmap(context, R.drawable.play_filled, this.themer.accentColor)
        this.likeFilledIcon = ImageUtils.getTintedBitmap(context, R.drawable.like_filled, this.themer.accentColor)
        this.pollsIcon = ImageUtils.getTintedBitmap(context, R.drawable.polls, this.themer.primaryTextColor)
        ImageUtils.getTintedBitmap(context, R.drawable.quiz, this.themer.primaryTextColor)
        this.notificationView = NotificationInteractions(context, level)

        this.prettyTime = org.ocpsoft.prettytime.PrettyTime()
        // Relative times are produced in the organisation's resolved locale rather than the device
        // default.
        this.prettyTime.setLocale(AppConfig.AndroidVersion.resolveLocale(context, level))

        this.themeHelper = LocalizedStrings(context, level)

        // These start hidden. Only bindAvatar and loadSourceBadge make the source avatar and badge
        // visible again, and only for posts.
        this.sourceProfileImage.visibility = View.GONE
        this.sourceBadgeImage.visibility = View.GONE
        this.profilePoints.visibility = View.GONE

        this.badgeImage.visibility = View.GONE
        this.commentButton.setImageBitmap(this.commentIcon)
        this.likeButton.setImageBitmap(this.likeIcon)
        this.pinImage.setImageBitmap(this.pinIcon)
        this.shareButton.setImageBitmap(this.shareIcon)
        this.deleteButton.setImageBitmap(this.deleteIcon)
        this.playImage.setImageBitmap(this.playIcon)

        PrivateMessageFeature(context, level)
        // Listeners are attached after every view field is assigned, because the anonymous
        // listeners capture those fields.
        this.setListeners(view, level, context, clickable, limitText)
        // Theming runs last: it touches almost every view and needs themeHelper for the read-more
        // label.
        applyTheme()
    }

    /**
     * Hides the bottom bar and all action controls. The bottom separator is left as it was.
     */
    private fun hideAllActions() {
        this.bottomBar.visibility = View.GONE
        this.likeButton.visibility = View.GONE
        this.likeCount.visibility = View.GONE
        this.commentButton.visibility = View.GONE
        this.commentCount.visibility = View.GONE
        this.shareButton.visibility = View.GONE
        this.deleteButton.visibility = View.GONE
    }

    /**
     * Opens the app's "Profile" feature in a modal. If the app has no feature of that type,
     * nothing happens.
     */
    internal fun openProfile() {
        val feature = this.session.getFeatureByType("Profile")
        if (feature != null) {
            val intent = Intent(this.context, FeatureModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.withLevel(this.level)
            builder.putString("feature_id", feature.id)
            builder.apply()
            this.context.startActivity(intent)
        }

    }

    /**
     * Opens the detail modal for the current item. The item is passed serialized through toString
     * together with its type and the card's show flags, so the detail screen uses the same
     * visibility. Only posts also carry their feature id.
     */
    private fun openPostActivity() {
        val intent = Intent(this.context, TimelineItemModalActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.withLevel(this.level)
        builder.putString("data", this.item.toString())
        builder.putString("type", this.item.type)
        builder.putBoolean("show_likes", this.showLikes)
        builder.putBoolean("show_comments", this.showComments)
        builder.putBoolean("show_share", this.showShare)
        // Only Post exposes a featureId, so the cast is guarded by the type check.
        if (this.item.type == Post.typeName()) {
            builder.putString("feature_id", (this.item as Post).featureId)
        }
        builder.apply()
        this.context.startActivity(intent)
    }

    /**
     * Shows the full action row and separator but always hides delete. Admin-only binders
     * (Instagram, tweet) turn delete back on afterwards.
     */
    private fun showActions() {
        this.bottomSeparator.visibility = View.VISIBLE
        this.bottomBar.visibility = View.VISIBLE
        this.likeButton.visibility = View.VISIBLE
        this.likeCount.visibility = View.VISIBLE
        this.commentButton.visibility = View.VISIBLE
        this.commentCount.visibility = View.VISIBLE
        this.shareButton.visibility = View.VISIBLE
        this.deleteButton.visibility = View.GONE
    }

    /**
     * Creates a fresh like/feedback service scoped to the current post's feature. The cast means
     * it must only be called while a Post is bound.
     */
    internal fun buildPostAction(): FeatureLikableService {
        val featureId = (this.item as Post).featureId
        return FeatureLikableService(this.context, this.level, featureId)
    }

    /**
     * Loads the signed-in user through a fresh auth service on each call. The callers here unwrap
     * the result with !!, so they expect a user to exist whenever they reach it.
     */
    internal fun loadCurrentUser(): User? {
        return UserAuthService(this.context, this.level).loadCurrentUser()
    }

    /**
     * The tag label is decided in stages. It starts as the poll type name and becomes the "closed"
     * label for closed polls. For open polls it is later replaced with the feature name (not yet
     * answered) or the "answered" label, and that last step only happens when access is allowed.
     */
    private fun bindPoll() {
        val poll = this.item as Poll
        val feature = this.session.getFeature(poll.featureSelectionId)
        // The poll's feature must exist. Its color, if set, overrides the secondary tag style.
        if (StringUtils.isNotEmpty(feature!!.color)) {
            this.tagCard.setBackgroundColor(this.themer.parseColor(feature.color!!))
        } else {
            this.themer.applySecondaryStyle(this.tagCard, listOf(this.tag), ArrayList())
        }

        // pollsIcon may be null if tinting failed. In that case the source image keeps the Picasso
        // image loaded in bindItem.
        if (this.pollsIcon != null) {
            this.sourceImage.visibility = View.VISIBLE
            this.sourceImage.setImageBitmap(this.pollsIcon)
        }

        this.tagCard.visibility = View.VISIBLE
        // Default label. It stays in place for open polls when the access-guarded block below does
        // not run.
        this.tag.text = Poll.typeName()
        if (StringUtils.isNotEmpty(poll.imageUrl)) {
            this.contentImage.visibility = View.VISIBLE
            this.loadContentImage(poll.imageUrl)
        }

        // A closed poll keeps this label, because the guarded block below skips closed polls.
        if (poll.isClosed) {
            this.tag.text = this.themeHelper.getString("polls.labels.closed")
        }

        // Looks up whether the current user has already answered this poll. A null response means
        // unanswered; for example, an open, unanswered poll ends up labelled with its feature's
        // name.
        AccessGuard.runIfAllowedOnly(this.context, this.level, object : Refreshable {
            override fun refresh() {
                if (!poll.isClosed) {
                    val answerFeature = PollAnswerFeature(
                        this@TimelineCard.context,
                        feature.id!!,
                        this@TimelineCard.level
                    )
                    val response = answerFeature.getResponse(poll.identity)
                    if (response == null) {
                        this@TimelineCard.tag.text = feature.name
                    } else {
                        this@TimelineCard.tag.text =
                            this@TimelineCard.themeHelper.getString("polls.labels.answered")
                    }
                }

            }
        })
    }

    /**
     * The profile entry swaps the regular card for the profile card. An attendee sees their name,
     * points, status, avatar, badge and standing. Anyone else sees a default image and a "Login"
     * prompt.
     */
    private fun bindProfile() {
        this.profileCard.visibility = View.VISIBLE
        this.cardView.visibility = View.GONE
        // Having an attendee identity is taken to mean that a current user can be loaded, hence
        // the !! on the next lines.
        if (PreferenceStore.AccessChecks.hasAttendeeIdentity(this.context, this.level)) {
            val user = this.loadCurrentUser()
            this.profileName.text = user!!.fullName
            this.profilePoints.text = user.pointsLabel
            if (StringUtils.isNotEmpty(user.status)) {
                this.profileStatus.visibility = View.VISIBLE
                this.profileStatus.text = user.status
            } else {
                this.profileStatus.visibility = View.GONE
            }

            this.avatarLoader = AvatarImageLoader()
            this.avatarLoader!!.loadImage(
                this.profileImage,
                user.photoUrl,
                user.firstName
            )
            // A user's explicit badge takes precedence; otherwise the first entry of badges is
            // used. With neither, badgeImage stays hidden as resetViews left it.
            val badge = user.badge
            if (badge != null) {
                this.loadBadgeImage(badge.imageUrl)
            } else if (user.badges.size != 0) {
                this.loadBadgeImage(user.badges[0].imageUrl)
            }

            val category = user.standing
            // Standing is shown only when the app enables it and the user has one. The container's
            // background must be a GradientDrawable for the cast below to succeed.
            if (this.session.appConfig.isStandingEnabled && category != null) {
                this.standingContainerProfile.visibility = View.VISIBLE
                Picasso.get().load(category.imageUrl).into(this.standingImageProfile)
                this.standingTitleProfile.text = category.title
                (this.standingContainerProfile.background as GradientDrawable).setColor(
                    this.themer.parseColor(
                        category.color
                    )
                )
            } else {
                this.standingContainerProfile.visibility = View.GONE
            }
        } else {
            // Logged-out state. Every profile field is cleared so that values from a previously
            // bound user do not remain on a recycled card.
            this.standingContainerProfile.visibility = View.GONE
            this.badgeImage.visibility = View.GONE
            Picasso.get().load(R.drawable.profile_default).into(this.profileImage)
            this.profileName.text = "Login"
            this.profilePoints.text = ""
            this.profileStatus.text = ""
        }

    }

    /**
     * Tap dispatch by item type. A profile tap is routed through AccessGuard before opening. Polls
     * open their feature item, and posts open the post detail modal. Tweets and Instagram posts
     * have no tap action.
     */
    override fun onClick(v: View) {
        if (this.item.type == "Profile") {
            AccessGuard.runIfAllowed(this.context, this.level, object : Refreshable {
                override fun refresh() {
                    this@TimelineCard.openProfile()
                }
            })
        } else if (this.item.type == Poll.typeName()) {
            val poll = this.item as Poll
            val intent = Intent(this.context, FeatureItemModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.withLevel(this.level)
            builder.putString("feature_id", poll.featureSelectionId)
            builder.putString("item_id", poll.identity)
            builder.apply()
            this.context.startActivity(intent)
        } else if (this.item.type == Post.typeName()) {
            openPostActivity()
        } else if (this.item.type == Notification.notificationType()) {
            val notification = this.item as Notification
            val parsedUrl = notification.parsedUrl
            // A notification with a parsed URL and no action label navigates straight to that
            // target. When it has an action label, the action button handles the link and a tap on
            // the card opens the detail view instead.
            if (parsedUrl != null && notification.actionLabel.isNullOrBlank()) {
                val intent = Notification.buildIntent(
                    this.context,
                    parsedUrl,
                    this.level,
                    notification.id,
                    false
                )
                if (intent != null) {
                    this.context.startActivity(intent)
                } else {
                    // buildIntent returned nothing for this URL, so the detail modal is used as a
                    // fallback.
                    openPostActivity()
                }
            } else {
                openPostActivity()
            }
        }

    }

    /**
     * Long press opens an edit/delete bottom sheet for posts, when access is allowed. It always
     * returns true, so the long press is consumed even when no menu is shown.
     */
    override fun onLongClick(v: View): Boolean {
        AccessGuard.runIfAllowedOnly(this.context, this.level, object : Refreshable {
            override fun refresh() {
                if (bottomSheet != null && item.type == Post.typeName()) {
                    // Only the post's author or an admin gets the edit/delete menu.
                    val postUserId = (item as Post).user.id
                    val user = loadCurrentUser()
                    // The menu appears only for the post's author or for an admin. Everyone else
                    // gets no feedback at all.
                    if (postUserId == user!!.id || loadCurrentUser()!!.isAdmin) {
                        val bottomSheetMenu = MenuSheetView(
                            context,
                            MenuSheetView.MenuType.LIST,
                            "",
                            object : MenuSheetView.OnMenuItemClickListener {
                                override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                                    // The sheet is closed first so the edit screen or the confirm
                                    // dialog is not shown underneath it.
                                    if (bottomSheet.isSheetShowing()) {
                                        bottomSheet.dismissSheet()
                                    }

                                    if (menuItem.itemId == R.id.edit_post) {
                                        val intent =
                                            Intent(context, EditPostModalActivity::class.java)
                                        val builder = IntentBuilder(intent)
                                        builder.withLevel(level)
                                        builder.putString("post", item.toString())
                                        builder.putString("feature_id", (item as Post).featureId)
                                        builder.apply()
                                        context.startActivity(intent)
                                    } else if (menuItem.itemId == R.id.delete_post) {
                                        val dialogBuilder = AlertDialog.Builder(context)
                                        dialogBuilder.setMessage(themeHelper.getString("timeline.message.confirm_delete"))
                                        // Deletion needs an explicit "yes". The repository call
                                        // runs only from the positive button, and the negative
                                        // button just dismisses the dialog.
                                        dialogBuilder.setPositiveButton(
                                            themeHelper.getString("timeline.labels.yes"),
                                            object : DialogInterface.OnClickListener {
                                                override fun onClick(
                                                    dialog: DialogInterface,
                                                    which: Int
                                                ) {
                                                    val featureId =
                                                        (item as Post).featureId
                                                    val postRepository =
                                                        PostRepository(context, featureId, level)
                                                    postRepository.deletePost(
                                                        item as Post,
                                                        object : ResultCallback<Post> {
                                                            override fun onFailure(errors: List<String>) {
                                                                ToastUtil.showToast(
                                                                    context,
                                                                    "Deleting Post Failed"
                                                                )
                                                            }

                                                            // On success a PostActionEvent carrying the deleted
                                                            // post is posted on the default EventBus. Any
                                                            // subscriber to that bus, such as a timeline list,
                                                            // can react to it; this card itself does not change.
                                                            override fun onSuccess(data: Post) {
                                                                de.greenrobot.event.EventBus.getDefault()
                                                                    .post(
                                                                        PostActionEvent(
                                                                            item.toString(),
                                                                            Post.typeName()
                                                                        )
                                                                    )
                                                                ToastUtil.showLongToast(
                                                                    context,
                                                                    "Post Deleted"
                                                                )
                                                            }
                                                        })
                                                }
                                            })
                                        dialogBuilder.setNegativeButton(
                                            themeHelper.getString("timeline.labels.no"),
                                            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                                        )
                                        dialogBuilder.create().show()
                                    }

                                    return true
                                }
                            })
                        // The menu items come from the post_options resource. Their titles are
                        // then set here: edit uses a fixed "Edit", and delete uses the localized
                        // label.
                        bottomSheetMenu.inflateMenu(R.menu.post_options)
                        val menu = bottomSheetMenu.menu
                        val editPost = menu.findItem(R.id.edit_post)
                        val deletePost = menu.findItem(R.id.delete_post)
                        editPost.title = "Edit"
                        deletePost.title = themeHelper.getString("timeline.labels.delete")
                        bottomSheet.showWithSheetView(bottomSheetMenu)
                    }
                }
            }
        })
        // Returning true stops the platform from also delivering a regular click after the long
        // press.
        return true
    }

    /**
     * Starts inline playback for the bound post or notification if it has a video URL; other types
     * never have one. It returns true when playback was set up and false when there was no URL.
     */
    fun playVideo(): Boolean {
        var videoUrl: String? = null
        if (this.item.type == Post.typeName()) {
            videoUrl = (this.item as Post).videoUrl
        }

        if (this.item.type == Notification.notificationType()) {
            videoUrl = (this.item as Notification).videoUrl
        }

        if (StringUtils.isNotEmpty(videoUrl)) {
            val bandwidthMeter = com.google.android.exoplayer2.upstream.DefaultBandwidthMeter()
            val videoTrackSelectionFactory = com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()
            val trackSelector = com.google.android.exoplayer2.trackselection.DefaultTrackSelector(this.context, videoTrackSelectionFactory)
            // Only one player per card. Any running player is released first, which also restores
            // its thumbnail, before a new one is built.
            if (this.player != null) {
                this.stopVideo()
            }
            this.player = SimpleExoPlayer.Builder(this.context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()
            this.videoImage.visibility = View.GONE
            this.playImageContainer.visibility = View.GONE
            // The thumbnail and play overlay were hidden just above, so the player surface becomes
            // visible in their place.
            this.videoPlayer.setPlayer(this.player)
            // Builds a progressive (single-file) HTTP source, tagged with the given user agent,
            // for the item's video URI.
            val mediaSource = com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory().setUserAgent("plato")).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(videoUrl)))
            this.player!!.prepare(mediaSource)
            this.player!!.setRepeatMode(2)
            this.player!!.setPlayWhenReady(true)
            return true
        }
        // No URL for this item type or value, so the thumbnail and play overlay stay as they were.
        return false
    }

    /**
     * Returns the card to a neutral state before the next bind. Most optional parts are hidden,
     * the regular card is shown, and any player is stopped. The action controls are then set from
     * the card's show flags, and the publish button from showStatusButton.
     */
    fun resetViews() {
        this.badgeImage.visibility = View.GONE
        this.sourceImage.visibility = View.GONE
        this.sourceProfileImage.visibility = View.GONE
        this.sourceBadgeImage.visibility = View.GONE
        this.profileCard.visibility = View.GONE
        this.cardView.visibility = View.VISIBLE
        this.contentImage.visibility = View.GONE
        this.videoContainer.visibility = View.GONE
        this.bottomSeparator.visibility = View.GONE
        this.tagCard.visibility = View.GONE
        this.actionButton.visibility = View.GONE
        this.readMore.visibility = View.GONE
        this.description.visibility = View.VISIBLE
        this.pinImage.visibility = View.GONE
        this.hideAllActions()
        this.standingContainerProfile.visibility = View.GONE
        this.standingContainer.visibility = View.GONE
        this.likersText.text = ""
        this.likersText.visibility = View.GONE

        // Stops and releases whatever player is attached to the PlayerView. This keeps a recycled
        // card from continuing to play the previous item's video.
        val player = this.videoPlayer.player
        if (player != null) {
            player.stop()
            player.release()
        }
        // Removes any five-line clip from a previous bind by restoring the line limit to
        // Int.MAX_VALUE.
        this.description.maxLines = 2147483647
        // The publish button only appears after setStatusCallback has been called, so that call
        // must come before this reset for it to show.
        if (this.showStatusButton) {
            this.publishSeparator.visibility = View.VISIBLE
            this.publishButton.visibility = View.VISIBLE
        } else {
            this.publishSeparator.visibility = View.GONE
            this.publishButton.visibility = View.GONE
        }
        if (this.showShare) {
            this.shareButton.visibility = View.VISIBLE
        } else {
            this.shareButton.visibility = View.GONE
        }

        if (this.showComments) {
            this.commentCount.visibility = View.VISIBLE
            this.commentButton.visibility = View.VISIBLE
        } else {
            this.commentCount.visibility = View.GONE
            this.commentButton.visibility = View.GONE
        }

        if (this.showLikes) {
            this.likeButton.visibility = View.VISIBLE
            this.likeCount.visibility = View.VISIBLE
        } else {
            this.likeButton.visibility = View.GONE
            this.likeCount.visibility = View.GONE
        }
    }

    fun showLikedIcon() {
        this.likeButton.setImageBitmap(this.likeFilledIcon)
    }

    fun showUnlikedIcon() {
        this.likeButton.setImageBitmap(this.likeIcon)
    }

    /**
     * Applies theme colors and fonts to all card parts once, at construction. It also sets up
     * description links: hashtags and mentions are off, and URLs are highlighted in the accent
     * color and open in a browser.
     */
    override fun applyTheme() {
        this.bottomSeparator.setBackgroundColor(this.themer.primaryTextColor)
        this.publishSeparator.setBackgroundColor(this.themer.primaryTextColor)
        this.themer.applyCardStyle(
            this.cardView,
            listOf(
                this.createdTime,
                this.description,
                this.likeCount,
                this.readMore,
                this.commentCount,
                this.likersText
            ),
            listOf(this.sourceName)
        )
        this.themer.applySecondaryStyle(this.tagCard, listOf(this.tag), ArrayList())

        this.themer.applyAccentButtonStyle(listOf(this.actionButton, this.publishButton))
        this.themer.applyCardSecondaryStyle(
            this.profileCard,
            listOf(this.profileStatus, this.profileName, this.profilePoints),
            ArrayList()
        )
        // The profile card background is the secondary color at 85% opacity, so whatever lies
        // underneath shows through slightly.
        this.profileCard.setBackgroundColor(
            ImageUtils.withAlpha(
                this.themer.secondaryColor,
                0.85f
            )
        )

        this.standingTitle.setTextColor(this.themer.whiteColor)
        this.standingTitleProfile.setTextColor(this.themer.whiteColor)
        this.readMore.text = this.themeHelper.getString("global.labels.read_more")
        this.playImageContainer.setBackgroundColor(
            ImageUtils.withAlpha(
                themer.tertiaryTextColor,
                0.5f
            )
        )
        (this.standingImageCard.background as GradientDrawable).setColor(this.themer.whiteColor)
        // The standing image frames are filled white and drawn at 20% opacity, giving a faint
        // light backdrop behind the standing icons.
        this.standingImageCard.alpha = 0.2f
        (this.standingImageCardProfile.background as GradientDrawable).setColor(this.themer.whiteColor)
        this.standingImageCardProfile.alpha = 0.2f
        // Only hyperlinks are recognized in the description, so hashtag and mention text is not
        // clickable.
        this.description.isHashtagEnabled = false
        this.description.isMentionEnabled = false
        this.description.isHyperlinkEnabled = true
        this.description.hyperlinkColor = this.themer.accentColor
        this.description
            .setOnHyperlinkClickListener(object : com.hendraanggrian.appcompat.widget.SocialView.OnClickListener {
                override fun onClick(view: com.hendraanggrian.appcompat.widget.SocialView, text: CharSequence) {
                    var url = text.toString()
                    if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
                        url = "http://$url"
                    }

                    val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                    this@TimelineCard.context.startActivity(intent)
                }
            })
    }

    /**
     * Maps an item type to the repository that handles its feedback. Posts get a new
     * FeatureLikableService for the current post's feature, and notifications share the card's
     * single NotificationInteractions. Any other type throws.
     */
    internal fun getItemFor(type: String): ItemRepositoryBase {
        if (Post.typeName() == type) {
            return this.buildPostAction()
        } else if (Notification.notificationType() == type) {
            return this.notificationView
        } else {
            throw RuntimeException("What ??")
        }
    }

    /**
     * Entry point for showing an item. It fills the header fields common to all types, stores the
     * item and then calls exactly one type-specific binder. Callers are expected to call
     * resetViews beforehand.
     */
    fun bindItem(position: Int, timelineItem: T) {
        this.position = position
        this.createdTime.text = this.prettyTime.format(timelineItem.createdAt)
        if (StringUtils.isNotEmpty(timelineItem.description)) {
            this.description.visibility = View.VISIBLE
            this.description.text = timelineItem.description
            // With limitText on, text longer than five lines is clipped to five, and the read-more
            // link is shown with expanded set to true. The check uses the line count the view
            // reports right after its text is set.
            if (this.limitText && this.description.lineCount > 5) {
                this.description.maxLines = 5
                this.description.requestLayout()
                this.readMore.visibility = View.VISIBLE
                this.expanded = true
            }
        } else {
            this.description.visibility = View.GONE
        }

        this.sourceName.text = timelineItem.sourceName
        // Every type first shows the item's bundled source image. Post binding then hides it in
        // favour of the author avatar, and the social and notification binders replace it with a
        // remote image.
        this.sourceImage.visibility = View.VISIBLE
        Picasso.get().load(timelineItem.sourceImageResId!!).into(this.sourceImage)
        // The item is stored before the type binders run because several of them (bindPoll, the
        // guarded blocks) read this.item instead of taking a parameter.
        this.item = timelineItem
        if (timelineItem.type == "Profile") {
            this.bindProfile()
        }

        if (timelineItem.type == Post.typeName()) {
            this.bindPost(timelineItem as Post)
        }

        if (timelineItem.type == Notification.notificationType()) {
            this.bindNotification(position, timelineItem as Notification)
        }

        if (timelineItem.type == Poll.typeName()) {
            this.bindPoll()
        }

        if (timelineItem.type == InstagramPost.typeName()) {
            this.bindInstagram(position, timelineItem as InstagramPost)
        }

        if (timelineItem.type == Tweet.typeName()) {
            this.bindTweet(position, timelineItem as Tweet)
        }

    }

    /**
     * Instagram entries show the poster's image, the post image if any, and a "via Instagram" tag.
     * Admins also get a button that hides or shows the post.
     */
    private fun bindInstagram(position: Int, post: InstagramPost) {
        this.loadSourceImage(this, position, post.userImageUrl)
        if (StringUtils.isNotEmpty(post.imageUrl)) {
            this.contentImage.visibility = View.VISIBLE
            this.loadContentImage(post.imageUrl)
        }

        this.tagCard.visibility = View.VISIBLE
        this.tag.text = this.themeHelper.getString("social.labels.via_instagram")
        // The admin controls replace share with a hide/show toggle. The delete icon means the post
        // is currently published (tap to hide), and the checked icon means it is unpublished (tap
        // to show).
        AccessGuard.runIfAllowedOnly(this.context, this.level, object : Refreshable {
            override fun refresh() {
                val user = loadCurrentUser()
                if (user!!.isAdmin) {
                    this@TimelineCard.bottomBar.visibility = View.VISIBLE
                    this@TimelineCard.bottomSeparator.visibility = View.VISIBLE
                    this@TimelineCard.shareButton.visibility = View.GONE
                    this@TimelineCard.deleteButton.visibility = View.VISIBLE
                    if (!post.isUnpublished) {
                        this@TimelineCard.deleteButton.setImageBitmap(deleteIcon)
                    } else {
                        this@TimelineCard.deleteButton.setImageBitmap(checkedIcon)
                    }
                }

            }
        })
    }

    /**
     * Same layout as Instagram entries, with a "via Twitter" tag. Admins get the same hide/show
     * toggle driven by isUnpublished.
     */
    private fun bindTweet(position: Int, tweet: Tweet) {
        this.loadSourceImage(this, position, tweet.userImageUrl)
        if (StringUtils.isNotEmpty(tweet.imageUrl)) {
            this.contentImage.visibility = View.VISIBLE
            this.loadContentImage(tweet.imageUrl)
        }

        this.tagCard.visibility = View.VISIBLE
        this.tag.text = this.themeHelper.getString("social.labels.via_twitter")
        AccessGuard.runIfAllowedOnly(this.context, this.level, object : Refreshable {
            override fun refresh() {
                val user = this@TimelineCard.loadCurrentUser()
                if (user!!.isAdmin) {
                    this@TimelineCard.bottomBar.visibility = View.VISIBLE
                    this@TimelineCard.bottomSeparator.visibility = View.VISIBLE
                    this@TimelineCard.deleteButton.visibility = View.VISIBLE
                    this@TimelineCard.shareButton.visibility = View.GONE
                    if (!tweet.isUnpublished) {
                        this@TimelineCard.deleteButton.setImageBitmap(deleteIcon)
                    } else {
                        this@TimelineCard.deleteButton.setImageBitmap(checkedIcon)
                    }
                }

            }
        })
    }

    /**
     * Fills a notification card. The action row follows the card's constructor show flags. It also
     * sets the tag color and text, the pin marker, video or image, and the optional action button
     * with its link, then the counts, the source image and the like state.
     */
    private fun bindNotification(position: Int, notification: Notification) {
        this.tagCard.visibility = View.VISIBLE
        this.sourceImage.visibility = View.VISIBLE
        // When all three actions are disabled, the whole bar is hidden; otherwise it is shown and
        // the lines below switch individual controls off.
        if (!this.showShare && !this.showLikes && !this.showComments) {
            this.hideAllActions()
        } else {
            this.showActions()
        }

        // likersText follows the likes flag here, but it is re-evaluated a few lines down based on
        // whether any likers exist.
        if (this.showLikes) {
            this.likeButton.visibility = View.VISIBLE
            this.likeCount.visibility = View.VISIBLE
            this.likersText.visibility = View.VISIBLE
        } else {
            this.likeButton.visibility = View.GONE
            this.likeCount.visibility = View.GONE
            this.likersText.visibility = View.GONE
        }

        if (this.showShare) {
            this.shareButton.visibility = View.VISIBLE
        } else {
            this.shareButton.visibility = View.GONE
        }

        if (this.showComments) {
            this.commentCount.visibility = View.VISIBLE
            this.commentButton.visibility = View.VISIBLE
        } else {
            this.commentCount.visibility = View.GONE
            this.commentButton.visibility = View.GONE
        }

        // The likers sentence is hidden when empty, for example when a notification has no likers.
        if (StringUtils.isNotEmpty(this.getLikersText(notification))) {
            this.likersText.visibility = View.VISIBLE
            this.likersText.text = this.getLikersText(notification)
        } else {
            this.likersText.visibility = View.GONE
        }

        if (StringUtils.isNotEmpty(notification.color)) {
            this.tagCard.setBackgroundColor(this.themer.parseColor(notification.color!!))
        } else {
            this.themer.applySecondaryStyle(this.tagCard, listOf(this.tag), ArrayList())
        }

        if (StringUtils.isNotEmpty(notification.tagText)) {
            this.tag.text = notification.tagText
        } else {
            this.tag.text = this.themeHelper.getString("timeline.labels.notification")
        }

        // isPinned is unwrapped with !!, so notifications are expected to always carry it.
        val pinned = notification.isPinned!!
        if (pinned) {
            this.pinImage.visibility = View.VISIBLE
        } else {
            this.pinImage.visibility = View.GONE
        }

        if (StringUtils.isNotEmpty(notification.videoUrl)) {
            this.videoContainer.visibility = View.VISIBLE
            this.videoImage.visibility = View.VISIBLE
            this.playImageContainer.visibility = View.VISIBLE
            if (StringUtils.isNotEmpty(notification.imageUrl)) {
                this.loadVideoThumb(notification.imageUrl)
            }

            // Only the card at position 0 starts its video automatically. All other cards wait for
            // playVideo to be called.
            if (this.position == 0) {
                this.playVideo()
            }
        }

        // The action button needs a label plus either a link URL or a link label. A label alone
        // shows nothing.
        if (StringUtils.isNotEmpty(notification.actionLabel) && (StringUtils.isNotEmpty(
                notification.linkUrl
            ) || StringUtils.isNotEmpty(notification.linkLabel))
        ) {
            this.actionButton.visibility = View.VISIBLE
            this.actionButton.text = notification.actionLabel
            this.actionButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (StringUtils.isNotEmpty(notification.linkUrl)) {
                        val url: String
                        if (notification.linkUrl!!.startsWith("http://") || notification.linkUrl!!.startsWith(
                                "https://"
                            )
                        ) {
                            url = notification.linkUrl!!
                        } else {
                            url = "http://" + notification.linkUrl
                        }

                        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                        this@TimelineCard.context.startActivity(intent)
                    } else if (StringUtils.isNotEmpty(notification.linkLabel)) {
                        // With only a link label, navigation goes through
                        // Notification.buildIntent. If no intent can be built, the tap does
                        // nothing.
                        val parsedUrl = notification.parsedUrl
                        val intent = Notification.buildIntent(
                            this@TimelineCard.context,
                            parsedUrl,
                            this@TimelineCard.level,
                            notification.id,
                            false
                        )
                        if (intent != null) {
                            this@TimelineCard.context.startActivity(intent)
                        }
                    }

                }
            })
        }

        // Zero counts leave the label and its accessibility text empty. For example, 3 comments
        // give "3" and the description "3 Comments".
        val commentsCountString = this.formatCount(notification.commentsCount)
        this.commentCount.text = commentsCountString
        if (StringUtils.isNotEmpty(commentsCountString)) {
            this.commentCount.contentDescription = "$commentsCountString Comments"
        } else {
            this.commentCount.contentDescription = ""
        }

        val likesCountString = this.formatCount(notification.likesCount)
        this.likeCount.text = likesCountString
        if (StringUtils.isNotEmpty(likesCountString)) {
            this.likeCount.contentDescription = "$likesCountString Likes"
        } else {
            this.likeCount.contentDescription = ""
        }

        // A still image is shown in the content area only when there is no video. With a video,
        // the image URL is used as its thumbnail instead.
        if (StringUtils.isEmpty(notification.videoUrl) && StringUtils.isNotEmpty(notification.imageUrl)) {
            this.contentImage.visibility = View.VISIBLE
            this.loadContentImage(notification.imageUrl)
        }

        // Uses the notification's own source image when given; otherwise the store's configured
        // default image.
        if (StringUtils.isNotEmpty(notification.sourceImageUrl)) {
            this.loadSourceImage(this, position, notification.sourceImageUrl)
        } else {
            Picasso.get()
                .load(this.session.storeConfig.defaultImageUrl)
                .into(this.sourceImage)
        }

        // Existing feedback from the current user for this notification shows the filled like
        // icon; no feedback shows the outline icon.
        AccessGuard.runIfAllowedOnly(this.context, this.level, object : Refreshable {
            override fun refresh() {
                val feedback = notificationView.getFeedback(notification.id)
                if (feedback != null) {
                    this@TimelineCard.showLikedIcon()
                } else {
                    this@TimelineCard.showUnlikedIcon()
                }
            }
        })
    }

    /**
     * Turns a count into label text: zero gives an empty string so no "0" is shown, and any other
     * value is converted with toString, so 12 gives "12".
     */
    private fun formatCount(count: Int?): String {
        return if (count != null && count == 0) "" else count.toString()
    }

    /**
     * Fills a post card. When the post's feature is found, its TimelineSettings decide the share,
     * like and comment visibility, taking the place of the card's constructor flags. Then the
     * likers line, author avatar, image, counts, standing and like state are set.
     */
    private fun bindPost(post: Post) {
        val postFeature = this.session.getFeature(post.featureId)
        if (postFeature != null) {
            val postSettings = TimelineSettings(postFeature.config)
            // Same rule as for notifications, except the flags come from the post's feature
            // config. All three off hides the bar.
            if (!postSettings.isShowShare && !postSettings.isShowLikes && !postSettings.isShowComments) {
                this.hideAllActions()
            } else {
                this.showActions()
            }

            if (StringUtils.isNotEmpty(post.videoUrl)) {
                this.videoContainer.visibility = View.VISIBLE
                this.videoImage.visibility = View.VISIBLE
                this.playImageContainer.visibility = View.VISIBLE
                if (StringUtils.isNotEmpty(post.imageUrl)) {
                    this.loadVideoThumb(post.imageUrl)
                }

                // Autoplay is limited to the card at position 0, as in bindNotification.
                if (this.position == 0) {
                    this.playVideo()
                }
            }

            if (postSettings.isShowShare) {
                this.shareButton.visibility = View.VISIBLE
            } else {
                this.shareButton.visibility = View.GONE
            }

            if (postSettings.isShowLikes) {
                this.likeButton.visibility = View.VISIBLE
                this.likeCount.visibility = View.VISIBLE
                this.likersText.visibility = View.VISIBLE
            } else {
                this.likeButton.visibility = View.GONE
                this.likeCount.visibility = View.GONE
                this.likersText.visibility = View.GONE
            }

            if (postSettings.isShowComments) {
                this.commentCount.visibility = View.VISIBLE
                this.commentButton.visibility = View.VISIBLE
            } else {
                this.commentCount.visibility = View.GONE
                this.commentButton.visibility = View.GONE
            }
        } else {
            // No feature found for this post, so every action except delete is shown by default.
            this.showActions()
        }

        // The likers line depends on this post's likers, independent of the feature settings
        // checked above.
        if (StringUtils.isNotEmpty(this.getLikersText(post))) {
            this.likersText.visibility = View.VISIBLE
            this.likersText.text = this.getLikersText(post)
        } else {
            this.likersText.visibility = View.GONE
        }

        // Replaces the source image shown by bindItem with the author's avatar and badge.
        this.bindAvatar(this, post.user)
        if (StringUtils.isEmpty(post.videoUrl) && StringUtils.isNotEmpty(post.imageUrl)) {
            this.contentImage.visibility = View.VISIBLE
            this.loadContentImage(post.imageUrl)
        }

        val commentsCountString = this.formatCount(post.commentsCount)
        this.commentCount.text = commentsCountString
        if (StringUtils.isNotEmpty(commentsCountString)) {
            this.commentCount.contentDescription = "$commentsCountString Comments"
        } else {
            this.commentCount.contentDescription = ""
        }

        val likesCountString = this.formatCount(post.likesCount)
        this.likeCount.text = likesCountString
        if (StringUtils.isNotEmpty(likesCountString)) {
            this.likeCount.contentDescription = "$likesCountString Likes"
        } else {
            this.likeCount.contentDescription = ""
        }

        this.bindStanding(post.user.standing)
        // If access is allowed, the like icon reflects the current user's feedback; a post without
        // an identity keeps whatever icon it had. If access is not allowed, the delete button is
        // hidden.
        AccessGuard.runIfAllowedOrElse(this.context, this.level, object : Refreshable {
            override fun refresh() {
                if (post.identity != null) {
                    val feedback = buildPostAction().getFeedback(post.identity)
                    if (feedback != null) {
                        this@TimelineCard.showLikedIcon()
                    } else {
                        this@TimelineCard.showUnlikedIcon()
                    }
                }

            }
        }, object : Refreshable {
            override fun refresh() {
                this@TimelineCard.deleteButton.visibility = View.GONE
            }
        })
    }

    /**
     * Releases the inline player for a post or notification and brings back the thumbnail and play
     * overlay. It does nothing for other types or when no player exists. The item's image is
     * reloaded into the content image view afterwards.
     */
    fun stopVideo() {
        if (this.item.type == Post.typeName() || this.item.type == Notification.notificationType()) {
            val imageUrl = this.item.imageUrl
            val player = this.player
            if (player != null) {
                player.stop(true)
                player.release()
                this.player = null
                this.videoImage.visibility = View.VISIBLE
                this.playImageContainer.visibility = View.VISIBLE
                this.videoPlayer.setPlayer(null)
                if (StringUtils.isNotEmpty(imageUrl)) {
                    this.loadContentImage(imageUrl)
                }
            }
        }
    }

    /**
     * Turns on the publish button for this card. The callback receives whatever item is bound at
     * the time of the tap. resetViews must run after this call for the button to appear.
     */
    fun setStatusCallback(statusCallback: ResultCallback<T>) {
        this.showStatusButton = true
        this.publishButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                statusCallback.onSuccess(this@TimelineCard.item)
            }
        })
    }

    /**
     * Builds the "who liked this" sentence from up to two liker names plus localized suffixes. No
     * likers gives an empty string, and one liker gives "A" plus the "one" label.
     */
    fun getLikersText(likable: Likable): String {
        if (likable.likers.size == 0) {
            return ""
        } else if (likable.likers.size == 1) {
            return likable.likers[0].fullName + " " + this.themeHelper.getString("like_likers.labels.one")
        } else if (likable.likers.size == 2 && likable.likesCount == 2) {
            return (likable.likers[0].fullName
                    + " & " + likable.likers[1].fullName + " "
                    + this.themeHelper.getString("like_likers.labels.two"))
        } else {
            // Here at least two likers exist, because sizes 0 and 1 returned above. With a
            // likesCount of 5 the result is "A, B & 3" plus the "more" label.
            val others = likable.likesCount - 2
            return (likable.likers[0].fullName
                    + ", " + likable.likers[1].fullName + " & "
                    + others + " "
                    + this.themeHelper.getString("like_likers.labels.more"))
        }
    }

    /**
     * Shows the default profile image first, then requests the remote one. The RGB_565 config uses
     * two bytes per pixel and drops transparency. The position argument is not used.
     */
    private fun loadSourceImage(card: TimelineCard<*>, position: Int, url: String?) {
        Picasso.get().load(R.drawable.profile_default).into(card.sourceImage)
        this.sourceImage.visibility = View.VISIBLE
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(Uri.parse(url))
                .config(Bitmap.Config.RGB_565)
                .into(card.sourceImage)
        }

    }

    /**
     * Shows the badge slot and loads the badge image. An empty URL falls back to the bundled
     * sponsors drawable.
     */
    private fun loadBadgeImage(url: String?) {
        this.badgeImage.visibility = View.VISIBLE
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(url).into(this.badgeImage)
        } else {
            Picasso.get().load(R.drawable.sponsors).into(this.badgeImage)
        }

    }

    /**
     * A square loading placeholder is shown in the content image view while the remote image
     * downloads.
     */
    private fun loadContentImage(url: String?) {
        Picasso.get().load(url).placeholder(R.drawable.image_loading_placeholder_square)
            .into(this.contentImage)
    }

    /**
     * Same fallback rule as loadBadgeImage, but for the small badge beside the source avatar.
     */
    private fun loadSourceBadge(url: String?) {
        this.sourceBadgeImage.visibility = View.VISIBLE
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(url).into(this.sourceBadgeImage)
        } else {
            Picasso.get().load(R.drawable.sponsors)
                .into(this.sourceBadgeImage)
        }

    }

    /**
     * Loads the video thumbnail with the same square placeholder as content images.
     */
    private fun loadVideoThumb(url: String?) {
        Picasso.get().load(url).placeholder(R.drawable.image_loading_placeholder_square)
            .into(this.videoImage)
    }

    /**
     * Lets the adapter update the position without rebinding, which changes whether the autoplay
     * checks treat this card as the first one.
     */
    fun setPositionValue(value: Int) {
        this.position = value
    }

    /**
     * Attaches all click handlers once. Each one reads the current item when tapped, so recycling
     * the card needs no rewiring. Only the root tap and long press depend on clickable; the others
     * are always active. expandable receives limitText.
     */
    private fun setListeners(
        view: View,
        level: OrganisationLevel,
        context: Context,
        clickable: Boolean,
        expandable: Boolean
    ) {
        // Without clickable, the card body does not react to taps or long presses, though the
        // inner buttons still work.
        if (clickable) {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }

        this.contentImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The full-screen image viewer opens only when the item has an image URL.
                if (StringUtils.isNotEmpty(item.imageUrl)) {
                    val intent =
                        Intent(context, ShowImageModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.putString("url", item.imageUrl)
                    builder.apply()
                    context.startActivity(intent)
                }

            }
        })

        // The like button is wired to a LikeClickListener that receives this card along with the
        // context and level.
        this.likeButton.setOnClickListener(LikeClickListener(this, context, level))
        this.shareButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val share = Intent("android.intent.action.SEND")
                    if (StringUtils.isNotEmpty(item.sourceName)) {
                        share.putExtra("android.intent.extra.SUBJECT", item.sourceName)
                    }
                    if (StringUtils.isNotEmpty(item.description)) {
                        share.putExtra("android.intent.extra.TEXT", item.description)
                    }

                    // If the item has an image URL and the content image view holds a bitmap, that
                    // bitmap is shared; otherwise the share is plain text with the subject and
                    // description.
                    val bitmapDrawable = this@TimelineCard.contentImage.drawable as? BitmapDrawable
                    val bitmap = bitmapDrawable?.bitmap
                    if (StringUtils.isNotEmpty(item.imageUrl) && bitmap != null) {
                        // The bitmap is written to a uniquely named PNG in the level's temp
                        // directory and attached as the share stream. A failed write ends in the
                        // IOException handler below, and no share sheet appears.
                        val cacheFile = File.createTempFile(
                            UUID.randomUUID().toString(),
                            ".png",
                            FileUtils.getTempDir(context, level)
                        )
                        BitmapWriter.write(bitmap, cacheFile)
                        share.type = "image/*"
                        share.putExtra("android.intent.extra.STREAM", Uri.fromFile(cacheFile))
                    } else {
                        share.type = "text/plain"
                    }

                    context.startActivity(share)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        })

        // Opens the likers list. The item is cast to Likable, so this only works for types that
        // implement it. Posts also pass their feature id.
        this.likersText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, LikesModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putString("identity", (item as Likable).identity)
                builder.putString("type", item.type)
                if (item.type == Post.typeName()) {
                    builder.putString("feature_id", (item as Post).featureId)
                }

                builder.apply()
                context.startActivity(intent)
            }
        })
        this.commentButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, CommentsModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putString("identity", (item as Likable).identity)
                builder.putString("type", item.type)
                if (item.type == Post.typeName()) {
                    builder.putString("feature_id", (item as Post).featureId)
                }

                builder.apply()
                context.startActivity(intent)
            }
        })
        // Tapping the source logo opens the author's profile for posts and comments. Other types
        // do nothing.
        this.logoContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val user: User
                if (item.type == Post.typeName()) {
                    user = (item as Post).user
                    this@TimelineCard.openUser(user, context, level)
                } else if (item.type == Comment.typeName()) {
                    user = (item as Comment).user
                    this@TimelineCard.openUser(user, context, level)
                }

            }
        })
        // When expanded is true, the full text is shown and the read-more link is hidden.
        // Otherwise the tap is forwarded to the card root, which acts as a card tap only if
        // clickable was set.
        this.readMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (expandable) {
                    if (expanded) {
                        description.maxLines = 2147483647
                        expanded = !expanded
                        description.requestLayout()
                        description.invalidate()
                        readMore.visibility = View.GONE
                    } else {
                        rootView.performClick()
                    }
                }

            }
        })
        // Admin toggle for social entries. The button is dimmed to half opacity while the request
        // runs. An unpublished entry is published ("show"); a published one is saved as hidden. A
        // failure restores the previous icon and shows a toast.
        this.deleteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var feedback: SocialFeed
                if (item.type == InstagramPost.typeName()) {
                    val post = item as InstagramPost
                    val featureId = post.featureSelectionId!!
                    feedback = SocialFeed(context, featureId, level)
                    deleteButton.setAlpha(0.5f)
                    // On a failed publish, the checked icon is restored because the entry is still
                    // unpublished. On a failed hide, the delete icon is restored. Success posts a
                    // PostActionEvent so subscribers can reload.
                    if (post.isUnpublished) {
                        feedback.publishInstagramPost(post, object : ResultCallback<Boolean> {
                            override fun onFailure(errors: List<String>) {
                                deleteButton.setAlpha(1f)
                                deleteButton.setImageBitmap(checkedIcon)
                                ToastUtil.showToast(context, "Showing post failed.")
                            }

                            override fun onSuccess(data: Boolean) {
                                deleteButton.setAlpha(1f)
                                post.markAsUnread()
                                de.greenrobot.event.EventBus.getDefault()
                                    .post(PostActionEvent(post.toString(), post.type))
                                ToastUtil.showLongToast(context, "Showing post")
                            }
                        })
                    } else {
                        feedback.saveInstagramPost(post, object : ResultCallback<Boolean> {
                            override fun onFailure(errors: List<String>) {
                                deleteButton.setAlpha(1f)
                                deleteButton.setImageBitmap(deleteIcon)
                                ToastUtil.showToast(context, "Hiding post failed")
                            }

                            override fun onSuccess(data: Boolean) {
                                deleteButton.setAlpha(1f)
                                post.markAsRead()
                                de.greenrobot.event.EventBus.getDefault()
                                    .post(PostActionEvent(post.toString(), post.type))
                                ToastUtil.showLongToast(context, "Post hidden")
                            }
                        })
                    }
                } else if (item.type == Tweet.typeName()) {
                    val tweet = item as Tweet
                    val featureId = tweet.featureSelectionId!!
                    feedback = SocialFeed(context, featureId, level)
                    deleteButton.setAlpha(0.5f)
                    if (tweet.isUnpublished) {
                        feedback.publishTweet(tweet, object : ResultCallback<Boolean> {
                            override fun onFailure(errors: List<String>) {
                                deleteButton.setAlpha(1f)
                                deleteButton.setImageBitmap(checkedIcon)
                                ToastUtil.showToast(context, "Showing post Failed")
                            }

                            override fun onSuccess(data: Boolean) {
                                deleteButton.setAlpha(1f)
                                de.greenrobot.event.EventBus.getDefault()
                                    .post(PostActionEvent(tweet.toString(), tweet.type))
                                ToastUtil.showLongToast(context, "Showing post")
                            }
                        })
                    } else {
                        feedback.saveTweet(tweet, object : ResultCallback<Boolean> {
                            override fun onFailure(errors: List<String>) {
                                deleteButton.setAlpha(1f)
                                deleteButton.setImageBitmap(deleteIcon)
                                ToastUtil.showToast(context, "Hiding post failed")
                            }

                            override fun onSuccess(data: Boolean) {
                                deleteButton.setAlpha(1f)
                                de.greenrobot.event.EventBus.getDefault()
                                    .post(PostActionEvent(tweet.toString(), tweet.type))
                                ToastUtil.showLongToast(context, "Post hidden")
                            }
                        })
                    }
                } else if (item.type == Post.typeName()) {
                }

            }
        })
        // Tapping the playing video opens it full screen without a toolbar. The !! requires the
        // PlayerView to have a surface view.
        videoPlayer.getVideoSurfaceView()!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, FullScreenPlayerModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.putBoolean("hide_toolbar", true)
                builder.putString("video_path", item.videoUrl)
                builder.withLevel(level)
                builder.apply()
                context.startActivity(intent)
            }
        })
    }

    /**
     * A user whose id matches the stored attendee identity is the signed-in user, so their own
     * profile feature opens. Any other user opens the user modal with the user serialized through
     * toString.
     */
    internal fun openUser(user: User, context: Context, level: OrganisationLevel) {
        if (user.id == PreferenceStore.AccessChecks.getAttendeeIdentity(context, level)) {
            this.openProfile()
        } else {
            val intent = Intent(context, UserModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            builder.putString("user", user.toString())
            builder.apply()
            context.startActivity(intent)
        }

    }

    /**
     * Shows the default profile image, then lets AvatarImageLoader fill in the photo, using the
     * first name as the loader's other input. The plain source image is hidden. Badge selection
     * follows the same rule as the profile card.
     */
    private fun bindAvatar(card: TimelineCard<*>, user: User) {
        Picasso.get().load(R.drawable.profile_default).into(card.sourceProfileImage)
        this.sourceProfileImage.visibility = View.VISIBLE
        this.sourceImage.visibility = View.GONE
        this.avatarLoader = AvatarImageLoader()
        this.avatarLoader!!.loadImage(
            card.sourceProfileImage,
            user.photoUrl,
            user.firstName
        )
        val badge = user.badge
        if (badge != null) {
            this.loadSourceBadge(badge.imageUrl)
        } else if (user.badges.size != 0) {
            this.loadSourceBadge(user.badges[0].imageUrl)
        }

    }

    /**
     * Alias that forwards straight to bindStanding.
     */
    fun bindAttendance(category: CategoryItem?) = bindStanding(category)

    /**
     * Shows the standing chip only when the app enables standings and a category is given;
     * otherwise it is hidden. The container background must be a GradientDrawable so it can be
     * tinted with the category color.
     */
    fun bindStanding(category: CategoryItem?) {
        if (this.session.appConfig.isStandingEnabled && category != null) {
            this.standingContainer.visibility = View.VISIBLE
            Picasso.get().load(category.imageUrl).into(this.standingImage)
            this.standingTitle.text = category.title
            (this.standingContainer.background as GradientDrawable).setColor(
                this.themer.parseColor(category.color)
            )
        } else {
            this.standingContainer.visibility = View.GONE
        }

    }

    companion object {
        /**
         * Static entry point that returns the same repository as getItemFor for the given card and
         * type, including the exception for unsupported types.
         */
        internal fun createDataItem(card: TimelineCard<*>, type: String): ItemRepositoryBase {
            return card.getItemFor(type)
        }
    }
}
