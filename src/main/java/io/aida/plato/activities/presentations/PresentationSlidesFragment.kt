/*
 * Shows a presentation's slides one at a time, using JSON and a start position passed in the
 * fragment arguments. The slideIndex field is the shared cursor. The next and previous buttons and
 * video-end callbacks through goToNextSlide move it, then call showSlideAt. showSlideAt updates
 * the progress bar and buttons and hands the slide to bindSlide, which fills the text views and
 * shows either an image or an embedded YouTube player. Reaching the last slide records one
 * finished view per presentation, and moving past it opens the presentation's local notification
 * or closes the activity.
 */
package io.aida.plato.activities.presentations

import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.PreferenceStore
import io.aida.plato.base.BaseFragment
import io.aida.plato.components.aspectviews.ImageViewTarget
import io.aida.plato.feature.PresentationFinishFeature
import io.aida.plato.models.ActivityItem
import io.aida.plato.models.Presentation
import io.aida.plato.models.Slide2
import io.aida.plato.models.UserItem2
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import java.util.Arrays
import kotlin.math.ceil
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class PresentationSlidesFragment : BaseFragment() {

    /**
     * Current slide. It starts at slidePosition and is changed only by the previous handler and
     * goToNextSlide.
     */
    private var slideIndex: Int = 0

    private lateinit var container: LinearLayout
    private var slidePosition: Int = 0
    private lateinit var progressBar: MaterialProgressBar
    private lateinit var title: TextView
    private lateinit var subtext: TextView
    private var fullscreen: Boolean = false
    private lateinit var expandButton: ImageView
    private lateinit var bottomBar: LinearLayout
    private lateinit var textContainer: ScrollView
    private lateinit var frame: RelativeLayout
    private lateinit var bottomBarBorder: View
    private lateinit var nextButton: ImageView
    private lateinit var previousButton: ImageView
    private lateinit var presentation: Presentation
    /**
     * Feature id from the arguments. recordView asserts it is non-null when it builds the finish
     * store.
     */
    private var feature37Id: String? = null
    internal lateinit var contentImage: ImageView
    private lateinit var description: TextView
    internal lateinit var youtubeLayout: FrameLayout
    /**
     * Internal, so code outside this class can hand over the player. showSlideAt pauses it, when
     * non-null, before changing slides.
     */
    internal var youtubePlayer: YouTubePlayer? = null

    override fun getLayoutId() = R.layout.slides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        feature37Id = args.getString("feature_id")
        val jsonString = args.getString("presentation")
        presentation = Presentation(JsonHelper.parseJsonObject(jsonString!!))
        // A missing slide_position defaults to the first slide.
        slidePosition = args.getInt("slide_position", 0)
        slideIndex = slidePosition
    }

    override fun initViews() {
        // showSlideAt uses the buttons and progress bar, so the views bound in loadData must
        // already exist.
        showSlideAt(slidePosition)
        hideProgressWheel()
    }

    override fun loadData() {
        nextButton = view!!.findViewById<View>(R.id.next) as ImageView
        previousButton = view!!.findViewById<View>(R.id.previous) as ImageView
        expandButton = view!!.findViewById<View>(R.id.expand) as ImageView

        container = view!!.findViewById<View>(R.id.container) as LinearLayout
        bottomBar = view!!.findViewById<View>(R.id.bottom_bar) as LinearLayout
        bottomBarBorder = view!!.findViewById<View>(R.id.bottom_bar_border)
        frame = view!!.findViewById<View>(R.id.frame) as RelativeLayout
        description = view!!.findViewById<View>(R.id.description) as TextView
        title = view!!.findViewById<View>(R.id.title) as TextView

        subtext = view!!.findViewById<View>(R.id.subtext) as TextView
        contentImage = view!!.findViewById<View>(R.id.content_image) as ImageView
        youtubeLayout = view!!.findViewById<View>(R.id.youtube_layout) as FrameLayout
        textContainer = view!!.findViewById<View>(R.id.text_container) as ScrollView
        progressBar = view!!.findViewById<View>(R.id.progress) as MaterialProgressBar


        // The image view starts visible and the video frame hidden until a slide changes them.
        contentImage.visibility = View.VISIBLE
        youtubeLayout.visibility = View.GONE
    }

    override fun refresh() {
        themer.applyGradientBackground(view!!)

        themer.applyCardStyle(container, Arrays.asList(description, title, subtext), ArrayList())
        themer.applySecondaryTextStyle(bottomBar, ArrayList())


        bottomBarBorder.setBackgroundColor(themer.lightTextColor)

        nextButton.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.forward, themer.accentColor))
        previousButton.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.back_ios, themer.accentColor))
        expandButton.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.expand, themer.accentColor))
        val mode = PorterDuff.Mode.SRC_IN
        // SRC_IN keeps the drawable's shape and replaces its colour with the secondary colour.
        progressBar.progressDrawable.setColorFilter(themer.secondaryColor, mode)
    }

    override fun setupViews() {
        val fragmentActivity = activity as SlidesModalActivity?

        nextButton.setOnClickListener {
            goToNextSlide()
        }

        previousButton.setOnClickListener {
            // On the first slide the button is only dimmed, so a press does nothing here.
            if (slideIndex != 0) {
                slideIndex -= 1
                showSlideAt(slideIndex)
            }
        }

        expandButton.setOnClickListener {
            // Entering fullscreen switches to landscape and hides the progress bar, text and
            // bottom bar. Leaving restores portrait and shows them again, and the icon is swapped
            // each way.
            if (!fullscreen) {
                // fragmentActivity comes from a nullable cast, so the !! throws if the host is not
                // a SlidesModalActivity.
                fragmentActivity!!.refreshFragment()
                fragmentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                progressBar.visibility = View.GONE
                textContainer.visibility = View.GONE
                bottomBar.visibility = View.GONE
                expandButton.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.collapse, themer.accentColor))

                fullscreen = true
            } else {
                fragmentActivity!!.closeFragment()
                fragmentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                progressBar.visibility = View.VISIBLE
                textContainer.visibility = View.VISIBLE
                bottomBar.visibility = View.VISIBLE
                expandButton.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.expand, themer.accentColor))

                fullscreen = false
            }
        }

        frame.setOnClickListener {
            bottomBar.visibility = View.VISIBLE
            // In fullscreen, the bar that a tap brings back is hidden again after 3000 ms; outside
            // fullscreen it stays visible.
            if(fullscreen) {
                bottomBar.postDelayed({
                    bottomBar.visibility = View.GONE
                }, 3000)
            }
        }
    }

    private fun showSlideAt(position: Int) {
        // Integer division truncates before ceil sees the value, so with 7 slides, position 2
        // gives 3 * 100 / 7 = 42. slideCount must be nonzero.
        val progress = (position + 1) * 100 / presentation.slideshow!!.slideCount
        progressBar.progress = ceil(progress.toDouble()).toInt()
        // Stops any playing video before the new slide is bound.
        youtubePlayer?.pause()
        nextButton.alpha = 1F
        previousButton.alpha = 1F
        // Dimming only signals the state; the previous handler itself blocks moving below index 0.
        if (position == 0) {
            previousButton.alpha = 0.5F
        }
        // On the last slide the next icon becomes a finish flag, because the next press leaves the
        // presentation.
        if (position == presentation.slideshow!!.slideCount - 1) {
            val bitmap = ImageUtils.tintedBitmap(activity!!, R.drawable.finish_flag_filled, themer.accentColor)
            nextButton.setImageBitmap(bitmap)
        }
        val slide = presentation.slideshow!!.slides[position]

        bindSlide(slide)

        // Compares slideIndex rather than position. Callers pass slideIndex or an equal value, so
        // reaching the last slide triggers recordView.
        if (slideIndex == presentation.slideshow!!.slideCount - 1) {
            recordView()
        }
    }

    internal fun goToNextSlide() {
        // Past the last slide, a local notification takes precedence and is opened with this
        // presentation's id. Without one, the activity just closes.
        if (slideIndex == presentation.slideshow!!.slideCount - 1) {
            val localNotification = presentation.localNotification
            if (localNotification != null) {
                ActivityItem.open(
                        activity!!, level,
                        localNotification.title, localNotification.text, localNotification.imageUrl,
                        localNotification.actionText, localNotification.actionLink,
                        presentation.id
                )
            } else {
                activity!!.finish()
            }
        } else {
            slideIndex += 1
            showSlideAt(slideIndex)
        }
    }

    private fun bindSlide(slide: Slide2) {
        description.text = slide.description

        // The subtext view is collapsed when the slide has no text for it.
        if(StringUtils.hasText(slide.subtext)) {
            subtext.visibility = View.VISIBLE
            subtext.text = slide.subtext
        } else {
            subtext.visibility = View.GONE
        }

        title.text = slide.title
        // Slides of neither type only update the text views and leave the media area as it was.
        if (slide.isSlideTypeOne) {
            contentImage.visibility = View.VISIBLE
            youtubeLayout.visibility = View.GONE
            if (StringUtils.hasText(slide.imageUrl)) {
                Picasso.get().load(slide.imageUrl).into(ImageViewTarget(activity, contentImage, false))
            }
        } else if (slide.isSlideTypeZero) {
            val videoId = slide.videoId
            if (StringUtils.hasText(videoId)) {

                val spinImageView = contentImage
                // The placeholder image shows while the player loads.
                spinImageView.setImageResource(R.drawable.image_loading_placeholder)

                val key = getString(R.string.youtube_api_key).toString()

                val playerFragment = YouTubePlayerSupportFragment.newInstance()
                val fragmentTransaction  = childFragmentManager.beginTransaction()
                // replace swaps out any player left from an earlier video slide, so only one sits
                // in youtube_layout.
                fragmentTransaction.replace(R.id.youtube_layout, playerFragment)
                fragmentTransaction.commit()

                // YouTubeInitListener receives this fragment and the video id. When a video ends,
                // the player state listener calls goToNextSlide unless looping is on.
                playerFragment.initialize(key, YouTubeInitListener(this@PresentationSlidesFragment, videoId))
            } else {
                // A video slide without a video id shows a localised error toast, and its media
                // area is not changed.
                ToastUtil.showToast(activity, localiser.translate("presentation.message.error"))
            }
        }
    }

    private fun recordView() {
        // The work runs only if AccessGuard allows it for this level.
        AccessGuard.runIfAllowed(activity, level, object: Refreshable {
            override fun refresh() {
                val activity = this@PresentationSlidesFragment.activity!!
                val store = PresentationFinishFeature(activity, feature37Id!!, level)
                val userItem = store.find(presentation.id)
                // Saves only when the store has no entry for this presentation, so revisiting the
                // last slide does not add duplicates.
                if (userItem == null) {
                    val userId = PreferenceStore.getAttendeeId(this@PresentationSlidesFragment.activity!!, level)
                    val builder = JsonObjectBuilder()
                    // The record links the attendee id to the presentation id.
                    builder.putString("user_id", userId)
                    builder.putString("item_id", presentation.id)
                    val json = builder.getJson()
                    store.save(UserItem2(json))
                }
            }
        })
    }

    override fun onProgressHidden() {

    }

}
