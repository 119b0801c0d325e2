/*
 * Shows one post in a card with its time, title, description, image and counts, lists the post's
 * comments below it, and lets the user add a comment or toggle an upvote or downvote. Launch
 * arguments supply the post as JSON, an identity, a feature id and a type string, and the type
 * string picks which repository fetches and posts comments. The view fields are bound in loadData
 * and then dereferenced with !!, so loadData has to run before refresh, setupViews and
 * onProgressHidden. A vote sends a request and records it in a local store. It clears any opposite
 * vote, rebuilds the post from the server reply and broadcasts a PostEvent. Comment events that
 * arrive between onViewCreated and onDestroyView are appended to the current adapter.
 */
package io.aida.plato.activities.forum

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.posts.CommentsAdapter
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.BaseFragment
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.feature.BookmarkLoader
import io.aida.plato.feature.DownvoteLoader
import io.aida.plato.feature.FeatureLikableService
import io.aida.plato.feature.ItemRepositoryBase
import io.aida.plato.feature.NotificationInteractions
import io.aida.plato.feature.PostVoteRepository
import io.aida.plato.feature.PresentationCommentsFeature
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.ActivityItem
import io.aida.plato.models.Blog
import io.aida.plato.models.Comment
import io.aida.plato.models.ItemRecord
import io.aida.plato.models.ItemReference
import io.aida.plato.models.Post
import io.aida.plato.models.Presentation
import io.aida.plato.models.SortedPostList
import io.aida.plato.models.UserList
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import org.ocpsoft.prettytime.PrettyTime
import java.util.Arrays

/**
 * Each view and icon field is null until loadData fills it, and the methods below unwrap those
 * fields with !!, so none of them may run before loadData.
 */
class ForumPostCommentsFragment : BaseFragment() {

    private var commentsCountView: TextView? = null
    private var upvoteCountView: TextView? = null
    private var topDescriptionView: TextView? = null
    private var titleView: TextView? = null
    private var contentImage: AspectImageView? = null

    /**
     * The tinted bitmaps are built once in loadData. Each vote button swaps between an empty icon
     * and a filled icon through the show* methods.
     */
    private var commentsIcon: Bitmap? = null
    private var upvoteIcon: Bitmap? = null
    private var downvoteIcon: Bitmap? = null

    private var upvoteFilledIcon: Bitmap? = null
    private var downvoteFilledIcon: Bitmap? = null
    private var commentEdit: EditText? = null
    private var commentsLabel: TextView? = null
    private var editContainer: View? = null
    private var postingProgress: ProgressWheel? = null
    private var commentsList: RecyclerView? = null
    /**
     * Chosen in onCreate from the type argument. If the type matches none of the four names, it
     * stays null.
     */
    private var loader: ItemRepositoryBase? = null

    private var commentsAdapter: CommentsAdapter? = null

    /**
     * The item type read from the arguments. It selects the loader, and it becomes the event type
     * when a newly posted comment is broadcast.
     */
    private var type: String? = null
    private var overlay: View? = null
    private var featureId: String? = null
    /**
     * The id passed to fetchDetails and postComment. It names the item whose comments are loaded
     * and added.
     */
    private var identity: String? = null
    private var overlayProgress: ProgressWheel? = null

    /**
     * Passed straight to CommentsAdapter. It is read from the arguments and defaults to false.
     */
    private var votable = false

    private var prettyTime: PrettyTime? = null
    /**
     * Replaced by a Post parsed from the reply after every successful vote request. bindPost also
     * reassigns it, so it always holds the last post drawn on the card.
     */
    private var post: Post? = null
    private var viewCache: HashMap<Any, Any>? = null

    private var postSeparator: View? = null
    private var downvoteView: ImageView? = null
    private var upvoteView: ImageView? = null
    private var commentView: ImageView? = null
    private var dotView: ImageView? = null
    private var postCard: View? = null
    private var sourceNameView: TextView? = null
    private var createdTimeView: TextView? = null


    /**
     * Hides the list and spins the overlay while fetchDetails runs. Both callbacks first check
     * isAttached, because the fragment may have been detached before the reply came back. Success
     * builds a new adapter through showCommentList, and failure only shows a toast. The method
     * runs when the progress wheel is hidden and again after each comment is posted, so the whole
     * list is fetched again each time.
     */
    private fun loadComments() {
        commentsList!!.visibility = View.GONE
        overlay!!.visibility = View.VISIBLE
        overlayProgress!!.spin()
        loader!!.fetchDetails(identity!!, object : ResultCallback<SortedPostList> {
            override fun onSuccess(data: SortedPostList) {
                if (isAttached()) {
                    commentsList!!.visibility = View.VISIBLE
                    overlay!!.visibility = View.GONE
                    showCommentList(data)
                }
            }

            override fun onFailure(errors: List<String>?) {
                if (isAttached()) {
                    commentsList!!.visibility = View.VISIBLE
                    overlay!!.visibility = View.GONE
                    ToastUtil.showToast(getActivity(), localiser!!.getString("comment.message.loading_error"))
                }
            }
        })
    }

    /**
     * Redraws the card from whatever post currently holds. The vote callbacks call it after
     * swapping in the post from the server, so the counts and icons show the new values.
     */
    private fun refreshPost() {
        showPostCard()
        bindPost(post!!)
    }

    /**
     * The vote callbacks use these accessors to dim a button to half opacity while its request is
     * in flight and to restore it afterwards.
     */
    fun getDownvoteView(): ImageView? {
        return downvoteView
    }

    fun getUpvoteView(): ImageView? {
        return upvoteView
    }

    /**
     * Resets the card before binding. The image and separator are hidden here, and bindCounts
     * turns the image back on only when the post has an image URL. The description is shown here,
     * but bindPost may hide it again.
     */
    fun showPostCard() {
        postCard!!.setVisibility(View.VISIBLE)
        contentImage!!.setVisibility(View.GONE)
        postSeparator!!.setVisibility(View.GONE)
        topDescriptionView!!.setVisibility(View.VISIBLE)
    }

    /**
     * These helpers only change the bitmap. The local vote stores are read and written by the
     * click handlers and bindCounts.
     */
    fun showDownvoteFilled() {
        downvoteView!!.setImageBitmap(downvoteFilledIcon)
    }

    fun showDownvoteEmpty() {
        downvoteView!!.setImageBitmap(downvoteIcon)
    }

    fun showUpvoteEmpty() {
        upvoteView!!.setImageBitmap(upvoteIcon)
    }

    fun showUpvoteFilled() {
        upvoteView!!.setImageBitmap(upvoteFilledIcon)
    }

    /**
     * The "post" argument is a JSON string that is turned into a Post. A missing type or post
     * argument throws at the !! unwrap. The feature id must also be present for three of the four
     * types, because only the ActivityItem branch builds its loader without it. For example, a
     * type equal to Presentation.getTypeName() yields a PresentationCommentsFeature.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        type = args!!.getString("type")
        val postString = args.getString("post")
        val postJson = JsonHelper.parseJsonObject(postString!!)
        post = Post(postJson)
        identity = args.getString("identity")
        featureId = args.getString("feature_id")
        votable = args.getBoolean("votable", false)

        // The when has no else branch, so an unknown type leaves loader unassigned.
        when (type) {
            Post.getTypeName() ->
                loader = FeatureLikableService(getActivity()!!, level, featureId!!)
            ActivityItem.getTypeName() ->
                loader = NotificationInteractions(getActivity()!!, level)
            Presentation.getTypeName() ->
                loader = PresentationCommentsFeature(getActivity()!!, level, featureId!!)
            Blog.getTypeName() ->
                loader = BookmarkLoader(getActivity()!!, level, featureId!!)
        }
    }

    /**
     * Unregisters from the EventBus before the base class tears down the view, which matches the
     * registration in onViewCreated. After that, no PostEvent can reach a fragment whose views are
     * gone.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        clearCache()
    }

    /**
     * The greenrobot EventBus delivers events to methods named onEvent. Only events whose type
     * equals the Comment type name are parsed. The comment is dropped if no adapter exists yet,
     * which is the case until the first fetch succeeds.
     */
    fun onEvent(postEvent: PostEvent) {
        var item: Comment? = null
        if (postEvent.type == Comment.getTypeName()) {
            item = Comment(JsonHelper.parseJsonObject(postEvent.item))
        }

        if (commentsAdapter != null && item != null) {
            commentsAdapter!!.addItem(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration happens only once the view exists, because onEvent writes into the adapter
        // that sits behind the list view.
        EventBus.getDefault().register(this)
    }

    /**
     * The fragment has no loading stage of its own, so the progress wheel is hidden at once.
     */
    override fun initViews() {
        hideProgressWheel()
    }

    /**
     * The card is bound before the comments are fetched. Both steps depend on the views and
     * localiser set in loadData.
     */
    override fun onProgressHidden() {
        refreshPost()
        loadComments()
    }

    /**
     * Builds a new store keyed by the post's feature id on every call, so each lookup reads the
     * current post. The cast throws if post is null, and the !! throws if context is null.
     */
    private fun createDownvoteLoader(context: Context?, level: OrganisationLevel): DownvoteLoader {
        val checkedContext = context!!
        val postId = (post as Post).getFeatureId()
        return DownvoteLoader(checkedContext, level, postId)
    }

    /**
     * This is the upvote counterpart of createDownvoteLoader and follows the same rules: a new
     * store per call, keyed by the post's feature id.
     */
    private fun createUpvoteLoader(context: Context?, level: OrganisationLevel): PostVoteRepository {
        val checkedContext = context!!
        val postId = (post as Post).getFeatureId()
        return PostVoteRepository(checkedContext, level, postId)
    }

    /**
     * The comment, upvote and downvote views are cast to AspectImageView, so the layout must
     * declare them with that type. Five icons are tinted with the accent colour, and the dot is
     * tinted with the primary text colour. Both vote buttons start empty, and bindCounts later
     * fills them from the local stores. PrettyTime takes the locale resolved for the level, so
     * relative times appear in that language. The localiser is created here because refresh and
     * setupViews read it with !!.
     */
    override fun loadData() {
        commentsList = view!!.findViewById<View>(R.id.list) as RecyclerView
        overlay = view!!.findViewById(R.id.overlay)
        commentEdit = view!!.findViewById<View>(R.id.comment_edit) as EditText
        postingProgress = view!!.findViewById<View>(R.id.posting_progress) as ProgressWheel
        overlayProgress = view!!.findViewById<View>(R.id.overlay_progress) as ProgressWheel
        editContainer = view!!.findViewById(R.id.edit_container)
        commentsLabel = view!!.findViewById<View>(R.id.comments_label) as TextView
        postCard = view!!.findViewById(R.id.forum_post_card)

        sourceNameView = view!!.findViewById<View>(R.id.source_name) as TextView
        createdTimeView = view!!.findViewById<View>(R.id.created_time) as TextView
        topDescriptionView = view!!.findViewById<View>(R.id.top_description) as TextView
        titleView = view!!.findViewById<View>(R.id.title_text) as TextView
        contentImage = view!!.findViewById<View>(R.id.content_image) as AspectImageView
        dotView = view!!.findViewById<View>(R.id.dot) as ImageView
        commentView = view!!.findViewById<View>(R.id.comment) as AspectImageView
        upvoteView = view!!.findViewById<View>(R.id.upvote) as AspectImageView
        downvoteView = view!!.findViewById<View>(R.id.downvote) as AspectImageView
        commentsCountView = view!!.findViewById<View>(R.id.comments_count) as TextView
        upvoteCountView = view!!.findViewById<View>(R.id.upvote_count) as TextView
        postSeparator = view!!.findViewById(R.id.bottom_separator)
        view!!.findViewById<View>(R.id.bottom_bar)

        commentsIcon = ImageUtils.tintedBitmap(getActivity()!!, R.drawable.comments, themer.accentColor)
        commentView!!.setImageBitmap(commentsIcon)
        upvoteIcon = ImageUtils.tintedBitmap(getActivity()!!, R.drawable.upvote, themer.accentColor)
        downvoteIcon = ImageUtils.tintedBitmap(getActivity()!!, R.drawable.downvote, themer.accentColor)

        upvoteFilledIcon = ImageUtils.tintedBitmap(getActivity()!!, R.drawable.upvote_filled, themer.accentColor)
        downvoteFilledIcon = ImageUtils.tintedBitmap(getActivity()!!, R.drawable.downvote_filled, themer.accentColor)

        val dot = ImageUtils.tintedBitmap(getActivity()!!, R.drawable.circle_selected, themer.primaryTextColor)

        upvoteView!!.setImageBitmap(upvoteIcon)
        downvoteView!!.setImageBitmap(downvoteIcon)
        dotView!!.setImageBitmap(dot)

        prettyTime = PrettyTime()
        prettyTime!!.setLocale(AppConfig.resolveLocale(getActivity()!!, level))
        localiser = LocalizedStrings(getActivity()!!, level)
        // Turns off nested scrolling on the comment list.
        commentsList!!.setNestedScrollingEnabled(false)
    }

    /**
     * Applies theme colours to the background, the comment box, the progress bar and the
     * separator. Only the source, time, description and comment-count text views get the card text
     * style, so the title and upvote count are left out.
     */
    override fun refresh() {
        themer.applyGradientBackground(view!!)
        themer.applySecondaryBackground(editContainer!!)
        // The cast to TextView makes the single element fit the list type that applyTextStyle
        // expects.
        themer.applyTextStyle(Arrays.asList((commentEdit as TextView?)!!))
        postingProgress!!.barColor = themer.primaryTextColor
        commentEdit!!.hint = localiser!!.getString("comment.labels.comments_hint")
        postSeparator!!.setBackgroundColor(themer.primaryTextColor)
        val card = postCard!!
        val textViews = Arrays.asList(sourceNameView!!, createdTimeView!!, topDescriptionView!!, commentsCountView!!)
        themer.applyCardStyle(card, textViews, ArrayList())
    }

    /**
     * The image is shown only when the URL has text. A comment count of 0 becomes "" with an empty
     * content description, while 3 becomes "3" with "3 Comments". The like count is written
     * through toString, so a value of 0 is still shown as "0".
     */
    private fun bindCounts(post: Post) {
        if (StringUtils.hasText(post.imageUrl)) {
            contentImage!!.setVisibility(View.VISIBLE)
            loadImage(post.imageUrl!!)
        }
        val commentCount = formatCount(post.commentCount)
        commentsCountView!!.text = commentCount
        if(StringUtils.hasText(commentCount)) {
            commentsCountView!!.contentDescription = "$commentCount Comments"
        }
        else {
            commentsCountView!!.contentDescription = ""
        }
        val likesCount = post.likeCount.toString()
        upvoteCountView!!.text = likesCount

        if(StringUtils.hasText(likesCount)) {
            upvoteCountView!!.contentDescription = "$likesCount Up Votes"
        }
        else {
            upvoteCountView!!.contentDescription = ""
        }

        // Icon state comes from the local vote stores, not from the post itself. The lookup only
        // runs when AccessGuard allows it for this level.
        AccessGuard.runIfAllowedOnly(getActivity(), level, object : Refreshable {
            override fun refresh() {
                // A record stored under the post's identity means the user voted. For example, an
                // existing upvote record gives the filled upvote icon, and a missing one gives the
                // empty icon.
                val postLikeRecord = createUpvoteLoader(getActivity(), level).findById(post.identity)
                if (postLikeRecord != null) {
                    showUpvoteFilled()
                } else {
                    showUpvoteEmpty()
                }

                val postDislikeRecord = createDownvoteLoader(getActivity(), level).findById(post.identity)
                if (postDislikeRecord != null) {
                    showDownvoteFilled()
                } else {
                    showDownvoteEmpty()
                }

            }
        })

    }

    /**
     * The label is built from the size, so 4 comments read "4 comments". A new adapter replaces
     * the old one on every fetch, which drops any comments that onEvent appended earlier. The
     * adapter is passed through wrapAdapter before the list gets it.
     */
    private fun showCommentList(comments: SortedPostList) {
        commentsLabel!!.text = comments.size.toString() + " comments"
        val layoutManager = LinearLayoutManager(getActivity())
        commentsAdapter = CommentsAdapter(getActivity()!!, level, comments, featureId!!, votable, UserList())
        commentsList!!.layoutManager = layoutManager
        commentsList!!.setHasFixedSize(true)
        commentsList!!.adapter = wrapAdapter(commentsAdapter!!)

    }

    /**
     * The created time is written as relative text. The description and title are hidden when they
     * have no text. Post is stored before bindCounts runs, because the vote lookups and later
     * clicks read it.
     */
    fun bindPost(timelineItem: Post) {

        createdTimeView!!.text = prettyTime!!.format(timelineItem.createdAt)

        if (StringUtils.hasText(timelineItem.getTopDescription())) {
            topDescriptionView!!.visibility = View.VISIBLE
            topDescriptionView!!.text = timelineItem.getTopDescription()
        } else {
            topDescriptionView!!.visibility = View.GONE
        }

        if (StringUtils.hasText(timelineItem.getTitle())) {
            titleView!!.visibility = View.VISIBLE
            titleView!!.text = timelineItem.getTitle()
        } else {
            titleView!!.visibility = View.GONE
        }

        sourceNameView!!.text = timelineItem.sourceName
        post = timelineItem
        bindCounts(timelineItem)
    }

    /**
     * Only the Done action triggers a post. A blank comment shows the validation toast and returns
     * true, which consumes the action. Every other path, including a started post, returns false.
     */
    override fun setupViews() {
        postingProgress!!.visibility = View.GONE
        commentEdit!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val comment = commentEdit!!.text.toString()
                if (StringUtils.isBlank(comment)) {
                    ToastUtil.showAlertToast(getActivity(), localiser!!.getString("comment.message.validation"))
                    return@setOnEditorActionListener true
                }
                postingProgress!!.visibility = View.VISIBLE
                postingProgress!!.spin()
                // On success, the text is cleared and the list is fetched again. The reply is also
                // broadcast with this fragment's type, and a long toast confirms the post.
                loader!!.postComment(identity!!, comment, object : ResultCallback<String> {
                    override fun onSuccess(data: String) {
                        if (isAttached()) {
                            postingProgress!!.visibility = View.GONE
                            commentEdit!!.setText("")
                            loadComments()
                            EventBus.getDefault().post(PostEvent(data, type!!))
                            ToastUtil.showLongToast(getActivity(), localiser!!.getString("comment.message.success"))
                        }
                    }

                    override fun onFailure(errors: List<String>?) {
                        postingProgress?.visibility = View.GONE
                        ToastUtil.showToast(getActivity(), localiser!!.getString("comment.message.error"))
                    }
                })

            }
            return@setOnEditorActionListener false
        }


        // AccessGuard gates each click. The handler builds an ItemRecord holding the attendee id
        // and post identity. It then likes or unlikes the post depending on whether the local like
        // store already has a record under that identity.
        upvoteView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AccessGuard.runIfAllowed(getActivity(), level, object : Refreshable {
                    override fun refresh() {

                        val builder = JsonObjectBuilder()
                        builder.putString("user_id", PreferenceStore.getAttendeeIdentity(getActivity()!!, level))
                        builder.putString("item_id", post!!.identity)
                        val postLike = ItemRecord(builder.json)

                        val loaderForLike = createUpvoteLoader(getActivity(), level)
                        val loaderForDislike = createDownvoteLoader(getActivity(), level)


                        // No local record means this click is a like. The filled icon is shown
                        // before the reply arrives, and the button is dimmed until the request
                        // finishes.
                        if (loaderForLike.findById(post!!.identity) == null) {

                            showUpvoteFilled()

                            getUpvoteView()!!.alpha = 0.5f

                            // On success, the like is stored, and any stored downvote for the post
                            // is deleted so at most one vote stays recorded. The post is then
                            // rebuilt from the reply JSON and redrawn. The event uses the post id
                            // as its type.
                            loaderForLike.requestLike(post!!, object : ResultCallback<String> {
                                override fun onSuccess(data: String) {
                                    getUpvoteView()!!.alpha = 1f
                                    // Store the vote locally; the result is not needed here
                                    loaderForLike.saveRecord(postLike, object : ResultCallback<String> {
                                        override fun onSuccess(data: String) {}

                                        override fun onFailure(errors: List<String>) {}
                                    })
                                    val loadedRecord = loaderForDislike.findById((post as Post).identity) as ItemReference?
                                    if (loadedRecord != null) {
                                        loaderForDislike.deleteRecord(loadedRecord)
                                    }
                                    showDownvoteEmpty()
                                    showUpvoteFilled()
                                    val postObject = JsonHelper.parseJsonObject(data)
                                    post = Post(postObject)
                                    refreshPost()
                                    EventBus.getDefault().post(PostEvent(data, post!!.getPostId()))
                                }

                                // The icon was filled before the request, so a failure restores
                                // the empty icon along with full opacity.
                                override fun onFailure(errors: List<String>) {
                                    getUpvoteView()!!.alpha = 1f
                                    ToastUtil.showToast(getActivity(), "Up Vote failed")
                                    showUpvoteEmpty()
                                }
                            })
                        } else {
                            // A record exists, so this click removes the like. The icon changes
                            // only after the request succeeds, when the local record is deleted
                            // and the post is redrawn from the reply.
                            getUpvoteView()!!.alpha = 0.5f
                            loaderForLike.requestUnlike(post!!, object : ResultCallback<String> {
                                override fun onSuccess(data: String) {
                                    getUpvoteView()!!.alpha = 1f
                                    loaderForLike.deleteRecord(postLike)
                                    showUpvoteEmpty()
                                    val postObject = JsonHelper.parseJsonObject(data)
                                    post = Post(postObject)
                                    refreshPost()
                                    EventBus.getDefault().post(PostEvent(data, post!!.getPostId()))
                                }

                                // Nothing was changed ahead of time on this path, so a failure
                                // only restores opacity and shows a toast.
                                override fun onFailure(errors: List<String>) {
                                    getUpvoteView()?.alpha = 1f
                                    ToastUtil.showToast(getActivity(), "Post Removing Up Vote failed")
                                }
                            })
                        }
                    }
                })
            }
        });

        // This handler mirrors the upvote handler. It uses an ItemReference and the downvote
        // store, and a successful downvote deletes any stored upvote record.
        downvoteView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AccessGuard.runIfAllowed(getActivity(), level, object : Refreshable {
                    override fun refresh() {


                        val builder = JsonObjectBuilder()
                        builder.putString("user_id", PreferenceStore.getAttendeeIdentity(getActivity()!!, level))
                        builder.putString("item_id", post!!.identity)
                        val postDislike = ItemReference(builder.json)

                        val loaderForDislike = createDownvoteLoader(getActivity(), level)
                        val loaderForLike = createUpvoteLoader(getActivity(), level)

                        // No local downvote means this click adds one. The icon is filled and the
                        // button dimmed while the request runs.
                        if (loaderForDislike.findById(post!!.identity) == null) {

                            showDownvoteFilled()
                            getDownvoteView()!!.alpha = 0.5f
                            loaderForDislike.requestDownvote(post!!, object : ResultCallback<String> {
                                override fun onSuccess(data: String) {
                                    getDownvoteView()!!.alpha = 1f
                                    // Store the vote locally; the result is not needed here
                                    loaderForDislike.saveRecord(postDislike, object : ResultCallback<String> {
                                        override fun onSuccess(data: String) {}

                                        override fun onFailure(errors: List<String>) {}
                                    })
                                    val loadedRecord = loaderForLike.findById(post!!.identity) as ItemRecord?
                                    if (loadedRecord != null) {
                                        loaderForLike.deleteRecord(loadedRecord)
                                    }
                                    showUpvoteEmpty()
                                    showDownvoteFilled()
                                    val postObject = JsonHelper.parseJsonObject(data)
                                    post = Post(postObject)
                                    refreshPost()
                                    EventBus.getDefault().post(PostEvent(data, post!!.getPostId()))
                                }

                                // A failure reverses the filled icon that was set ahead of time.
                                override fun onFailure(errors: List<String>) {
                                    getDownvoteView()!!.alpha = 1f
                                    ToastUtil.showToast(getActivity(), "Down Vote failed")
                                    showDownvoteEmpty()
                                }
                            })
                        } else {

                            // Removing a downvote changes the icon only after success, when the
                            // local record is deleted and the post is redrawn from the reply.
                            getDownvoteView()!!.alpha = 0.5f
                            loaderForDislike.requestRemoveDownvote(post!!, object : ResultCallback<String> {
                                override fun onSuccess(data: String) {
                                    getDownvoteView()!!.alpha = 1f
                                    loaderForDislike.deleteRecord(postDislike)
                                    showDownvoteEmpty()
                                    val postObject = JsonHelper.parseJsonObject(data)
                                    post = Post(postObject)
                                    refreshPost()
                                    EventBus.getDefault().post(PostEvent(data, post!!.getPostId()))
                                }

                                override fun onFailure(errors: List<String>) {
                                    getDownvoteView()?.alpha = 1f
                                    ToastUtil.showToast(getActivity(), "Post Removing Down Vote failed")
                                }
                            })
                        }
                    }
                })
            }
        });

        // Without an attendee identity, commenting is switched off and the hint explains why. The
        // vote buttons keep their listeners, and AccessGuard decides whether those run.
        if (!PreferenceStore.hasAttendeeIdentity(getActivity()!!, level)) {
            commentEdit!!.isEnabled = false
            commentEdit!!.hint = localiser!!.getString("comment.message.login_to_post")
        }


    }

    /**
     * A count of 0 maps to an empty string so no number is shown, and a count of 12 maps to "12".
     */
    private fun formatCount(count: Int?): String {
        return if (count == 0) "" else count.toString()
    }

    /**
     * Picasso shows the placeholder drawable until the image at the URL has loaded into the
     * content view.
     */
    private fun loadImage(url: String) {
        Picasso.get().load(url).placeholder(R.drawable.image_loading_placeholder).into(contentImage)
    }

    /**
     * Runs from onDestroyView after the base teardown, emptying the map when one exists.
     */
    override fun clearCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Layout inflated for this fragment. It must contain every id that loadData looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.forum_post_comments
    }
}
