/*
 * Binds a filtered, sorted list of blog posts to card rows and sets up each card's actions. The
 * constructor builds shared state once: a locale-aware relative-time formatter, accent-tinted
 * icons, the like store, the string translator and the feature's BlogSettings. Every
 * BlogViewHolder reads that state through its inner-class reference. Each holder installs its
 * listeners once in init and reads its lateinit blog when clicked, so bind must run before any
 * click; onBindViewHolder feeds bind from filtered(). Likes go through the like store, with the
 * button dimmed while a request is pending, and likes and deletions post events on the default
 * EventBus.
 */
package io.aida.plato.activities.blog

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.LikesModalActivity
import io.aida.plato.activities.posts.PostActionEvent
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.avatar.BitmapWriter
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.FragmentFactory
import io.aida.plato.components.likes.FilterableSortedAdapter
import io.aida.plato.components.likes.ItemListener
import io.aida.plato.feature.BlogRepository
import io.aida.plato.feature.BookmarkLoader
import io.aida.plato.feature.OrganisationService
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.UserAuthService
import io.aida.plato.models.Blog
import io.aida.plato.models.BlogList
import io.aida.plato.models.ItemFeedback
import io.aida.plato.models.Likable
import io.aida.plato.models.User
import io.aida.plato.util.runIfAllowed
import io.aida.plato.util.runIfAllowedOnly
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonObjectBuilder
import org.ocpsoft.prettytime.PrettyTime
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * The base adapter receives context, level, blogs, listener and layout. This class also keeps
 * level, featureId and bottomSheet as its own properties for the holders.
 */
class BlogAdapter(context: Context, blogs: BlogList, listener: ItemListener,
                  layout: View, private val level: OrganisationLevel, private val featureId: String, private val bottomSheet: BottomSheetLayout) :
        FilterableSortedAdapter<Blog, BlogAdapter.BlogViewHolder>(context, level, blogs, listener, layout) {

    /**
     * Formats each post's createdAt as relative text, using the locale resolved for this level in
     * init.
     */
    private val prettyTime: PrettyTime
    private val inflater: LayoutInflater
    private val theme: ThemeStyler
    /**
     * These icons are tinted with the theme's accent color once, here, and every holder shares the
     * bitmaps. Binding a row never tints them again.
     */
    private val likeIcon: Bitmap
    private val shareIcon: Bitmap
    private val commentIcon: Bitmap
    private val likeFilledIcon: Bitmap
    private val locationIcon: Bitmap
    /**
     * Local record of likes and feedback for this feature. Both bind and the like button call
     * findLike with the post's identity to choose between the outline and filled icon.
     */
    private val likeStore: BookmarkLoader
    protected var translator: LocalizedStrings
    private val imageLoader: AvatarImageLoader
    /**
     * Feature-level switches for share, likes and comments. They are read when each holder is
     * created, and again in bind for the likers line.
     */
    private val blogHelper: BlogSettings

    /**
     * The context constructor parameter is not a property, so it is copied here for the inner
     * holder class and all its listeners.
     */
    private val context2 = context

    init {
        val locale = AppConfig.AndroidVersion.getLocale(context2, level)
        prettyTime = PrettyTime()
        prettyTime.setLocale(locale)
        inflater = LayoutInflater.from(context2)
        theme = ThemeStyler(context2, level)
        likeIcon = ImageUtils.tintedBitmap(context2, R.drawable.like, theme.accentColor)
        shareIcon = ImageUtils.tintedBitmap(context2, R.drawable.share, theme.accentColor)
        commentIcon = ImageUtils.tintedBitmap(context2, R.drawable.comments, theme.accentColor)
        likeFilledIcon = ImageUtils.tintedBitmap(context2, R.drawable.like_filled, theme.accentColor)
        locationIcon = ImageUtils.tintedBitmap(context2, R.drawable.location_black_filled, theme.accentColor)
        likeStore = BookmarkLoader(context2, level, featureId)
        translator = LocalizedStrings(context2, level)
        imageLoader = AvatarImageLoader()
        // Looks up this adapter's feature in the organisation. A featureId that the organisation
        // does not contain throws NullPointerException, so the adapter cannot be built without a
        // matching feature.
        val organisation = OrganisationService(context2, level).getOrganisation();
        val feature = organisation.getFeature(featureId);
        if (feature == null) throw NullPointerException();
        val config = feature.config;
        blogHelper = BlogSettings(config)
    }

    /**
     * Reads the row from filtered(), the base adapter's list after filtering, and hands it to the
     * holder, which refreshes its views for the new post.
     */
    override fun onBindViewHolder(holder: BlogViewHolder, position: Int) {
        val item = filtered()[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlogViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = inflater.inflate(R.layout.blog_item, parent, false)
        return BlogViewHolder(view, bottomSheet)
    }

    /**
     * Holds one card's views. Listeners are installed once in init and act on whichever post was
     * bound most recently.
     */
    inner class BlogViewHolder(view: View, private val bottomSheet: BottomSheetLayout?) : BaseViewHolder(view), View.OnLongClickListener {
        /**
         * Always returns true, so the long press is consumed whether or not a sheet appears. The
         * sheet is only built inside the refresh callback given to runIfAllowedOnly.
         */
        override fun onLongClick(v: View): Boolean {


            runIfAllowedOnly(context2, level, object : Refreshable {
                override fun refresh() {
                    if (bottomSheet != null) {
                        // loadCurrentPost returns the signed-in User. A null user throws
                        // NullPointerException here.
                        val currentUser = loadCurrentPost()
                        if (currentUser == null) throw NullPointerException()
                        // Only admins get the post options sheet
                        if (!currentUser.isAdmin) {
                            return
                        }


                        // The sheet has an empty title. Its click handler first closes the sheet
                        // if it is showing, then acts on the selected item.
                        val menuSheetView = MenuSheetView(context2, MenuSheetView.MenuType.LIST, "",
                        object : MenuSheetView.OnMenuItemClickListener {
                            override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
                                if (bottomSheet.isSheetShowing) {
                                    bottomSheet.dismissSheet()
                                }

                                // Only the delete item has an action. Any other item just closes
                                // the sheet, and the click is still reported as handled.
                                if (menuItem!!.itemId == R.id.delete_post) {

                                    // Deletion needs confirmation: yes runs the repository call,
                                    // and no only closes the dialog.
                                    val alertDialogBuilder = AlertDialog.Builder(context2)
                                    alertDialogBuilder.setMessage(translator.getString("timeline.message.confirm_delete"))
                                    alertDialogBuilder.setPositiveButton(translator.getString("timeline.labels.yes"), object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, id: Int) {
                                            // On confirm, the bound blog is passed to
                                            // BlogRepository.saveBlog. Success posts a
                                            // PostActionEvent with the blog's string form and
                                            // Blog.type, then shows the deleted toast; failure
                                            // shows only a toast.
                                            BlogRepository(context2, featureId, level).saveBlog(blog, object : ResultCallback<Blog> {
                                                override fun onSuccess(data: Blog) {
                                                    de.greenrobot.event.EventBus.getDefault().post(PostActionEvent(blog.toString(), Blog.type))
                                                    ToastUtil.showLongToast(context2, "Post Deleted")
                                                }

                                                override fun onError(errors: MutableList<String>?) {
                                                    ToastUtil.showToast(context2, "Deleting Post Failed")
                                                }
                                            })

                                        }
                                    })
                                    // The empty listener means no just lets the dialog close.
                                    alertDialogBuilder.setNegativeButton(translator.getString("timeline.labels.no"), DialogInterface.OnClickListener { _, _ -> })
                                    val alertDialog = alertDialogBuilder.create()
                                    alertDialog.show()

                                }

                                return true
                            }
                        })

                        // The menu comes from post_options. The edit title is a literal string,
                        // while the delete title comes from the translator.
                        menuSheetView.inflateMenu(R.menu.post_options)
                        val menu = menuSheetView.menu
                        val gallery = menu.findItem(R.id.edit_post)
                        val take = menu.findItem(R.id.delete_post)
                        gallery.setTitle("Edit")
                        take.setTitle(translator.getString("timeline.labels.delete"))
                        bottomSheet.showWithSheetView(menuSheetView)
                    }

                }
            })
            return true

        }

        /**
         * Views are looked up once per holder and reused for every post bound to it.
         */
        val container: View = itemView.findViewById(R.id.container)
        val coverImage: CoverImageView = itemView.findViewById(R.id.image)
        val title: TextView = itemView.findViewById(R.id.title)
        val name: TextView = itemView.findViewById(R.id.name)
        val timeText: TextView = itemView.findViewById(R.id.time)
        val authorAvatar: AvatarView = itemView.findViewById(R.id.author)

        val shareButton: ImageView = itemView.findViewById(R.id.share)
        private val likeButton: ImageView = itemView.findViewById(R.id.like)
        val likeCount: TextView = itemView.findViewById(R.id.like_count)
        val commentButton: ImageView = itemView.findViewById(R.id.comment)
        val commentsCount: TextView = itemView.findViewById(R.id.comments_count)
        val likersText: TextView = itemView.findViewById(R.id.likers_text)

        val locationIcon: ImageView = itemView.findViewById(R.id.location)
        val locationContainer: View = itemView.findViewById(R.id.location_container)
        val locationTitle: TextView = itemView.findViewById(R.id.location_title)

        val content: TextView = itemView.findViewById(R.id.content)
        /**
         * Set by bind. Every click handler reads it when clicked, so a click before the first bind
         * throws UninitializedPropertyAccessException.
         */
        lateinit var blog: Blog

        private val bottomSeparator: View = itemView.findViewById(R.id.bottom_separator)

        /**
         * Icons are set and the cover is hidden up front. bind later decides cover visibility for
         * each post.
         */
        init {

            likeButton.setImageBitmap(likeIcon)
            commentButton.setImageBitmap(commentIcon)
            shareButton.setImageBitmap(shareIcon)
            this.locationIcon.setImageBitmap(this@BlogAdapter.locationIcon)
            coverImage.visibility = View.GONE

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Opens this feature's screen for the bound post, identified by its identity.
                    val intent = FragmentFactory.createFeatureIntent(context2, level, featureId, blog.identity)
                    context2.startActivity(intent)
                }
            })

            itemView.setOnLongClickListener(this)


            // Styles the card once per holder; bind does not run it again.
            applyTheme()

            commentButton.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The comments screen receives the level plus string extras: the whole
                            // post via toString, its identity, this feature's id and Blog.type.
                            val i = Intent(context2, CommentsModalActivity::class.java)
                            val intentBuilder = IntentBuilder(i)
                            intentBuilder.withLevel(level)
                            intentBuilder.putString("data", blog.toString())
                            intentBuilder.putString("identity", blog.identity)
                            intentBuilder.putString("feature_id", featureId)
                            intentBuilder.putString("type", Blog.type)
                            intentBuilder.apply()
                            context2.startActivity(i)
                        }
                    }
            )

            shareButton.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            try {
                                // Subject and text are added only when non-empty. Html.fromHtml
                                // turns the HTML content into styled text.
                                val intent = Intent(Intent.ACTION_SEND)
                                if (StringUtils.isNotEmpty(blog.title)) {
                                    intent.putExtra(Intent.EXTRA_SUBJECT, blog.title)
                                }
                                if (StringUtils.isNotEmpty(blog.content)) {
                                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(blog.content))
                                }

                                // Reuses the bitmap already shown in the cover view. A missing
                                // drawable, or one of another type, gives null, and the share
                                // falls back to plain text.
                                val d = coverImage.getDrawable() as? BitmapDrawable
                                val b = d?.getBitmap()

                                // Attach the cover as a temporary PNG when there is one
                                if (blog.hasCover() && b != null) {
                                    // Each share writes a new PNG into this level's temp
                                    // directory. The random UUID name keeps repeated shares from
                                    // colliding.
                                    val file = File.createTempFile(UUID.randomUUID().toString(), ".png", FileUtils.getTempDir(context2, level))
                                    BitmapWriter.write(b, file)
                                    intent.type = "image/*"
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                                } else {
                                    intent.type = "text/plain"
                                }

                                context2.startActivity(intent)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                        }
                    }
            )



            likeButton.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The tap is handled only through the refresh callback passed to
                            // runIfAllowed.
                            runIfAllowed(context2, level, object : Refreshable {
                                override fun refresh() {
                                    val likedItem = blog
                                    // The feedback record pairs this level's attendee identity
                                    // with the post identity. It is stored or removed only after
                                    // the server call succeeds.
                                    val builder = JsonObjectBuilder()
                                    builder.putString("user_id", PreferenceStore.AccessChecks.getAttendeeIdentity(context2, level))
                                    builder.putString("item_id", likedItem.identity)
                                    val likeObject = builder.json
                                    val feedback = ItemFeedback(likeObject)

                                    // With no recorded like, this tap likes the post. The filled
                                    // icon shows at once and the button drops to half opacity
                                    // until the call returns; an error shows a toast and sets the
                                    // outline icon again.
                                    if (likeStore.findLike(likedItem.identity) == null) {
                                        showLiked()
                                        likeButton.alpha = 0.5f
                                        likeStore.addLike(likedItem, object : ResultCallback<String> {
                                            override fun onError(errors: MutableList<String>?) {
                                                ToastUtil.showToast(context2, translator.getString("connection.message.error"))
                                                showUnliked()
                                            }

                                            // On success, full opacity returns, the feedback is
                                            // saved locally and a PostEvent with the returned data
                                            // is posted.
                                            override fun onSuccess(data: String) {
                                                likeButton.alpha = 1f
                                                likeStore.storeFeedback(feedback)
                                                showLiked()
                                                de.greenrobot.event.EventBus.getDefault().post(PostEvent(data, Blog.type))
                                            }
                                        })
                                    } else {
                                        // Unliking keeps the filled icon while the request runs
                                        // and switches to the outline only on success. An error
                                        // leaves the icon unchanged.
                                        likeButton.alpha = 0.5f
                                        likeStore.removeLike(likedItem, object : ResultCallback<String> {
                                            override fun onError(errors: MutableList<String>?) {
                                                ToastUtil.showToast(context2, translator.getString("connection.message.error"))
                                            }

                                            override fun onSuccess(data: String) {
                                                likeButton.alpha = 1f
                                                likeStore.removeFeedback(feedback)
                                                showUnliked()
                                                de.greenrobot.event.EventBus.getDefault().post(PostEvent(data, Blog.type))
                                            }
                                        })
                                    }
                                }
                            })
                        }
                    }
            )

            // Visibility from the feature settings is applied once per holder. bind never shows
            // these buttons again.
            if (!blogHelper.showShare()) {
                shareButton.visibility = View.GONE
            }
            if (!blogHelper.showLikes()) {
                likeButton.visibility = View.GONE
                likeCount.visibility = View.GONE
                likersText.visibility = View.GONE
            }
            if (!blogHelper.showComments()) {
                commentButton.visibility = View.GONE
                commentsCount.visibility = View.GONE
            }

            // The separator is hidden only when all three actions are off; if any one is on, it
            // stays.
            if (!blogHelper.showLikes() &&
                    !blogHelper.showComments() &&
                    !blogHelper.showShare()) {
                bottomSeparator.visibility = View.GONE
            }

            authorAvatar.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The user screen opens only when the post has a first creator;
                            // otherwise the tap does nothing.
                            val user = blog.firstCreator
                            if (user != null) {
                                openUserModal(user)
                            }
                        }
                    }
            )

            locationContainer.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val location = blog.location
                            // bind shows the location row for any non-null location. The tap,
                            // however, opens the location screen only when that location has an
                            // address or coordinates.
                            if (location != null && (location.hasAddress() || location.hasCoordinates())) {
                                val intent = Intent(context2, LocationModalActivity::class.java)
                                val intentBuilder = IntentBuilder(intent)
                                intentBuilder.withLevel(level)
                                intentBuilder.putString("location", location.toString())
                                intentBuilder.apply()
                                context2.startActivity(intent)
                            }
                        }
                    }
            )

            likersText.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Opens the likers list for this post's identity and type within this
                            // feature.
                            val intent = Intent(context2, LikesModalActivity::class.java)
                            val intentBuilder = IntentBuilder(intent)
                            intentBuilder.withLevel(level)
                            intentBuilder.putString("identity", blog.identity)
                            intentBuilder.putString("type", blog.type)
                            intentBuilder.putString("feature_id", featureId)
                            intentBuilder.apply()
                            context2.startActivity(intent)
                        }
                    }
            )

        }

        /**
         * Despite its name, this returns the signed-in user from UserAuthService, which the
         * long-press admin check uses.
         */
        private fun loadCurrentPost(): User? {
            val userService = UserAuthService(context2, level)
            return userService.currentUser
        }

        /**
         * Cover, likers, location and content are each set in both branches because holders are
         * recycled. A view left untouched would keep the previous post's state.
         */
        fun bind(blog: Blog) {
            this.blog = blog
            title.text = blog.title
            if (blog.hasCover()) {
                coverImage.visibility = View.VISIBLE
                coverImage.setCover(blog.cover)
            } else {
                coverImage.visibility = View.GONE
            }

            // The likers line needs the likes switch on and a non-empty description.
            // describeLikers returns empty when the post has no likers.
            if (blogHelper.showLikes() && StringUtils.isNotEmpty(describeLikers(blog))) {
                likersText.visibility = View.VISIBLE
                likersText.setText(describeLikers(blog))
            } else {
                likersText.visibility = View.GONE
            }

            val firstCreator = blog.firstCreator
            if (firstCreator != null) {
                name.setText(firstCreator.fullName)
                imageLoader.loadAvatar(authorAvatar, firstCreator.photoUrl, firstCreator.firstName)
            }
            // Relative text in the locale chosen in the adapter's init.
            val time = prettyTime.format(blog.createdAt)
            timeText.setText(time)

            // Zero comments leave the label empty. For 3 comments the label reads 3, and its
            // content description reads 3 Comments for screen readers.
            val count = formatCount(blog.commentCount)

            commentsCount.setText(count)

            if (StringUtils.isNotEmpty(count)) {
                commentsCount.contentDescription = "$count Comments"
            } else {
                commentsCount.contentDescription = ""
            }

            // Same rule as comments: 0 likes gives an empty label and description, and 7 gives 7
            // with the description 7 Likes.
            val likesCount = formatCount(blog.likeCount)
            likeCount.setText(likesCount)

            if (StringUtils.isNotEmpty(likesCount)) {
                likeCount.contentDescription = "$likesCount Likes"
            } else {
                likeCount.contentDescription = ""
            }
            // The icon follows the local like store, not likeCount, and is set only inside the
            // refresh callback passed to runIfAllowedOnly.
            runIfAllowedOnly(context2, level, object : Refreshable {
                override fun refresh() {
                    if (likeStore.findLike(blog.identity) != null) {
                        showLiked()
                    } else {
                        showUnliked()
                    }
                }
            })
            if (blog.location != null) {
                locationContainer.visibility = View.VISIBLE
                locationTitle.setText(blog.location?.title)
            } else {
                locationContainer.visibility = View.GONE
            }

            // Renders HTML using an image getter bound to this TextView and a link tag handler. If
            // the view's line limit cuts the text, an ellipsis appears at the end.
            if (StringUtils.isNotEmpty(blog.content)) {
                content.visibility = View.VISIBLE
                val imageGetter = HtmlImageGetter(content, context2)
                content.setText(Html.fromHtml(blog.content, imageGetter, LinkTagHandler()))
                content.setEllipsize(TextUtils.TruncateAt.END)
            } else {
                content.visibility = View.GONE
            }
        }

        // A zero count is shown as an empty label
        private fun formatCount(count: Int?): String {
            if (count == 0) {
                return ""
            } else {
                // Any other count is printed as a decimal string, so 12 gives 12.
                return count.toString()
            }
        }

        /**
         * Changes only the icon. Button opacity during a pending request is handled by the like
         * click handler.
         */
        fun showUnliked() {
            likeButton.setImageBitmap(likeIcon)
        }

        fun showLiked() {
            likeButton.setImageBitmap(likeFilledIcon)
        }

        /**
         * Applies the theme's card style to the container and eight text views, passing an empty
         * list as the third argument. The separator takes the primary text color.
         */
        override fun applyTheme() {
            theme.applyCardStyle(container, listOf(
                    title,
                    name,
                    timeText,
                    likeCount,
                    commentsCount,
                    locationTitle,
                    content,
                    likersText
            ), ArrayList())
            bottomSeparator.setBackgroundColor(theme.primaryTextColor)

        }

        /**
         * Passes the user to the profile screen as its string form under the user key.
         */
        private fun openUserModal(user: User) {
            val intent = Intent(context2, UserModalActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.withLevel(level)
            intentBuilder.putString("user", user.toString())
            intentBuilder.apply()
            context2.startActivity(intent)
        }
    }

    /**
     * Builds the likers sentence from at most the first two likers plus likeCount. One liker gives
     * that name and the one label. Exactly two likers with likeCount 2 give "A & B" and the two
     * label. Otherwise the remaining count is likeCount minus 2, so two shown likers with
     * likeCount 5 give "A, B & 3" and the more label.
     */
    fun describeLikers(likable: Likable): String {

        // An empty likers list returns an empty string, which makes bind hide the line.
        if (likable.likers.size == 0) return ""

        // A single liker uses this form whatever likeCount says.
        if (likable.likers.size == 1) {
            return likable.likers[0].fullName + " " + translator.getString("like_likers.labels.one")
        } else if (likable.likers.size == 2 && likable.likeCount == 2) {
            return likable.likers[0].fullName + " & " + likable.likers[1].fullName + " " + translator.getString("like_likers.labels.two")
        }

        // Reached only with at least two likers. A third or later liker in the list is never
        // named, only counted through likeCount.
        val count = likable.likeCount - 2
        return likable.likers[0].fullName + ", " + likable.likers[1].fullName + " & " + count + " " + translator.getString("like_likers.labels.more")
    }
}
