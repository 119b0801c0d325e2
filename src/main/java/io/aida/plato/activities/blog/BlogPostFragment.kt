/*
 * Shows a single blog post: its title, cover, author, relative time, HTML body, like and comment
 * counts, likers summary and location, plus buttons for liking, commenting, sharing and opening
 * related modals. onCreate builds the loaders and the feature flags. loadData() with no arguments
 * tints the icons, finds every view and hides the controls the flags switch off. initViews looks
 * for the post in the loaded blog list and, if it is absent, fetches it alone through
 * loadData(showError). Every path that assigns a post then calls bindPost to copy it into the
 * views, including onEvent, which receives PostEvents from the EventBus, among them the ones the
 * like button posts after a server reply.
 */
package io.aida.plato.activities.blog

import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.LikesModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.base.LoadingFragment
import io.aida.plato.feature.BlogRepository
import io.aida.plato.feature.BookmarkLoader
import io.aida.plato.feature.Callback
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.feature.LikesStore
import io.aida.plato.feature.OrganisationService
import io.aida.plato.content.base.RecordStore
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.avatar.BitmapWriter
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import io.aida.plato.models.Blog
import io.aida.plato.models.BlogList
import io.aida.plato.models.ItemFeedback
import io.aida.plato.models.ItemSource
import io.aida.plato.models.User
import io.aida.plato.models.UserItem
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.UUID
import org.ocpsoft.prettytime.PrettyTime

class BlogPostFragment : LoadingFragment() {

    /**
     * Nullable view references; they stay null until loadData() looks them up, so each use relies
     * on that method having run first.
     */
    private var likeButton: ImageView? = null
    private var likeCountView: TextView? = null
    private var commentButton: ImageView? = null
    private var shareButton: ImageView? = null
    private var locationButton: ImageView? = null
    private var locationContainer: View? = null
    private var bottomSeparator: View? = null
    private var locationTitle: TextView? = null
    private var commentsCountView: TextView? = null
    /**
     * lateinit views are also assigned in loadData(); reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var container: View
    lateinit var author: AvatarView
    lateinit var image: CoverImageView
    lateinit var name: TextView
    lateinit var time: TextView
    lateinit var title: TextView
    /**
     * Icon bitmaps are tinted with the theme accent colour in loadData(); likeBitmap and
     * likeFilledBitmap are swapped on the like button to show the liked state.
     */
    private var likeBitmap: Bitmap? = null
    private var commentBitmap: Bitmap? = null
    private var likeFilledBitmap: Bitmap? = null
    /**
     * The post currently shown; bindPost and every click handler dereference it with !!, so it
     * must be set before they run.
     */
    var post: Blog? = null
    private var contentView: WebView? = null
    private var timeFormatter: PrettyTime? = null
    private var likeRepository: BookmarkLoader? = null
    private var blogLoader: BlogRepository? = null
    private var locationBitmap: Bitmap? = null
    private var avatarLoader: AvatarImageLoader? = null
    private var likersText: TextView? = null
    private var shareBitmap: Bitmap? = null
    /**
     * Per-feature switches for likes, comments and share, built from the feature config in
     * onCreate and read by both bindPost and loadData().
     */
    private var featureFlags: BlogSettings? = null

    override fun getLayoutId(): Int {
        return R.layout.blog
    }

    override fun refresh() {
        super.refresh()
        // Re-applies the theme on each refresh, so colours follow a theme change without
        // rebuilding the view.
        themer.themeRoot(view!!)
        themer.themeContainer(container,
                Arrays.asList<TextView>(title, name, time, likeCountView,
                        commentsCountView, locationTitle, likersText),
                ArrayList())
        // A transparent WebView lets the themed container background show behind the post body.
        contentView!!.setBackgroundColor(Color.TRANSPARENT)
        bottomSeparator!!.setBackgroundColor(themer.primaryTextColor)
    }

    /**
     * Full-screen fetch of one post by itemId, used when the post is not in the cached blog list
     * or when the user retries; showError is not read here.
     */
    override fun loadData(showError: Boolean) {
        // Hides content and the retry overlay and shows the spinner, so only the loading state is
        // visible while the request runs.
        container.visibility = View.GONE
        retryOverlay.visibility = View.GONE
        loadingOverlay.visibility = View.VISIBLE

        userService.loadUserGuarded()
        blogLoader!!.loadBlogPost(itemId!!, object : Callback<String> {
            override fun onError(errors: List<String>?) {
                // The callback can arrive after the fragment has left its activity, so the UI is
                // touched only while still attached; otherwise the result is dropped.
                if (isAttached()) {
                    ToastUtil.show(activity, localiser.translate("blog.message.error"))
                    loadingOverlay.visibility = View.GONE
                    // Swaps the spinner for the retry overlay, so the user can trigger the fetch
                    // again.
                    retryOverlay.visibility = View.VISIBLE
                }
            }

            override fun onSuccess(data: String) {
                if (isAttached()) {
                    // The response body is the post's JSON; it replaces post and is then bound
                    // before the container is revealed.
                    post = Blog(JsonHelper.parseJsonObject(data))
                    bindPost()
                    loadingOverlay.visibility = View.GONE
                    container.visibility = View.VISIBLE
                }
            }
        })
    }

    // Stores a user/item record for this post if none exists yet.
    private fun ensureLikeRecord() {
        // The lookup and insert are wrapped in a Refreshable handed to
        // AccessGuard.runIfAllowedOnly, so they happen only if that guard invokes refresh for this
        // level.
        AccessGuard.runIfAllowedOnly(activity, level, object : Refreshable {
            override fun refresh() {
                val repository: RecordStore<UserItem> = LikesStore(activity!!, featureId!!, level)
                // The store is keyed by itemId; an existing record is left untouched, so repeated
                // calls add no duplicates.
                if (repository.find(itemId!!) == null) {
                    val json = JsonObjectBuilder().apply {
                        put("user_id", PreferenceStore.getAttendeeIdentity(activity!!, level))
                        put("item_id", itemId)
                    }.json
                    val like = UserItem(json)
                    repository.add(like)
                }

            }
        })

    }

    private fun bindPost() {
        // Guards against binding after detach, because bindPost is also reached from asynchronous
        // callbacks and EventBus events.
        if (isAttached()) {
            title.text = post!!.title
            if (post!!.hasCover()) {
                image.visibility = View.VISIBLE
                image.setCover(post!!.cover)
            } else {
                image.visibility = View.GONE
            }

            // The likers line appears only when likes are enabled and describeLikers yields a
            // non-empty text; with no likers it returns an empty string and the line is hidden.
            if (featureFlags!!.showLikes() && StringUtils.isPresent(describeLikers(post!!))) {
                likersText!!.visibility = View.VISIBLE
                likersText!!.text = describeLikers(post!!)
            } else {
                likersText!!.visibility = View.GONE
            }

            val nullableCreator = post!!.firstCreator
            // Without a creator the avatar and name keep whatever they showed before.
            if (nullableCreator != null) {
                avatarLoader!!.loadImage(author, nullableCreator.photoUrl, nullableCreator.firstName)
                name.text = nullableCreator.fullName
            }

            time.text = timeFormatter!!.format(post!!.createdAt)
            // Wraps the post HTML in a styled page whose text colour comes from the theme's card
            // text colour and whose images shrink to the view width.
            val header = "<html><head><style>" +
                    "body{color: ${themer.style!!.textCard}}" +
                    "@font-face{font-family: RobotoLight;src: url('Roboto-Light.ttf')}" +
                    "body{font-family: RobotoLight;}" +
                    "figure{margin:0;display:block}" +
                    "figure img{max-width:100%;margin-top:1em;vertical-align:top}" +
                    "img{max-width:100%;margin-top:1em;vertical-align:top}" +
                    "figure:first-child img{margin-top:0}" +
                    "</style></head>"

            val html = "$header<body>${post!!.content}</body></html>"

            // The asset base URL lets the relative font URL in the header load Roboto-Light.ttf
            // from the app assets.
            contentView!!.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)

            // A count of 0 formats to an empty string, which also clears the accessibility
            // description; for example 3 gives the text "3" and the description "3 Comments".
            val commentsCount = formatCount(post!!.commentCount)
            commentsCountView!!.text = commentsCount
            if (StringUtils.isPresent(commentsCount)) {
                commentsCountView!!.contentDescription = "$commentsCount Comments"
            } else {
                commentsCountView!!.contentDescription = ""
            }

            val likeCount = formatCount(post!!.likeCount)
            likeCountView!!.text = likeCount
            if (StringUtils.isPresent(likeCount)) {
                likeCountView!!.contentDescription = "$likeCount Likes"
            } else {
                likeCountView!!.contentDescription = ""
            }

            // The liked icon is chosen by whether BookmarkLoader holds a record for the post
            // identity, and that check runs only if AccessGuard runs the block.
            AccessGuard.runIfAllowedOnly(activity, level, object : Refreshable {
                override fun refresh() {
                    if (likeRepository!!.find(post!!.identity) != null) {
                        showLikedIcon()
                    } else {
                        showUnlikedIcon()
                    }
                }
            })

            // The location row is shown only when the post carries a location, with its title as
            // the label.
            if (post!!.location != null) {
                locationContainer!!.visibility = View.VISIBLE
                locationTitle!!.text = post!!.location?.title
            } else {
                locationContainer!!.visibility = View.GONE
            }
        }
    }

    private fun showLikedIcon() {
        likeButton!!.setImageBitmap(likeFilledBitmap)
    }

    private fun showUnlikedIcon() {
        likeButton!!.setImageBitmap(likeBitmap)
    }

    /**
     * Turns a count into label text: zero becomes an empty string so the count is hidden, and
     * other values use their decimal form, so 12 becomes "12".
     */
    private fun formatCount(count: Int?): String {
        return if (count != null && count == 0) {
            ""
        } else {
            count.toString()
        }
    }

    /**
     * Builds the likers sentence from the first one or two likers and the total likeCount. With
     * one liker it gives "Ann " plus the one-liker label. With two likers and likeCount 2 it gives
     * "Ann & Bob " plus the two-liker label. With two likers and likeCount 5 it gives "Ann, Bob &
     * 3 " plus the more-likers label, since 5 − 2 = 3.
     */
    fun describeLikers(likable: ItemSource): String {
        return if (likable.likers.isEmpty()) {
            ""
        } else if (likable.likers.size == 1) {
            likable.likers[0].fullName +
                    " " +
                    localiser.translate("like_likers.labels.one")
        } else if (likable.likers.size == 2 &&
                likable.likeCount == 2) {
            likable.likers[0].fullName +
                    " & " +
                    likable.likers[1].fullName +
                    " " +
                    localiser.translate("like_likers.labels.two")
        } else {
            // The remainder counts the likes not named, so it comes from likeCount and not from
            // the size of the likers list.
            val likeCount = likable.likeCount - 2
            likable.likers[0].fullName +
                    ", " +
                    likable.likers[1].fullName +
                    " & " + likeCount +
                    " " +
                    localiser.translate("like_likers.labels.more")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PrettyTime formats createdAt as relative text, such as minutes ago, in the locale
        // AppConfig resolves for this level.
        timeFormatter = PrettyTime().apply {
            setLocale(AppConfig.resolveLocale(activity!!, level))
        }
        likeRepository = BookmarkLoader(activity!!, level, featureId!!)
        blogLoader = BlogRepository(activity!!, featureId!!, level)
        avatarLoader = AvatarImageLoader()
        val app = OrganisationService(activity!!, level).organisation
        // The !! makes a missing feature for featureId throw here, before any flag is read.
        val feature = app.getFeature(featureId!!)!!
        featureFlags = BlogSettings(feature.config)
    }

    override fun onDestroyView() {
        // Pairs with the register call in onViewCreated, so events stop once the views that
        // bindPost touches are destroyed.
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Called by EventBus for each posted PostEvent while this fragment is registered. Only blog
     * events whose identity matches the shown post replace it and rebind, so updates to other
     * items are ignored.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == Blog.itemType()) {
            val blog = Blog(JsonHelper.parseJsonObject(event.item))
            if (blog.identity == post?.identity) {
                post = blog
                bindPost()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering only after the view exists means onEvent can always reach the views bindPost
        // writes to.
        de.greenrobot.event.EventBus.getDefault().register(this)
    }


    override fun initViews() {
        // Loads the whole blog list through GuardedDispatcher, tied to this fragment, and then
        // resolves this post from it by itemId.
        blogLoader!!.load(object : GuardedDispatcher<BlogList>(this) {
            override fun onDispatch(success: Boolean, blogList: BlogList) {
                post = blogList.findById(itemId)
                // If the post is not in the list, the single-post fetch is used instead. That
                // fetch binds on success, so bindPost is not called here.
                if (post == null) {
                    loadData(true)
                } else {
                    bindPost()
                }
                // These run whether the post came from the list or is still being fetched.
                ensureLikeRecord()
                refreshData()
            }
        })
    }

    override fun setupViews() {
        image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Tapping the cover does nothing when the post has none; otherwise the cover URL
                // opens in the image modal.
                if (post!!.hasCover()) {
                    val intent = Intent(activity, ShowImageModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.put("url", post!!.coverUrl)
                    builder.build()
                    activity!!.startActivity(intent)
                }
            }
        })

        likersText!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Opens the likers list, identified by the post identity, its type and the feature
                // id.
                val intent = Intent(activity, LikesModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.put("identity", post!!.identity)
                builder.put("type", post!!.type)
                builder.put("feature_id", featureId)
                builder.build()
                activity!!.startActivity(intent)
            }
        })

        shareButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // ACTION_SEND carries the title as subject and the body as text, turned from HTML
                // into styled text by Html.fromHtml.
                try {
                    val intent = Intent(Intent.ACTION_SEND)
                    val item = post!!
                    if (StringUtils.isPresent(item.title)) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, item.title)
                    }
                    if (StringUtils.isPresent(item.content)) {
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(item.content))
                    }
                    // Only a cover the image view currently holds as a BitmapDrawable can be
                    // attached; otherwise the share falls back to text/plain.
                    val bitmap = (image.drawable as? BitmapDrawable)?.bitmap
                    if (item.hasCover() && bitmap != null) {
                        // The cover is written as a PNG under a random UUID name in the level's
                        // cache directory, and its file URI is attached as the stream.
                        val imageFile = File.createTempFile(UUID.randomUUID().toString(), ".png", FileUtils.getCacheDirectory(activity, level))
                        BitmapWriter.write(bitmap, imageFile)
                        intent.type = "image/*"
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile))
                    } else {
                        intent.type = "text/plain"
                    }

                    activity!!.startActivity(intent)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        })

        likeButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The like toggle runs only if AccessGuard.runIfAllowed invokes the block for this
                // level.
                AccessGuard.runIfAllowed(activity, level, object : Refreshable {
                    override fun refresh() {
                        val item = post!!
                        // The user/item pair is built up front so that a success callback can add
                        // it to or remove it from the local store.
                        val json = JsonObjectBuilder().apply() {
                            put("user_id", PreferenceStore.getAttendeeIdentity(activity!!, level))
                            put("item_id", item.identity)
                        }.json
                        val feedback = ItemFeedback(json)
                        // The branch is chosen by whether the local store already holds a record
                        // for this post identity.
                        if (likeRepository!!.find(item.identity) == null) {
                            showLikedIcon()
                            // Half opacity marks a request in flight; each success callback
                            // restores full opacity.
                            likeButton!!.alpha = 0.5f
                            likeRepository!!.requestUnlike(item, object : Callback<String> {
                                override fun onError(errors: List<String>?) {
                                    ToastUtil.show(activity, localiser.translate("connection.message.error"))
                                    likeButton!!.setImageBitmap(likeBitmap)
                                }

                                override fun onSuccess(data: String) {
                                    if (isAttached()) {
                                        likeButton!!.alpha = 1f
                                        if (isAttached()) {
                                            likeRepository!!.add(feedback)
                                            showLikedIcon()
                                            val blog = Blog(JsonHelper.parseJsonObject(data))
                                            // Counts are re-read from the server's reply instead
                                            // of being changed locally, so they match the server's
                                            // totals.
                                            likeCountView!!.text = formatCount(blog.likeCount)
                                            commentsCountView!!.text = formatCount(blog.commentCount)
                                            // Broadcasting the reply reaches this fragment's own
                                            // onEvent too, which replaces post and rebinds the
                                            // whole view.
                                            de.greenrobot.event.EventBus.getDefault().post(PostEvent(data, Blog.itemType()))
                                        }
                                    }
                                }
                            })
                        } else {
                            // This branch dims the button but does not change the icon before the
                            // reply arrives.
                            likeButton!!.alpha = 0.5f
                            likeRepository!!.requestLike(item, object : Callback<String> {
                                override fun onError(errors: List<String>?) {
                                    // On error the button stays at half opacity, since only
                                    // success restores it.
                                    ToastUtil.show(activity, localiser.translate("connection.message.error"))
                                }

                                override fun onSuccess(data: String) {
                                    if (isAttached()) {
                                        likeButton!!.alpha = 1f
                                        if (isAttached()) {
                                            likeRepository!!.remove(feedback)
                                            showUnlikedIcon()
                                            val blog = Blog(JsonHelper.parseJsonObject(data))
                                            likeCountView!!.text = formatCount(blog.likeCount)
                                            commentsCountView!!.text = formatCount(blog.commentCount)
                                            de.greenrobot.event.EventBus.getDefault().post(PostEvent(data, Blog.itemType()))
                                        }
                                    }
                                }
                            })
                        }

                    }
                })
            }
        })

        commentButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(activity, CommentsModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                // The comments modal gets the whole post serialised with toString, plus its
                // identity, feature id and blog item type.
                builder.put("data", post!!.toString())
                builder.put("identity", post!!.identity)
                builder.put("feature_id", featureId)
                builder.put("type", Blog.itemType())
                builder.build()
                activity!!.startActivity(intent)
            }
        })

        author.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Tapping the avatar does nothing when the post has no creator.
                val creator = post!!.firstCreator
                if (creator != null) {
                    openUserModal(creator)
                }
            }
        })

        locationContainer!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val location = post!!.location

                // The location modal opens only when the location has a map or details to show;
                // otherwise the tap is ignored.
                if (location != null && (location.canShowMap() || location.canShowDetails())) {
                    val intent = Intent(activity, LocationModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.put("location", location.toString())
                    builder.build()
                    activity!!.startActivity(intent)
                }
            }
        })

    }

    /**
     * Sets up the views rather than fetching: it tints the icons, assigns every view field and
     * hides controls by feature flag, so it must run before bindPost or refresh.
     */
    override fun loadData() {
        likeBitmap = ImageUtils.tint(activity!!, R.drawable.like, themer.accentColor)
        commentBitmap = ImageUtils.tint(activity!!, R.drawable.comments, themer.accentColor)
        likeFilledBitmap = ImageUtils.tint(activity!!, R.drawable.like_filled, themer.accentColor)
        locationBitmap = ImageUtils.tint(activity!!, R.drawable.location_black_filled, themer.accentColor)
        shareBitmap = ImageUtils.tint(activity!!, R.drawable.share, themer.accentColor)

        val root = view!!
        container = root.findViewById(R.id.container)
        image = root.findViewById<View>(R.id.image) as CoverImageView
        title = root.findViewById<View>(R.id.title) as TextView
        contentView = root.findViewById<View>(R.id.content) as WebView
        name = root.findViewById<View>(R.id.name) as TextView
        time = root.findViewById<View>(R.id.time) as TextView
        author = root.findViewById<View>(R.id.author) as AvatarView
        likeButton = root.findViewById<View>(R.id.like) as ImageView
        likeCountView = root.findViewById<View>(R.id.like_count) as TextView
        shareButton = root.findViewById<View>(R.id.share) as ImageView
        commentButton = root.findViewById<View>(R.id.comment) as ImageView
        commentsCountView = root.findViewById<View>(R.id.comments_count) as TextView
        locationButton = root.findViewById<View>(R.id.location) as ImageView
        locationContainer = root.findViewById(R.id.location_container)
        locationTitle = root.findViewById<View>(R.id.location_title) as TextView
        bottomSeparator = root.findViewById(R.id.bottom_separator)
        likersText = root.findViewById<View>(R.id.likers_text) as TextView

        commentButton!!.setImageBitmap(commentBitmap)
        likeButton!!.setImageBitmap(likeBitmap)
        locationButton!!.setImageBitmap(locationBitmap)
        shareButton!!.setImageBitmap(shareBitmap)

        // Each flag hides its own controls. Likes covers the button, the count and the likers
        // line, and comments covers the button and its count.
        if (!featureFlags!!.showShare()) shareButton!!.visibility = View.GONE
        if (!featureFlags!!.showLikes()) {
            likeButton!!.visibility = View.GONE
            likeCountView!!.visibility = View.GONE
            likersText!!.visibility = View.GONE
        }
        if (!featureFlags!!.showComments()) {
            commentButton!!.visibility = View.GONE
            commentsCountView!!.visibility = View.GONE
        }

        // The separator sits above the action row, so it goes only when all three actions are off;
        // with share alone enabled it stays.
        if (!featureFlags!!.showLikes() && !featureFlags!!.showComments() && !featureFlags!!.showShare()) {
            bottomSeparator!!.visibility = View.GONE
        }
    }

    /**
     * The user is passed to the modal as its toString form, under the key "user".
     */
    private fun openUserModal(user: User) {
        val intent = Intent(activity, UserModalActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.withLevel(level)
        builder.put("user", user.toString())
        builder.build()
        activity!!.startActivity(intent)
    }

}
