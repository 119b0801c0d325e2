/*
 * Binds a sorted list of comments to comment cards in a RecyclerView, showing the author, relative
 * time, text, avatar, an optional standing badge, a star badge for highlighted users and, when
 * enabled, up and down vote controls. The adapter builds theme-tinted vote icons once and every
 * view holder shares them. Each bind stores the current comment on its holder, and the vote click
 * handlers read it later. Vote state comes from the records that the vote features return for a
 * comment's label. A click checks that state, sends the request through the feature, and on
 * success updates the records, swaps the icons and posts a PostEvent on the default EventBus.
 */
package io.aida.plato.activities.posts

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.ids.ViewIds
import com.hendraanggrian.appcompat.widget.SocialTextView
import com.hendraanggrian.appcompat.widget.SocialView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.likes.BaseRecyclerAdapter
import io.aida.plato.feature.CommentDownVoteFeature
import io.aida.plato.feature.CommentUpVoteFeature
import io.aida.plato.feature.LikableFeature
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.VoteAction
import io.aida.plato.models.App
import io.aida.plato.models.CategoryItem
import io.aida.plato.models.Comment
import io.aida.plato.models.ItemRecord
import io.aida.plato.models.ItemReference
import io.aida.plato.models.SortedPostList
import io.aida.plato.models.UserList
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.Display
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.util.json.JsonObjectBuilder
import org.ocpsoft.prettytime.PrettyTime
import java.util.Arrays

/**
 * showVotes decides whether the bottom bar with vote controls appears, highlightIfCommentedBy
 * picks the authors who get the star badge, and a null postId means no vote listeners are
 * installed and vote icons are never refreshed from records.
 */
class CommentsAdapter(private val context: Context, private val level: OrganisationLevel, private val comments: SortedPostList, private val postId: String?, private val showVotes: Boolean, private val highlightIfCommentedBy: UserList)
    : BaseRecyclerAdapter<Comment, CommentsAdapter.CommentViewHolder>(comments) {

    /**
     * Created lazily on the first onCreateViewHolder and reused for every later inflation.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Formats comment times relative to now, in the locale resolved for this organisation level.
     */
    private val timeFormatter = PrettyTime().apply { setLocale(AppConfig.AndroidVersion.resolveLocale(context, level)) }
    private var avatarLoader: AvatarImageLoader? = null
    private val themer = ThemeStyler(context, level)
    /**
     * Read once at construction, so bindStanding sees the standing setting as it was when the
     * adapter was built.
     */
    private val settings: App = level.getAppRepository(context)
            .getApp()

    /**
     * Each vote bitmap is tinted once here and shared by all holders; the filled variants mark
     * that a vote record exists for the comment, the plain ones that none does.
     */
    private val upvoteIcon = Display.setIconColor(context, R.drawable.upvote, themer.secondaryColor)
    private val downvoteIcon = Display.setIconColor(context, R.drawable.downvote, themer.secondaryColor)
    private val upvoteFilledIcon = Display.setIconColor(context, R.drawable.upvote_filled, themer.secondaryColor)
    private val downvoteFilledIcon = Display.setIconColor(context, R.drawable.downvote_filled, themer.secondaryColor)
    /**
     * Tinted with the text-on-secondary color because bindViews paints the star container in the
     * secondary color.
     */
    private val starIcon = Display.setIconColor(context, R.drawable.star_selected, themer.textOnSecondaryColor)

    /**
     * A new feature object is built on every call, scoped to the post, so bind and click code
     * never share feature state between calls.
     */
    private fun createUpvoteRepository(context: Context, organisationLevel: OrganisationLevel, postId: String) : VoteAction {
        return CommentUpVoteFeature(context, organisationLevel, postId)
    }

    private fun createDownvoteRepository(context: Context, organisationLevel: OrganisationLevel, postId: String) : LikableFeature {
        return CommentDownVoteFeature(context, organisationLevel, postId)
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the returned holder view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentsAdapter.CommentViewHolder {
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }
        val view = inflater!!.inflate(R.layout.comment_card, parent, false)
        return CommentViewHolder(view)
    }

    /**
     * Holders are recycled, so each branch below sets visibility or content explicitly rather than
     * relying on the layout defaults.
     */
    override fun onBindViewHolder(holder: CommentsAdapter.CommentViewHolder, position: Int) {

        holder.itemView.findViewById<AvatarView>(ViewIds.source_image_profile).visibility = View.VISIBLE

        val comment = comments.get(position)

        if (showVotes) {
            holder.showBottomBar()
            // For example a netVotes of 3 shows "3" and gives accessibility services the
            // description "3 Up Votes".
            var votesLabel = comment.netVotes.toString()
            holder.itemView.findViewById<TextView>(ViewIds.upvote_count).text = votesLabel
            if (StringUtils.isNotEmpty(votesLabel)) {
                holder.itemView.findViewById<TextView>(ViewIds.upvote_count).contentDescription = votesLabel + " Up Votes"
            } else {
                holder.itemView.findViewById<TextView>(ViewIds.upvote_count).contentDescription = ""
            }

        } else {
            holder.hideBottomBar()
        }

        holder.setPosition(position)

        holder.itemView.findViewById<TextView>(ViewIds.created_time).text = timeFormatter.format(comment.time)

        // An empty text uses GONE rather than INVISIBLE so the card collapses the description's
        // space.
        if (StringUtils.isNotEmpty(comment.text)) {
            holder.itemView.findViewById<SocialTextView>(ViewIds.top_description).visibility = View.VISIBLE
            holder.itemView.findViewById<SocialTextView>(ViewIds.top_description).text = comment.text
        } else {
            holder.itemView.findViewById<SocialTextView>(ViewIds.top_description).visibility = View.GONE
        }

        holder.itemView.findViewById<TextView>(ViewIds.source_name).text = comment.userName
        // Must run on every bind, because the vote listeners installed once in the holder's init
        // read this comment at click time.
        holder.setComment(comment)

        val user = comment.user
        // A null standing, or standings disabled in the app config, hides the badge.
        holder.bindStanding(user.getStanding())

        // The resource image is set first, then AvatarImageLoader is asked to load the user's
        // photo URL, with the first name passed alongside; the !! throws if the comment has no
        // resource id.
        holder.itemView.findViewById<AvatarView>(ViewIds.source_image_profile).setImageResource(comment.imageResId!!)
        avatarLoader = AvatarImageLoader()
        avatarLoader!!.loadImage(holder.itemView.findViewById<AvatarView>(ViewIds.source_image_profile), user.getPhotoUrl(), user.getFirstName())

        // Only authors in the highlight list get the star container; the else branch clears it on
        // recycled holders.
        if (highlightIfCommentedBy.hasUser(comment.user)) {
            holder.itemView.findViewById<RelativeLayout>(ViewIds.star_container).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<RelativeLayout>(ViewIds.star_container).visibility = View.GONE
        }

        // Vote icon state is read only when AccessGuard allows it; a filled icon means findRecord
        // returned a record for this comment's label.
        AccessGuard.runIfAllowedOnly(context, level, object : Refreshable {
            override fun refresh() {
                if (postId != null) {
                    val upvote = createUpvoteRepository(context, level, postId).findRecord(comment.label)
                    if (upvote != null) {
                        holder.showUpvoteFilled()
                    } else {
                        holder.showUpvoteEmpty()
                    }

                    // Both checks run independently, so nothing here stops both the up and the
                    // down icon from showing filled if both records exist.
                    val repo = createDownvoteRepository(context, level, postId)
                    val like = repo.findRecord(comment.label)
                    if (like != null) {
                        holder.showDownvoteFilled()
                    } else {
                        holder.showDownvoteEmpty()
                    }
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return comments.count()
    }

    /**
     * Inner class so the holder can read the adapter's icons, themer, context, level, postId and
     * settings.
     */
    inner class CommentViewHolder(card: View) : BaseViewHolder(card) {
        private val cardView = card
        /**
         * Null until the first bind calls setComment; click handlers use !! on it.
         */
        private var comment: Comment? = null

        init {
            bindViews()
            // Listeners are attached once per holder, not per bind, and the same listener serves
            // every comment the holder later shows.
            if (postId != null) {
                itemView.findViewById<AspectImageView>(ViewIds.upvote).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The whole vote flow runs only when AccessGuard allows it for this
                        // context and level.
                        AccessGuard.runIfAllowed(context, level, object : Refreshable {
                            override fun refresh() {

                                // The record pairs the attendee identity from PreferenceStore with
                                // the comment label; it is passed to setFlagged on success and to
                                // delete on the removal path.
                                val upVoteJson = JsonObjectBuilder()
                                upVoteJson.putString("user_id", PreferenceStore.getAttendeeIdentity(context, level))
                                upVoteJson.putString("item_id", comment!!.label)

                                val upVoteRecord = ItemRecord(upVoteJson.json)

                                val upvoteRepo = createUpvoteRepository(context, level, postId)
                                val downvoteRepo = createDownvoteRepository(context, level, postId)
                                // No record for this label means a new vote: the icon turns filled
                                // at once and is dimmed to 0.5 alpha while the request runs, then
                                // restored to full alpha in both callbacks.
                                if (upvoteRepo.findRecord(comment!!.label) == null) {
                                    showUpvoteFilled()
                                    itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = 0.5f

                                    upvoteRepo.downVote(comment!!, object : ResultCallback<String> {
                                        override fun onSuccess(data: String) {
                                            itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = 1f

                                            // After marking the new record, any down vote record
                                            // for the same label is deleted and the down icon
                                            // cleared, so a comment does not show both votes at
                                            // once.
                                            upvoteRepo.setFlagged(upVoteRecord, true)

                                            var downvote = downvoteRepo.findRecord(comment!!.label)
                                            if (downvote != null) {
                                                downvoteRepo.delete(downvote)
                                            }

                                            showDownvoteEmpty()
                                            showUpvoteFilled()
                                            // Listeners receive the response data together with
                                            // the comment type.
                                            EventBus.getDefault().post(PostEvent(data, comment!!.type));
                                        }

                                        // On failure the optimistic filled icon is reverted to
                                        // empty and a toast is shown.
                                        override fun onFailure(error: MutableList<String>?) {
                                            itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = 1f

                                            ToastUtil.showToast(context, "Up Vote failed")
                                            showUpvoteEmpty()
                                        }
                                    })
                                } else {
                                    // A record exists, so this is the removal path; the icon stays
                                    // filled until the request succeeds.
                                    itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = 0.5f

                                    upvoteRepo.upVote(comment!!, object : ResultCallback<String> {
                                        override fun onSuccess(data: String) {
                                            itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = 1f

                                            // The record built above is deleted, not the one
                                            // findRecord returned.
                                            upvoteRepo.delete(upVoteRecord)
                                            showUpvoteEmpty()
                                            EventBus.getDefault().post(PostEvent(data, comment!!.type));
                                        }

                                        // On failure the icon is left filled, matching the record
                                        // that still exists.
                                        override fun onFailure(error: MutableList<String>?) {
                                            itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = 1f
                                            ToastUtil.showToast(context, "Post Removing Up Vote failed")
                                        }
                                    })
                                }
                            }
                        })
                    }
                })

                // Mirrors the up vote handler with the roles of the two features and icons
                // swapped.
                itemView.findViewById<AspectImageView>(ViewIds.downvote).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        AccessGuard.runIfAllowed(context, level, object : Refreshable {
                            override fun refresh() {
                                val upVoteJson = JsonObjectBuilder()
                                upVoteJson.putString("user_id", PreferenceStore.getAttendeeIdentity(context, level))
                                upVoteJson.putString("item_id", comment!!.label)

                                // Built from the same user_id and item_id pair as the up vote
                                // record, but as an ItemReference.
                                val downVoteRecord = ItemReference(upVoteJson.json)

                                val downvoteRepo = createDownvoteRepository(context, level, postId)
                                val upvoteRepo = createUpvoteRepository(context, level, postId)

                                // No down vote record means a new down vote: the icon is filled
                                // and dimmed to 0.5 while the request runs.
                                if (downvoteRepo.findRecord(comment!!.label) == null) {
                                    showDownvoteFilled()
                                    itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = 0.5f

                                    downvoteRepo.like(comment!!, object : ResultCallback<String> {
                                        override fun onSuccess(data: String) {
                                            itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = 1f

                                            // On success the record is marked, any up vote record
                                            // for the label is deleted and the up icon cleared.
                                            downvoteRepo.setFlagged(downVoteRecord, true)

                                            val upvote = upvoteRepo.findRecord(comment!!.label)
                                            if (upvote != null) {
                                                upvoteRepo.delete(upvote)
                                            }

                                            showUpvoteEmpty()
                                            showDownvoteFilled()
                                            EventBus.getDefault().post(PostEvent(data, comment!!.type));
                                        }

                                        // Failure reverts the optimistic filled icon and shows a
                                        // toast.
                                        override fun onFailure(error: MutableList<String>?) {
                                            itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = 1f
                                            ToastUtil.showToast(context, "Down Vote failed")
                                            showDownvoteEmpty()
                                        }
                                    })
                                } else {
                                    // Existing record: the icon stays filled until unlike
                                    // succeeds.
                                    itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = 0.5f

                                    downvoteRepo.unlike(comment!!, object : ResultCallback<String> {
                                        override fun onSuccess(data: String) {
                                            itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = 1f
                                            // Success deletes the locally built record and clears
                                            // the icon before notifying listeners.
                                            downvoteRepo.delete(downVoteRecord)
                                            showDownvoteEmpty()
                                            EventBus.getDefault().post(PostEvent(data, comment!!.type));
                                        }

                                        // On failure only the alpha is restored; the icon keeps
                                        // its filled state.
                                        override fun onFailure(error: MutableList<String>?) {
                                            itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = 1f
                                            ToastUtil.showToast(context, "Post Removing Down Vote failed")
                                        }
                                    })
                                }
                            }
                        })
                    }
                })
            }
        }

        fun getComment(): Comment? {
            return comment
        }

        /**
         * Hides the separator, bar, both vote icons and the count together, so a card never shows
         * part of the vote controls.
         */
        fun hideBottomBar() {
            itemView.findViewById<View>(ViewIds.bottom_separator).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(ViewIds.bottom_bar).visibility = View.GONE
            itemView.findViewById<AspectImageView>(ViewIds.upvote).visibility = View.GONE
            itemView.findViewById<AspectImageView>(ViewIds.downvote).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.upvote_count).visibility = View.GONE

        }

        /**
         * Counterpart of hideBottomBar; onBindViewHolder calls one of the two on every bind.
         */
        fun showBottomBar() {
            itemView.findViewById<View>(ViewIds.bottom_separator).visibility = View.VISIBLE
            itemView.findViewById<RelativeLayout>(ViewIds.bottom_bar).visibility = View.VISIBLE
            itemView.findViewById<AspectImageView>(ViewIds.upvote).visibility = View.VISIBLE
            itemView.findViewById<AspectImageView>(ViewIds.downvote).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.upvote_count).visibility = View.VISIBLE

        }

        /**
         * The four icon setters only swap the bitmap; they do not touch any vote record.
         */
        fun showUpvoteFilled() {
            itemView.findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteFilledIcon)
        }

        fun showUpvoteEmpty() {
            itemView.findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteIcon)
        }

        fun showDownvoteFilled() {
            itemView.findViewById<AspectImageView>(ViewIds.downvote).setImageBitmap(downvoteFilledIcon)
        }

        fun showDownvoteEmpty() {
            itemView.findViewById<AspectImageView>(ViewIds.downvote).setImageBitmap(downvoteIcon)
        }

        /**
         * Called once from init, so theming, link handling and badge styling are fixed per holder
         * and are not redone on rebind.
         */
        override fun bindViews() {
            itemView.findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteIcon)
            itemView.findViewById<AspectImageView>(ViewIds.downvote).setImageBitmap(downvoteIcon)

            // The separator takes the primary text color so it matches the card's text styling.
            itemView.findViewById<View>(ViewIds.bottom_separator).setBackgroundColor(themer.primaryTextColor)

            themer.applyCardStyle(cardView, Arrays.asList<TextView>(
                    itemView.findViewById(ViewIds.source_name),
                    itemView.findViewById(ViewIds.created_time),
                    itemView.findViewById(ViewIds.top_description)),
                    ArrayList())


            itemView.findViewById<TextView>(ViewIds.standing_title).setTextColor(themer.whiteColor)
            // The layout's background for this view must be a GradientDrawable, or this cast
            // throws when the holder is created.
            val standingGradient = itemView.findViewById<View>(ViewIds.standing_image_card).background as GradientDrawable
            standingGradient.setColor(themer.whiteColor)
            // White fill at 0.2 alpha gives the standing image a faint backing.
            itemView.findViewById<View>(ViewIds.standing_image_card).alpha = .2f


            // The star badge content is constant; bind only toggles the container's visibility.
            itemView.findViewById<ImageView>(ViewIds.star_image).setImageBitmap(starIcon)
            // The star container's background must also be a GradientDrawable; it is filled with
            // the secondary color behind the star icon.
            val gradientDrawable = itemView.findViewById<RelativeLayout>(ViewIds.star_container).background as GradientDrawable
            gradientDrawable.setColor(themer.secondaryColor)

            themer.applyTertiaryTextStyle(listOf<TextView>(
                    itemView.findViewById(ViewIds.star_text)), listOf<TextView>())
            // Every highlighted author gets the same fixed label.
            itemView.findViewById<TextView>(ViewIds.star_text).text = "Speaker"

            // Only hyperlinks are detected in comment text; hashtags and mentions stay plain.
            itemView.findViewById<SocialTextView>(ViewIds.top_description).setHashtagEnabled(false)
            itemView.findViewById<SocialTextView>(ViewIds.top_description).setMentionEnabled(false)
            itemView.findViewById<SocialTextView>(ViewIds.top_description).setHyperlinkEnabled(true)
            itemView.findViewById<SocialTextView>(ViewIds.top_description).setHyperlinkColor(themer.secondaryColor)

            itemView.findViewById<SocialTextView>(ViewIds.top_description).setOnHyperlinkClickListener(object : SocialView.OnClickListener {
                override fun onClick(view: SocialView, text: CharSequence) {
                    var url = text.toString()
                    // Links without a scheme are opened as http
                    if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true))
                        url = "http://$url"
                    // The link is opened with an ACTION_VIEW intent started from the adapter's
                    // context.
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(browserIntent)
                }
            })
        }

        fun setComment(comment: Comment?) {
            this.comment = comment
        }

        fun setPosition(position: Int) {
        }

        /**
         * The badge is shown only when standings are enabled in the app config and a standing is
         * given; otherwise the container is hidden.
         */
        fun bindStanding(standing: CategoryItem?) {

            if (settings.appConfig.isStandingEnabled() && standing != null) {
                itemView.findViewById<RelativeLayout>(ViewIds.standing_container).visibility = View.VISIBLE
                // Picasso loads the standing image from its URL into the circular view.
                Picasso.get().load(standing.imageUrl).into(itemView.findViewById<CircleImageView>(ViewIds.standing_image))
                itemView.findViewById<TextView>(ViewIds.standing_title).text = standing.title

                val gradientDrawable = itemView.findViewById<RelativeLayout>(ViewIds.standing_container).background as GradientDrawable
                // The container's GradientDrawable is filled with the standing's own color, parsed
                // by the themer.
                gradientDrawable.setColor(themer.parseColor(standing.color))
            } else {
                itemView.findViewById<RelativeLayout>(ViewIds.standing_container).visibility = View.GONE
            }

        }

    }
}
