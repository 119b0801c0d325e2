/*
 * Shows one question, post, activity, presentation or blog item with its comment thread, and lets
 * the user post a comment and up- or downvote the item. onCreate parses the item and session from
 * JSON arguments and picks the comment service from the "type" argument. Once the progress wheel
 * is hidden, the item card is bound from that data and the comments are fetched through the same
 * service into a CommentsAdapter. Each vote click checks the local vote repositories, sends the
 * toggle to the server, then updates the local store, replaces `item` with the server's JSON and
 * rebinds the counts. Every change is broadcast as a PostEvent on the default EventBus; this
 * fragment also listens for such events while its view exists and appends comments.
 */
package io.aida.plato.activities.agenda

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import com.pnikosis.materialishprogress.ProgressWheel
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
import io.aida.plato.feature.DownvoteRepository
import io.aida.plato.feature.FeatureLikableService
import io.aida.plato.feature.ItemRepositoryBase
import io.aida.plato.feature.NotificationInteractions
import io.aida.plato.feature.PresentationCommentsFeature
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.SessionCommentList
import io.aida.plato.feature.UpvoteRepository
import io.aida.plato.models.ActivityItem
import io.aida.plato.models.Blog
import io.aida.plato.models.Comment
import io.aida.plato.models.Downvote
import io.aida.plato.models.Post
import io.aida.plato.models.Presentation
import io.aida.plato.models.QuestionItem
import io.aida.plato.models.Session2
import io.aida.plato.models.SortedPostList
import io.aida.plato.models.Upvote
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import org.ocpsoft.prettytime.PrettyTime
import java.util.ArrayList

/**
 * Requires the string arguments "type", "session_question", "session", "identity" and
 * "feature_id"; each is read with a non-null assertion in onCreate, so a missing one throws there.
 * "votable" is optional and defaults to false.
 */
class PostCommentsFragment : BaseFragment() {

    /**
     * Key of the commented item; passed to both postComment and fetchDetails, so posting and
     * loading address the same thread.
     */
    private lateinit var identity: String
    private lateinit var featureId: String
    /**
     * Starts as the parsed "session_question" argument. It is replaced by the server response
     * after every successful vote and again in bindItem, so later clicks and rebinding read the
     * latest counts.
     */
    private lateinit var item: QuestionItem
    private lateinit var session: Session2
    /**
     * Set only in onCreate, from the `when` on type. Type must match one of its branches, or the
     * first access to this lateinit property throws.
     */
    private lateinit var likableService: ItemRepositoryBase
    /**
     * Stays null until the first successful comment load; until then onEvent drops incoming
     * comments.
     */
    private var commentsAdapter: CommentsAdapter? = null
    private var commentIcon: Bitmap? = null
    private lateinit var prettyTime: PrettyTime
    /**
     * Not used for this item's own voting; it is only forwarded to CommentsAdapter.
     */
    private var votable = false
    /**
     * Also tags the PostEvent sent after a comment is posted.
     */
    private lateinit var type: String
    /**
     * The four vote bitmaps are tinted once in loadData; the show* methods only swap them, so
     * those methods must not run before loadData.
     */
    private var upvoteIcon: Bitmap? = null
    private var downvoteIcon: Bitmap? = null
    private var upvoteFilledIcon: Bitmap? = null
    private var downvoteFilledIcon: Bitmap? = null
    private val avatarLoader = AvatarImageLoader()

    /**
     * Hides the wheel at once instead of waiting for a load; the first bind then happens in
     * onProgressHidden.
     */
    override fun initViews() {
        hideProgressWheel()
    }

    /**
     * The card is bound from the argument data before the comment request starts, so the item is
     * visible while comments load.
     */
    override fun onProgressHidden() {
        refreshItem()
        loadComments()
    }

    override fun getLayoutId(): Int {
        return R.layout.session_question_comments
    }

    /**
     * Tints every icon with the theme accent color; the filled variants are kept for the vote
     * state, while the empty ones are shown first.
     */
    override fun loadData() {
        commentIcon = ImageUtils.tinted(activity!!, R.drawable.comments, themer.getAccentColor())
        this.requireView().findViewById<AspectImageView>(ViewIds.comment).setImageBitmap(commentIcon)
        upvoteIcon = ImageUtils.tinted(activity!!, R.drawable.upvote, themer.getAccentColor())
        downvoteIcon = ImageUtils.tinted(activity!!, R.drawable.downvote, themer.getAccentColor())
        upvoteFilledIcon = ImageUtils.tinted(activity!!, R.drawable.upvote_filled, themer.getAccentColor())
        downvoteFilledIcon = ImageUtils.tinted(activity!!, R.drawable.downvote_filled, themer.getAccentColor())
        this.requireView().findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteIcon)
        this.requireView().findViewById<AspectImageView>(ViewIds.downvote).setImageBitmap(downvoteIcon)

        prettyTime = PrettyTime()
        // PrettyTime renders relative times such as "3 hours ago"; the locale comes from the app
        // config for this organisation level.
        prettyTime.setLocale(AppConfig.resolveLocale(activity!!, level))
        localiser = LocalizedStrings(activity!!, level)
        val listView = this.requireView().findViewById<RecyclerView>(ViewIds.list)
        // Turns off the list's own nested scrolling so it does not scroll separately from its
        // container.
        listView.isNestedScrollingEnabled = false
    }

    /**
     * Applies theme colors and the card style; it only styles and does not bind data.
     */
    override fun refresh() {
        val background = this.requireView().findViewById<RelativeLayout>(ViewIds.background)
        themer.applyGradientBackground(background)
        val editContainer = this.requireView().findViewById<RelativeLayout>(ViewIds.edit_container)
        themer.applySecondaryBackground(editContainer)
        val commentEdit = this.requireView().findViewById<EditText>(ViewIds.comment_edit)
        themer.applyTextStyle(listOf(commentEdit))
        val postingProgress = this.requireView().findViewById<ProgressWheel>(ViewIds.posting_progress)
        postingProgress.barColor = themer.getPrimaryTextColor()
        commentEdit.hint = localiser.getString("comment.labels.comments_hint")

        val bottomSeparator = this.requireView().findViewById<View>(ViewIds.bottom_separator)
        bottomSeparator.setBackgroundColor(themer.getPrimaryTextColor())

        val forumPostCard = this.requireView().findViewById<LinearLayout>(ViewIds.forum_post_card)
        val views = listOf<TextView>(
                this.requireView().findViewById<TextView>(ViewIds.name),
                this.requireView().findViewById<TextView>(ViewIds.created_time),
                this.requireView().findViewById<TextView>(ViewIds.top_description),
                this.requireView().findViewById<TextView>(ViewIds.comments_count)
        )
        // Empty list: the card has no button views to style.
        val buttons = ArrayList<TextView>()
        themer.applyCardStyle(forumPostCard, views, buttons)
    }

    override fun setupViews() {
        this.requireView().findViewById<ProgressWheel>(ViewIds.posting_progress).visibility = View.GONE
        this.requireView().findViewById<EditText>(ViewIds.comment_edit).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME "done" action posts; any other action skips this block and returns
                // false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val text = this@PostCommentsFragment.requireView().findViewById<EditText>(ViewIds.comment_edit).text.toString()
                    // Blank input shows a warning and returns true, so nothing is sent.
                    if (StringUtils.isEmpty(text)) {
                        ToastUtil.showWarning(activity!!, localiser.getString("comment.message.validation"))
                        return true
                    }
                    // The posting wheel stays visible until onSuccess hides it.
                    this@PostCommentsFragment.requireView().findViewById<ProgressWheel>(ViewIds.posting_progress).visibility = View.VISIBLE
                    this@PostCommentsFragment.requireView().findViewById<ProgressWheel>(ViewIds.posting_progress).spin()
                    likableService.postComment(identity, text, object : ResultCallback<String> {
                        override fun onError(errors: List<String>?) {
                            ToastUtil.showError(activity!!, localiser.getString("comment.message.error"))
                        }

                        override fun onSuccess(data: String) {
                            // The reply can arrive after the view is gone, and requireView would
                            // then throw, so every UI step waits for this check.
                            if (this@PostCommentsFragment.isAttached()) {
                                this@PostCommentsFragment.requireView().findViewById<ProgressWheel>(ViewIds.posting_progress).visibility = View.GONE
                                this@PostCommentsFragment.requireView().findViewById<EditText>(ViewIds.comment_edit).setText("")
                                // Reloads the whole thread from the server so the list includes
                                // the new comment.
                                loadComments()
                                // Broadcast with this fragment's type; onEvent here only appends
                                // when that type equals the comment type.
                                EventBus.getDefault().post(PostEvent(data, type))
                                ToastUtil.showSuccess(activity!!, localiser.getString("comment.message.success"))
                            }
                        }
                    })
                }
                // Returning false after posting lets TextView also run its default handling of the
                // action.
                return false
            }
        })

        // Toggles the upvote. No locally stored upvote means cast one; otherwise the existing vote
        // is withdrawn.
        this.requireView().findViewById<AspectImageView>(ViewIds.upvote).setOnClickListener {
            AccessGuard.runWhenAllowed(activity!!, level, object : Refreshable {
                override fun refresh() {
                    // Builds the local vote record (user id plus item id) that is saved after a
                    // successful cast, or removed after a successful withdrawal.
                    val builder = JsonObjectBuilder()
                    builder.put("user_id", PreferenceStore.getUserId(activity!!, level))
                    builder.put("item_id", item.id)
                    val upvote = Upvote(builder.build())
                    val upvotes = upvoteRepository(activity!!, level)
                    val downvotes = downvoteRepository(activity!!, level)
                    // The local repository, not the server, decides which way the toggle goes.
                    if (upvotes.find(item.id) == null) {
                        // The filled icon is shown at once and the button dimmed to half opacity
                        // while the request runs; onError restores full opacity and the empty
                        // icon.
                        showUpvoteFilled()
                        this@PostCommentsFragment.requireView().findViewById<AspectImageView>(ViewIds.upvote).alpha = 0.5f
                        upvotes.upvote(item, object : ResultCallback<String> {
                            override fun onError(errors: List<String>) {
                                this@PostCommentsFragment.requireView().findViewById<AspectImageView>(ViewIds.upvote).alpha = 1.0f
                                ToastUtil.showError(activity!!, "Up Vote failed")
                                showUpvoteEmpty()
                            }

                            override fun onSuccess(data: String) {
                                val attached = this@PostCommentsFragment.isAttached()
                                if (attached) {
                                    this@PostCommentsFragment.requireView().findViewById<AspectImageView>(ViewIds.upvote).alpha = 1.0f
                                }
                                // Remember the vote locally and drop an opposite downvote
                                upvotes.save(upvote, AgendaIndexListenerB())
                                val downvote = downvotes.find(item.id)
                                if (downvote != null) {
                                    downvotes.remove(downvote)
                                }
                                // The server response carries the updated item, so netVotes and
                                // commentCount come from the server, not from local arithmetic.
                                item = QuestionItem(JsonHelper.parseJsonObject(data))
                                // Local storage is updated even when detached; only the icon and
                                // count updates need the view.
                                if (attached) {
                                    showDownvoteEmpty()
                                    showUpvoteFilled()
                                    refreshItem()
                                }
                                // Tagged with the item's own type so other screens can update the
                                // same item.
                                EventBus.getDefault().post(PostEvent(data, item.type))
                            }
                        })
                    } else {
                        // On withdrawal the icon stays filled until the server confirms; onError
                        // shows a toast but leaves the button at half opacity.
                        this@PostCommentsFragment.requireView().findViewById<AspectImageView>(ViewIds.upvote).alpha = 0.5f
                        upvotes.removeUpvote(item, object : ResultCallback<String> {
                            override fun onError(errors: List<String>) {
                                ToastUtil.showError(activity!!, "Post Removing Up Vote failed")
                            }

                            override fun onSuccess(data: String) {
                                // Removes a record built from the same user id and item id as the
                                // one saved when voting.
                                upvotes.remove(upvote)
                                item = QuestionItem(JsonHelper.parseJsonObject(data))
                                if (this@PostCommentsFragment.isAttached()) {
                                    this@PostCommentsFragment.requireView().findViewById<AspectImageView>(ViewIds.upvote).alpha = 1.0f
                                    showUpvoteEmpty()
                                    refreshItem()
                                }
                                EventBus.getDefault().post(PostEvent(data, item.type))
                            }
                        })
                    }
                }
            })
        }

        // Mirror of the upvote handler: casting a downvote drops any local upvote, and withdrawing
        // only clears the downvote.
        this.requireView().findViewById<AspectImageView>(ViewIds.downvote).setOnClickListener {
            AccessGuard.runWhenAllowed(activity!!, level, object : Refreshable {
                override fun refresh() {
                    val builder = JsonObjectBuilder()
                    builder.put("user_id", PreferenceStore.getUserId(activity!!, level))
                    builder.put("item_id", item.id)
                    val downvote = Downvote(builder.build())
                    val downvotes = downvoteRepository(activity!!, level)
                    val upvotes = upvoteRepository(activity!!, level)
                    // A missing local downvote means cast; for example, an item with a stored
                    // upvote goes down this branch, and onSuccess then removes that upvote.
                    if (downvotes.find(item.id) == null) {
                        showDownvoteFilled()
                        this@PostCommentsFragment.requireView().findViewById<AspectImageView>(ViewIds.downvote).alpha = 0.5f
                        downvotes.downvote(item, object : ResultCallback<String> {
                            override fun onError(errors: List<String>) {
                                this@PostCommentsFragment.requireView().findViewById<AspectImageView>(ViewIds.downvote).alpha = 1.0f
                                ToastUtil.showError(activity!!, "Down Vote failed")
                                showDownvoteEmpty()
                            }

                            override fun onSuccess(data: String) {
                                val attached = this@PostCommentsFragment.isAttached()
                                if (attached) {
                                    this@PostCommentsFragment.requireView().findViewById<AspectImageView>(ViewIds.downvote).alpha = 1.0f
                                }
                                // Remember the vote locally and drop an opposite upvote
                                downvotes.save(downvote, AgendaIndexListenerC())
                                val upvote = upvotes.find(item.id)
                                if (upvote != null) {
                                    upvotes.remove(upvote)
                                }
                                item = QuestionItem(JsonHelper.parseJsonObject(data))
                                if (attached) {
                                    showUpvoteEmpty()
                                    showDownvoteFilled()
                                    refreshItem()
                                }
                                EventBus.getDefault().post(PostEvent(data, item.type))
                            }
                        })
                    } else {
                        this@PostCommentsFragment.requireView().findViewById<AspectImageView>(ViewIds.downvote).alpha = 0.5f
                        downvotes.removeDownvote(item, object : ResultCallback<String> {
                            override fun onError(errors: List<String>) {
                                ToastUtil.showError(activity!!, "Post Removing Down Vote failed")
                            }

                            override fun onSuccess(data: String) {
                                downvotes.remove(downvote)
                                item = QuestionItem(JsonHelper.parseJsonObject(data))
                                if (this@PostCommentsFragment.isAttached()) {
                                    this@PostCommentsFragment.requireView().findViewById<AspectImageView>(ViewIds.downvote).alpha = 1.0f
                                    showDownvoteEmpty()
                                    refreshItem()
                                }
                                EventBus.getDefault().post(PostEvent(data, item.type))
                            }
                        })
                    }
                }
            })
        }

        // Logged-out users get a disabled field whose hint asks them to log in; voting still goes
        // through AccessGuard.
        if (!PreferenceStore.isLoggedIn(activity!!, level)) {
            val commentEdit = this.requireView().findViewById<EditText>(ViewIds.comment_edit)
            commentEdit.isEnabled = false
            commentEdit.hint = localiser.getString("comment.message.login_to_post")
        }
    }

    /**
     * Parses all arguments before any view work; later callbacks rely on item, session and
     * likableService being set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        type = args.getString("type")!!
        item = QuestionItem(JsonHelper.parseJsonObject(args.getString("session_question")!!))
        session = Session2(JsonHelper.parseJsonObject(args.getString("session")!!))
        identity = args.getString("identity")!!
        featureId = args.getString("feature_id")!!
        votable = args.getBoolean("votable", false)

        // Each item type uses its own service for comments, all typed as ItemRepositoryBase.
        // "QUESTION" is the only branch that also scopes by the item's sessionIdentity.
        when {
            type == "QUESTION" -> {
                likableService = SessionCommentList(activity!!, level, featureId, item.sessionIdentity)
            }
            type == Post.postType() -> likableService = FeatureLikableService(activity!!, level, featureId)
            type == ActivityItem.activityType() -> likableService = NotificationInteractions(activity!!, level)
            type == Presentation.presentationType() -> likableService = PresentationCommentsFeature(activity!!, level, featureId)
            type == Blog.blogType() -> likableService = BookmarkLoader(activity!!, level, featureId)
        }
    }

    /**
     * Unregisters before the view is torn down, pairing with the register call in onViewCreated,
     * so onEvent never runs without a view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * EventBus calls this for each PostEvent posted while the fragment is registered, including
     * its own. Only comment-type events are parsed and appended; vote events and events that
     * arrive before the adapter exists are ignored.
     */
    fun onEvent(event: PostEvent) {
        var c: Comment? = null
        if (event.type == Comment.commentType()) {
            c = Comment(JsonHelper.parseJsonObject(event.item))
        }
        if (commentsAdapter != null && c != null) {
            commentsAdapter!!.addItem(c)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * Fills the card text, stores the item as current and then binds counts and vote icons. An
     * empty body hides the description.
     */
    fun bindItem(timelineItem: QuestionItem) {
        this.requireView().findViewById<TextView>(ViewIds.created_time).text = prettyTime.format(timelineItem.timestamp)
        if (StringUtils.isNotEmpty(timelineItem.body)) {
            this.requireView().findViewById<TextView>(ViewIds.top_description).visibility = View.VISIBLE
            this.requireView().findViewById<TextView>(ViewIds.top_description).setText(timelineItem.body)
        } else {
            this.requireView().findViewById<TextView>(ViewIds.top_description).visibility = View.GONE
        }
        this.requireView().findViewById<TextView>(ViewIds.name).text = timelineItem.userName
        item = timelineItem
        bindCounts(item)
    }

    /**
     * The avatar reads the field `this.item`, while the counts read the parameter; bindItem
     * assigns the field first, so both refer to the same object.
     */
    private fun bindCounts(item: QuestionItem) {
        val avatarView = this.requireView().findViewById<AvatarView>(ViewIds.source_image_profile)
        val avatarUrl = this.item.user.avatarUrl()
        avatarLoader.loadAvatar(avatarView, avatarUrl, this.item.user.displayName())

        // A zero count becomes an empty string, leaving the label and its accessibility
        // description blank; 12 shows "12" and reads "12 Comments".
        val commentsCount = item.commentCount
        val commentsCountText = formatCount(commentsCount)
        this.requireView().findViewById<TextView>(ViewIds.comments_count).text = commentsCountText
        if (StringUtils.isNotEmpty(commentsCountText)) {
            this.requireView().findViewById<TextView>(ViewIds.comments_count).contentDescription = "$commentsCountText Comments"
        } else {
            this.requireView().findViewById<TextView>(ViewIds.comments_count).contentDescription = ""
        }

        // Net votes are shown as-is, including zero or negatives, e.g. -2 shows "-2".
        val votesCount = item.netVotes.toString()
        this.requireView().findViewById<TextView>(ViewIds.upvote_count).text = votesCount
        if (StringUtils.isNotEmpty(votesCount)) {
            this.requireView().findViewById<TextView>(ViewIds.upvote_count).contentDescription = "$votesCount Up Votes"
        } else {
            this.requireView().findViewById<TextView>(ViewIds.upvote_count).contentDescription = ""
        }

        // Icon state is rebuilt from the local vote repositories, not from the server item, so it
        // shows this device's stored votes.
        AccessGuard.runIfAllowedOnly(activity!!, this.level, object : Refreshable {
            override fun refresh() {
                if (upvoteRepository(activity!!, level).find(item.id) != null) {
                    showUpvoteFilled()
                } else {
                    showUpvoteEmpty()
                }
                if (downvoteRepository(activity!!, level).find(item.id) != null) {
                    showDownvoteFilled()
                } else {
                    showDownvoteEmpty()
                }
            }
        })
    }

    /**
     * 0 maps to "" and any other value to its decimal text, e.g. 7 to "7".
     */
    private fun formatCount(count: Int?): String {
        return if (count != 0) count.toString() else ""
    }

    /**
     * Order matters: showForumPostCard makes the description visible, then bindItem hides it again
     * if the body is empty.
     */
    private fun refreshItem() {
        showForumPostCard()
        bindItem(item)
    }

    /**
     * Hides the list behind a spinning overlay until the service answers; both callbacks restore
     * the list, and only onError shows a toast.
     */
    private fun loadComments() {
        this.requireView().findViewById<RecyclerView>(ViewIds.list).visibility = View.GONE
        this.requireView().findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.VISIBLE
        this.requireView().findViewById<ProgressWheel>(ViewIds.overlay_progress).spin()

        likableService.fetchDetails(identity, object : ResultCallback<SortedPostList> {
            override fun onSuccess(data: SortedPostList) {
                // Late replies after the view is gone are dropped, because requireView would
                // throw.
                if (!this@PostCommentsFragment.isAttached()) {
                    return
                }
                this@PostCommentsFragment.requireView().findViewById<RecyclerView>(ViewIds.list).visibility = View.VISIBLE
                this@PostCommentsFragment.requireView().findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE

                bindComments(data)
            }

            override fun onError(errors: List<String>?) {
                if (!this@PostCommentsFragment.isAttached()) {
                    return
                }
                this@PostCommentsFragment.requireView().findViewById<RecyclerView>(ViewIds.list).visibility = View.VISIBLE
                this@PostCommentsFragment.requireView().findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
                ToastUtil.showError(activity!!, localiser.getString("comment.message.loading_error"))
            }
        })
    }

    /**
     * Creates a new adapter on every load, so a reload after posting replaces the list instead of
     * appending to it.
     */
    private fun bindComments(comments: SortedPostList) {
        val commentsLabel = this.requireView().findViewById<TextView>(ViewIds.comments_label)
        // The label uses the fetched list size, e.g. "3 comments", not the item's commentCount.
        commentsLabel.text = comments.size.toString() + " comments"

        val mLayoutManager = LinearLayoutManager(activity)
        // The session's attendees are passed so the adapter has the attendee list for each
        // comment.
        this.commentsAdapter = CommentsAdapter(activity!!, level, comments, featureId, votable, session.attendees())
        this.requireView().findViewById<RecyclerView>(ViewIds.list).layoutManager = mLayoutManager
        this.requireView().findViewById<RecyclerView>(ViewIds.list).setHasFixedSize(true)

        // The list gets the result of wrapAdapter, not the raw adapter; commentsAdapter keeps the
        // raw reference used by onEvent.
        this.requireView().findViewById<RecyclerView>(ViewIds.list).adapter = wrapAdapter(this.commentsAdapter!!)
    }

    /**
     * A new repository is built on each call, scoped to this feature and the item's session; votes
     * are looked up by item id.
     */
    private fun downvoteRepository(context: Context, level: OrganisationLevel): DownvoteRepository {
        return DownvoteRepository(context, level, featureId, item.sessionIdentity)
    }

    private fun upvoteRepository(context: Context, level: OrganisationLevel): UpvoteRepository {
        return UpvoteRepository(context, level, featureId, item.sessionIdentity)
    }

    /**
     * Shows the card and hides the bottom separator.
     */
    fun showForumPostCard() {
        this.requireView().findViewById<LinearLayout>(ViewIds.forum_post_card).visibility = View.VISIBLE
        this.requireView().findViewById<View>(ViewIds.bottom_separator).visibility = View.GONE
        this.requireView().findViewById<TextView>(ViewIds.top_description).visibility = View.VISIBLE
    }

    /**
     * The four show* methods only swap bitmaps and store no state; the vote state lives in the
     * local repositories.
     */
    fun showUpvoteEmpty() {
        this.requireView().findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteIcon)
    }

    fun showUpvoteFilled() {
        this.requireView().findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteFilledIcon)
    }

    fun showDownvoteFilled() {
        this.requireView().findViewById<AspectImageView>(ViewIds.downvote).setImageBitmap(downvoteFilledIcon)
    }

    fun showDownvoteEmpty() {
        this.requireView().findViewById<AspectImageView>(ViewIds.downvote).setImageBitmap(downvoteIcon)
    }


}
