/*
 * Binds one presentation's slideshow data to a feed card and turns taps on the card into
 * navigation and like requests. The constructor looks up the child views, sets starting icons,
 * wires click listeners that read the lateinit presentation, and applies the theme.
 * bindPresentation must run before any of those listeners fire, because each of them reads that
 * property. Like state comes from the feature's stored feedback: binding picks the filled or
 * outline icon from it, and a like tap sends a request and, on success, saves or deletes that
 * feedback and posts a PostEvent on the default EventBus. Callers can then adjust the card with
 * setHeading, hideTime or updateVisibility.
 */
package io.aida.plato.activities.presentations

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.FragmentFactory
import io.aida.plato.feature.PresentationCommentsFeature
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.ItemFeedback
import io.aida.plato.models.Likable
import io.aida.plato.models.Presentation
import io.aida.plato.models.User
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonObjectBuilder
import org.greenrobot.eventbus.EventBus
import org.ocpsoft.prettytime.PrettyTime

/**
 * Holds the card view for an individual presentation.
 */
class PresentationCardHolder(private val view: View,
                             private val context: Context,
                             private val level: OrganisationLevel,
                             featureId: String,
                             private val presentationLikeCommentService: PresentationCommentsFeature,
                             private val themer: ThemeStyler,
                             private val localiser: LocalizedStrings,
                             private val likeIcon: Bitmap,
                             commentIcon: Bitmap,
                             private val likeFilledIcon: Bitmap,
                             private val likesEnabled: Boolean?,
                             private val commentsEnabled: Boolean?) : BaseViewHolder(view) {
    /**
     * Child views are looked up once, while the holder is built, so the card layout must contain
     * every one of these ids; a missing id or a view of another type makes construction fail.
     */
    private val container: View = view.findViewById(R.id.container)
    private val authorName: TextView = view.findViewById<View>(R.id.author_name) as TextView
    private val time: TextView = view.findViewById<View>(R.id.time) as TextView
    private val heading: TextView = view.findViewById<View>(R.id.heading) as TextView
    private val authorImage: ImageView = view.findViewById<View>(R.id.author_image) as ImageView
    private val coverImage: CoverImageView = view.findViewById<View>(R.id.cover_image) as CoverImageView
    private val slideCountContainer: RelativeLayout = view.findViewById<View>(R.id.slide_count_container) as RelativeLayout
    private val slideCount: TextView = view.findViewById<View>(R.id.slide_count) as TextView
    private val titleCard: RelativeLayout = view.findViewById<View>(R.id.title_card) as RelativeLayout
    private val header: RelativeLayout = view.findViewById<View>(R.id.header) as RelativeLayout
    private val title: TextView = view.findViewById<View>(R.id.title) as TextView
    private val description: TextView = view.findViewById<View>(R.id.description) as TextView
    private val likeButton: ImageView = view.findViewById<View>(R.id.like) as ImageView
    private val likeCount: TextView = view.findViewById<View>(R.id.like_count) as TextView
    private val commentButton: ImageView = view.findViewById<View>(R.id.comment) as ImageView
    private val commentsCount: TextView = view.findViewById<View>(R.id.comments_count) as TextView
    private val standingImageCard: View = view.findViewById(R.id.standing_image_card)
    private val standingContainer: RelativeLayout = view.findViewById<View>(R.id.standing_container) as RelativeLayout
    private val standingImage: ImageView = view.findViewById<View>(R.id.standing_image) as ImageView
    private val standingTitle: TextView = view.findViewById<View>(R.id.standing_title) as TextView

    /**
     * Relative times such as "3 hours ago" are phrased in the locale that AppConfig resolves for
     * this context and organisation level.
     */
    private val prettyTime: PrettyTime = PrettyTime().apply {
        setLocale(AppConfig.AndroidVersion.resolveLocale(context, level))
    }

    /**
     * Set only by bindPresentation; every click listener reads it, so a tap before the first bind
     * throws UninitializedPropertyAccessException.
     */
    lateinit var presentation: Presentation

    /**
     * Both icon helpers only swap the bitmap; the button's alpha is handled separately by the
     * like-request flow.
     */
    private fun showFilledLike() {
        likeButton.setImageBitmap(likeFilledIcon)
    }

    private fun showOutlineLike() {
        likeButton.setImageBitmap(likeIcon)
    }

    /**
     * INVISIBLE rather than GONE keeps the time's space in the layout, so the views beside it do
     * not shift.
     */
    fun hideTime() {
        time.visibility = View.INVISIBLE
    }

    /**
     * Both flags are asserted non-null, so calling this while either is null throws; a false flag
     * removes the button and its count from the layout entirely.
     */
    fun updateVisibility() {
        val visibility = if(commentsEnabled!!) View.VISIBLE else View.GONE
        commentsCount.visibility = visibility
        commentButton.visibility = visibility

        val likeVisibility = if(likesEnabled!!) View.VISIBLE else View.GONE
        likeCount.visibility = likeVisibility
        likeButton.visibility = likeVisibility
    }

    /**
     * The card style sets the colours of the listed text views first; title and slideCount are
     * then overridden with white so they read against the dark overlays set below, which is why
     * this order matters.
     */
    override fun applyTheme() {
        themer.applyCardStyle(
                container,
                listOf(authorName, time, likeCount, commentsCount, slideCount, title,
                        description, heading),
                arrayListOf())

        // Bottom-to-top gradient from the dark overlay colour to transparent, so the title card is
        // darkest at its bottom edge and clear at the top.
        val overlay = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(themer.darkOverlayColor, themer.transparentColor))
        overlay.cornerRadius = 0f
        titleCard.background = overlay

        (slideCountContainer.background as GradientDrawable).setColor(themer.darkOverlayColor)
        slideCount.setTextColor(themer.whiteColor)

        title.setTextColor(themer.whiteColor)

        (standingImageCard.background as GradientDrawable).setColor(themer.whiteColor)
        // The white background is drawn at 20% opacity, giving a faint tint behind the standing
        // image rather than a solid card.
        standingImageCard.alpha = 0.20f
        standingTitle.setTextColor(themer.whiteColor)

        heading.setBackgroundColor(themer.clearColor)
    }

    /**
     * Serialises the user with toString under the "user" extra, alongside the organisation level,
     * and launches the profile modal from this holder's context.
     */
    private fun openUserModal(user: User) {
        val intent = Intent(context, UserModalActivity::class.java)
        IntentBuilder(intent)
                .withLevel(level)
                .putString("user", user.toString())
                .apply()



        context.startActivity(intent)
    }

    /**
     * Starting state: cover and standing hidden and the outline like icon shown, until
     * bindPresentation decides otherwise.
     */
    init {

        coverImage.visibility = View.GONE

        commentButton.setImageBitmap(commentIcon)
        likeButton.setImageBitmap(likeIcon)

        standingContainer.visibility = View.GONE

        // Tapping anywhere on the card opens the presentation's own feature screen, identified by
        // featureId and presentation.identity.
        view.setOnClickListener {
            val intent = FragmentFactory.createFeatureIntentForType(context, level,
                    featureId, presentation.identity, "Presentations")

            context.startActivity(intent)
        }

        // The comment modal receives the whole presentation as a string, plus its identity,
        // feature id and type.
        commentButton.setOnClickListener {
            val intent = Intent(context, CommentsModalActivity::class.java)

            IntentBuilder(intent)
                    .withLevel(level)
                    .putString("data", presentation.toString())
                    .putString("identity", presentation.identity)
                    .putString("feature_id", featureId)
                    .putString("type", Presentation.getType())
                    .apply()

            context.startActivity(intent)
        }

        likeButton.setOnClickListener {
            // The like action runs only inside AccessGuard's refresh callback for this level, so
            // the whole toggle lives in that callback.
            AccessGuard.runIfAllowed(context, level, object: Refreshable {
                override fun refresh() {
                    val item = presentation as Likable

                    // The feedback record pairs the attendee's identity with the item id; it is
                    // built before the branch so the same object can be saved on one path or
                    // deleted on the other.
                    val jsonObject = JsonObjectBuilder()
                            .putString("user_id", PreferenceStore.AccessChecks
                                    .getAttendeeIdentity(context, level))
                            .putString("item_id", item.identity)
                            .json

                    val feedback = ItemFeedback(jsonObject)
                    val savedFeedback = presentationLikeCommentService.findFeedback(item.identity)
                    // With no stored feedback, the filled icon is shown at once and the button is
                    // dimmed to half opacity while requestUnlike is in flight; success keeps it
                    // filled and saves the feedback, and an error restores the outline icon.
                    if(savedFeedback == null) {
                        showFilledLike()
                        likeButton.alpha = 0.5f

                        presentationLikeCommentService.requestUnlike(item, object: ResultCallback<String> {
                            override fun onSuccess(data: String) {
                                likeButton.alpha = 1.0f

                                presentationLikeCommentService.saveFeedback(feedback)
                                showFilledLike()

                                // Other listeners learn of the change through a PostEvent carrying
                                // the returned data string and the presentation type.
                                EventBus.getDefault().post(PostEvent(data, Presentation.getType()))
                            }

                            override fun onError(errors: MutableList<String>?) {
                                likeButton.alpha = 1.0f

                                ToastUtil.showToast(context, localiser.getString("connection.message.error"))
                                showOutlineLike()
                            }
                        })
                    } else {
                        // With stored feedback, the icon stays filled until requestLike succeeds,
                        // then switches to outline and the stored feedback is deleted; on error
                        // only the alpha is reset and the icon stays as it was.
                        likeButton.alpha = 0.5f
                        presentationLikeCommentService.requestLike(item, object: ResultCallback<String> {
                            override fun onSuccess(data: String) {
                                likeButton.alpha = 1.0f
                                presentationLikeCommentService.deleteFeedback(feedback)
                                showOutlineLike()

                                EventBus.getDefault().post(PostEvent(data, Presentation.getType()))
                            }

                            override fun onError(errors: MutableList<String>?) {
                                likeButton.alpha = 1.0f

                                ToastUtil.showToast(context, localiser.getString("connection.message.error"))
                            }
                        })
                    }
                }
            })
        }

        authorImage.setOnClickListener {
            // Does nothing when the slideshow or its user is missing.
            val user = presentation.slideshow?.user
            user?.let { it -> openUserModal(it) }
        }

        applyTheme()
    }

    /**
     * Stores the presentation for the listeners, then fills the views from its slideshow. If
     * slideshow is null, nothing else changes and the views keep their previous content.
     */
    fun bindPresentation(presentation: Presentation) {
        this.presentation = presentation

        presentation.slideshow?.let {
            title.text = it.title

            // Binding always hides the heading, so callers that want one must call setHeading
            // after bindPresentation, not before.
            heading.visibility = View.GONE

            if(it.hasCover()) {
                coverImage.visibility = View.VISIBLE
                coverImage.setCover(it.cover)
            } else {
                coverImage.visibility = View.GONE
            }

            //bind the author details, or hide the header when there is no author
            val user = it.user
            user?.let {
                header.visibility = View.VISIBLE
                // An empty photoUrl loads the bundled default avatar, so the image view always
                // receives a new image on each bind.
                if(StringUtils.isNotEmpty(it.photoUrl)) {
                    Picasso.get().load(it.photoUrl).into(authorImage)
                } else {
                    Picasso.get().load(R.drawable.profile_default).into(authorImage)
                }

                authorName.text = it.fullName
            } ?: run { header.visibility = View.GONE }


            // The count is formatted first and the localised label appended after a space; for
            // example, 12 gives "12 " followed by the label.
            slideCount.text = String.format("%d " + localiser.getString("presentation.labels.slides"), it.slideCount)

            time.text = prettyTime.format(presentation.createdAt)
            // A zero count becomes an empty string, so the number disappears while its icon stays;
            // 3 shows as "3".
            commentsCount.text = formatCount(presentation.commentCount)
            likeCount.text = formatCount(presentation.likes)

            user?.let { u -> bindStanding(u) } ?: run { standingContainer.visibility = View.GONE }

            // When the guard runs the callback, the filled or outline icon is chosen by whether
            // feedback is stored for this presentation's identity.
            AccessGuard.runIfAllowedOnly(context, level, object: Refreshable {
                override fun refresh() {
                    if(presentationLikeCommentService.findFeedback(presentation.identity) != null) {
                        showFilledLike()
                    } else {
                        showOutlineLike()
                    }
                }
            })

            // The description view is removed from the layout when the text is empty, rather than
            // showing a blank line.
            if(StringUtils.isNotEmpty(it.description)) {
                description.visibility = View.VISIBLE
                description.text = it.description
            } else {
                description.visibility = View.GONE
            }
        }
    }

    fun setHeading(heading: String) {
        this.heading.visibility = View.VISIBLE
        this.heading.text = heading
    }

    /**
     * The standing badge shows only when the level's standing settings are enabled and the user
     * has a standing; its background drawable is then recoloured with the standing's colour, as
     * parsed by the themer.
     */
    private fun bindStanding(user: User) {
        val standingConfig = level.createHandler(context).config.standingSettings
        val standing = user.standing
        if(standingConfig.isEnabled() && standing != null) {
            standingContainer.visibility = View.VISIBLE
            Picasso.get().load(standing.imageUrl).into(standingImage)
            standingTitle.text = standing.title

            (standingContainer.background as GradientDrawable).setColor(themer.parseColor(standing.color))
        } else {
            standingContainer.visibility = View.GONE
        }
    }

    /**
     * Only an exact zero maps to an empty string; any other value goes through toString, e.g. 7
     * gives "7".
     */
    private fun formatCount(count: Int?): String {
        return if(count == 0) "" else count.toString()
    }
}
