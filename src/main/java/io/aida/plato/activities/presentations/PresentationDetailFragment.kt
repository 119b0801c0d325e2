/*
 * Shows the detail screen for one presentation: cover, slide count, description, slide list, like
 * and comment counts, and a card for scheduling a reminder. The presentation is looked up by
 * itemId in a cached list (a lesson list for LearningModule features, a presentation list
 * otherwise), and it is fetched on its own through loadData(true) when the lookup fails. Once it
 * is found, bindPresentation fills the views. The views are found in loadData() and kept in
 * lateinit fields, so that method must run before any other method that reads them. Like changes
 * post a PostEvent on EventBus, and this fragment also receives those events while its view
 * exists.
 */
package io.aida.plato.activities.presentations

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LoadingFragment
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.slideDateTimePicker.DateTimeSetListener
import io.aida.plato.components.slideDateTimePicker.SlideDateTimePicker
import io.aida.plato.feature.Callback
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.feature.LessonList
import io.aida.plato.feature.PresentationCommentsFeature
import io.aida.plato.feature.PresentationFeature
import io.aida.plato.feature.PresentationScheduleFeature
import io.aida.plato.models.AgendaItem
import io.aida.plato.models.EntryList2
import io.aida.plato.models.ItemFeedback
import io.aida.plato.models.Presentation
import io.aida.plato.models.PresentationList
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.DateUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import java.util.Date
import java.util.Locale

/**
 * featureId and themer are unwrapped with !! in onCreate, so both must be set by the time the
 * fragment is created.
 */
class PresentationDetailFragment : LoadingFragment() {

    private lateinit var remoteLoader: PresentationFeature
    private lateinit var slideCount: TextView
    private lateinit var startLabel: TextView
    private lateinit var startContainer: RelativeLayout
    /**
     * Stays null until initViews, loadData(true) or onEvent supplies a presentation. The click
     * handlers in setupViews unwrap it with !!, so they expect it to be set before they run.
     */
    var presentation: Presentation? = null
    private lateinit var adapter: PresentationDetailAdapter
    private lateinit var list: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var coverImage: CoverImageView
    private  lateinit var likeButton: ImageView
    private lateinit var hostActivity: FragmentActivity
    /**
     * The three icons are tinted with the accent colour once, in onCreate. Liked state is shown
     * only by swapping likeButton between likeIcon and likeFilledIcon.
     */
    private lateinit var likeIcon: Bitmap
    private lateinit var commentIcon: Bitmap
    private lateinit var likeFilledIcon: Bitmap
    /**
     * Local record of the items this attendee has liked. Whether getById finds a record for the
     * presentation identity decides both the icon shown and which request a tap sends.
     */
    private lateinit var likeStore: PresentationCommentsFeature
    private lateinit var likeCount: TextView
    private lateinit var description: TextView
    private lateinit var commentButton: ImageView
    private lateinit var commentCount: TextView
    private lateinit var bottomBar: LinearLayout
    private lateinit var bottomBarBorder: View
    private lateinit var learningModuleLoader: LessonList
    lateinit var containerView: View
    private lateinit var scheduleCard: View
    private lateinit var schedulePresentationView: TextView
    private lateinit var scheduleIcon: ImageView
    private lateinit var cardSeparator: View
    /**
     * Holds AgendaItems keyed by presentation identity. loadScheduledDate reads it to label the
     * schedule card.
     */
    private lateinit var scheduleStore : PresentationScheduleFeature


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both loaders are built from the same featureId and level. initViews picks one of them
        // according to the feature type, and loadData(true) always uses remoteLoader.
        remoteLoader = PresentationFeature(requireActivity(), featureId!!, level)
        learningModuleLoader = LessonList(requireActivity(), featureId!!, level)
        layoutManager = LinearLayoutManager(activity)
        hostActivity = requireActivity()
        likeIcon = ImageUtils.tintedBitmap(hostActivity, R.drawable.like, themer!!.accentColor)
        commentIcon = ImageUtils.tintedBitmap(hostActivity, R.drawable.comments, themer!!.accentColor)
        likeFilledIcon = ImageUtils.tintedBitmap(hostActivity, R.drawable.like_filled, themer!!.accentColor)
        likeStore = PresentationCommentsFeature(hostActivity, level, featureId!!)
        scheduleStore = PresentationScheduleFeature(hostActivity, featureId!!,level)
    }

    override fun onDestroyView() {
        // Pairs with the register call in onViewCreated, so no events reach this fragment after
        // its views are gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * greenrobot EventBus delivers a posted PostEvent to this method, which is matched by its name
     * and parameter type. The event is used only when its type is the presentation type and its
     * identity matches the one shown. This includes the events the like handler below posts
     * itself, so a successful like rebinds the counts from the server response.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == Presentation.typeName()) {
            val imageSlide = Presentation(JsonHelper.parseJsonObject(event.item))
            if (imageSlide.identity == this.presentation?.identity) {
                this.presentation = imageSlide
                bindPresentation()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here, and not in onCreate, means onEvent only runs while the view exists and
        // bindPresentation has views to write into.
        EventBus.getDefault().register(this)
    }

    override fun initViews() {
        val handler = level.createHandler(requireActivity())
        val feature = handler.app.getFeature(featureId!!)!!
        // LearningModule features keep their presentations as footers of the lesson list. Every
        // other feature uses the presentation list.
        if (feature.isType("LearningModule")) {
            learningModuleLoader.load(object : GuardedDispatcher<EntryList2>(this) {
                override fun onDispatch(success: Boolean, entryList: EntryList2) {
                    presentation = entryList.findFooterById(itemId)
                    if (presentation == null) {
                        // When the cached list has no entry for itemId, the presentation is
                        // fetched on its own. That path shows its own loading overlay and hides
                        // the container until the fetch succeeds.
                        loadData(true)
                    } else {
                        bindPresentation()
                    }
                    // Runs in both branches, so the wheel is hidden even while loadData(true) is
                    // still fetching.
                    hideProgressWheel()
                }
            })
        } else {
            remoteLoader.load(object : GuardedDispatcher<PresentationList>(this) {
                override fun onDispatch(success: Boolean, list: PresentationList) {
                    presentation = list.findPresentation(itemId)
                    if (presentation == null) {
                        loadData(true)
                    } else {
                        bindPresentation()
                    }
                    hideProgressWheel()
                }
            })
        }
    }


    override fun setupViews() {
        startContainer.setOnClickListener {
            // Opens the slides only when there is at least one slide. With a null slideshow or a
            // slideCount of 0, the tap does nothing. The presentation goes to the next screen in
            // its string form.
            if (presentation!!.slideshow != null && presentation!!.slideshow!!.slideCount > 0) {
                val intent = Intent(activity, SlidesModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putString("feature_id", featureId)
                builder.putString("presentation", presentation!!.toString())
                builder.apply()
                requireActivity().startActivity(intent)
            }
        }
        commentButton.setOnClickListener {
            val intent = Intent(hostActivity, CommentsModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            // The comments screen receives the whole presentation as a string, together with its
            // identity, the feature id and the presentation type name.
            builder.putString("data", presentation!!.toString())
            builder.putString("identity", presentation!!.identity)
            builder.putString("feature_id", featureId)
            builder.putString("type", Presentation.typeName())
            builder.apply()
            hostActivity.startActivity(intent)
        }

        likeButton.setOnClickListener {
            AccessGuard.runIfAllowed(hostActivity, level, object : Refreshable {
                override fun refresh() {
                    val presentationDetail = presentation!!
                    val builder = JsonObjectBuilder()
                    // likeData is built before the branch because success in either branch needs
                    // it: it is saved after the first request and removed after the second.
                    builder.putString("user_id", PreferenceStore.getAttendeeIdentity(hostActivity, level))
                    builder.putString("item_id", presentationDetail.identity)
                    val likeData = ItemFeedback(builder.json)
                    // No local record exists. The filled icon is shown at once, and alpha 0.5
                    // marks the request as pending. On error the icon and alpha are reverted and a
                    // toast is shown.
                    if (likeStore.getById(presentationDetail.identity) == null) {
                        showLikedIcon()
                        likeButton.alpha = 0.5f
                        likeStore.requestUnlike(presentationDetail, object : Callback<String> {
                            override fun onError(errors: List<String>) {
                                likeButton.alpha = 1f
                                ToastUtil.showToast(hostActivity, localiser.getString("connection.message.error"))
                                showUnlikedIcon()
                            }

                            override fun onSuccess(data: String) {
                                likeButton.alpha = 1f
                                // After the record is saved, the next tap takes the else branch.
                                // The posted event carries the server response, so onEvent rebinds
                                // this screen with fresh counts.
                                likeStore.save(likeData)
                                showLikedIcon()
                                EventBus.getDefault().post(PostEvent(data, Presentation.typeName()))

                            }
                        })
                    } else {
                        // A record exists. Here the icon is only changed on success, so an error
                        // just restores the alpha and shows a toast.
                        likeButton.alpha = 0.5f
                        likeStore.requestLike(presentationDetail, object : Callback<String> {
                            override fun onError(errors: List<String>) {
                                likeButton.alpha = 1f
                                ToastUtil.showToast(hostActivity, localiser.getString("connection.message.error"))
                            }

                            override fun onSuccess(data: String) {
                                likeButton.alpha = 1f
                                // Removing the record sends the next tap back to the first branch.
                                likeStore.remove(likeData)
                                showUnlikedIcon()
                                EventBus.getDefault().post(PostEvent(data, Presentation.typeName()))
                            }
                        })
                    }
                }
            })
        }

        scheduleCard.setOnClickListener {
            AccessGuard.runIfAllowed(activity, level, object: Refreshable{
                override fun refresh() {
                    // The picker is shown through childFragmentManager and opens on the current
                    // time. The reminder is only stored once a date is picked.
                    val builder = SlideDateTimePicker.Builder(childFragmentManager)
                    builder.setListener(object : DateTimeSetListener {
                        override fun onDateTimeSet(date: Date) {
                            val objectBuilder = JsonObjectBuilder()
                            objectBuilder.putString("user_id",PreferenceStore.getAttendeeIdentity(requireActivity(),level) )
                            objectBuilder.putString("feature_id", featureId)
                            objectBuilder.putString("item_id", presentation!!.identity)
                            // Date.time is in milliseconds, and integer division turns it into
                            // whole seconds. For example, 1,700,000,000,123 ms becomes
                            // 1,700,000,000, and the 123 ms are dropped.
                            objectBuilder.putLong("scheduled_date", (date.time/1000));
                            scheduleStore.scheduleReminder(AgendaItem(objectBuilder.json))
                            // Reads the agenda item back from scheduleStore right after the call,
                            // so the card label shows the picked time.
                            loadScheduledDate()
                        }
                    })
                    builder.setInitialDate(Date())
                    builder.build().show()
                }
            })
        }
    }

    /**
     * Looks up every view used by the other methods and sets the first icons. Any method that
     * reads these lateinit fields before this one has run throws
     * UninitializedPropertyAccessException.
     */
    override fun loadData() {
        containerView = requireView().findViewById(R.id.container)
        coverImage = requireView().findViewById(R.id.cover_image) as CoverImageView
        slideCount = requireView().findViewById(R.id.slide_count) as TextView
        startLabel = requireView().findViewById(R.id.start_label) as TextView
        startContainer = requireView().findViewById(R.id.start_container) as RelativeLayout
        bottomBar = requireView().findViewById(R.id.bottom_bar) as LinearLayout
        bottomBarBorder = requireView().findViewById(R.id.bottom_bar_border)
        list = requireView().findViewById(R.id.list) as RecyclerView
        likeButton = requireView().findViewById(R.id.like) as ImageView
        likeCount = requireView().findViewById(R.id.like_count) as TextView
        description = requireView().findViewById(R.id.description) as TextView
        commentButton = requireView().findViewById(R.id.comment) as ImageView
        commentCount = requireView().findViewById(R.id.comments_count) as TextView
        commentButton.setImageBitmap(commentIcon)
        scheduleCard = requireView().findViewById(R.id.schedule_presentation_card)
        schedulePresentationView = requireView().findViewById(R.id.schedule_presentation) as TextView
        scheduleIcon = requireView().findViewById(R.id.schedule_presentation_icon) as ImageView
        cardSeparator = requireView().findViewById(R.id.card_separator_schedule_presentation)
        likeButton.setImageBitmap(likeIcon)
    }

    /**
     * Applies theme colours and styles to the cards, the bottom bar and the schedule card.
     */
    override fun refresh() {
        super.refresh()
        themer!!.applyGradientBackground(requireView())
        themer!!.applyCardStyle(containerView, listOf(slideCount, description), arrayListOf<TextView>())
        themer!!.applyCardStyle(scheduleCard, listOf(schedulePresentationView), arrayListOf())
        scheduleIcon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(),R.drawable.clock, themer!!.accentColor))
        cardSeparator.setBackgroundColor(themer!!.primaryTextColor)
        schedulePresentationView.setTextColor(themer!!.accentColor)
        // Resets the card label to the add-to-calendar text. Only loadScheduledDate replaces it,
        // and only when an agenda item is stored.
        schedulePresentationView.text = localiser.getString("presentation.labels.add_to_calendar")
        slideCount.alpha = 0.8f
        startLabel.text = localiser.getString("presentation.labels.start")
        themer!!.applySecondaryTextStyle(bottomBar, listOf(startLabel, likeCount, commentCount))
        bottomBarBorder.setBackgroundColor(themer!!.lightTextColor)
    }

    /**
     * The feature config decides which controls appear. The schedule card is only ever hidden
     * here, never made visible again, while the comment and like controls are set either way.
     */
    override fun onViewInflated() {
        val handler = level.createHandler(requireActivity())
        val feature = handler.app.getFeature(featureId!!)!!
        val options = PresentationOptions(feature.config)
        // Each option hides its button and its count together, so a count never shows without its
        // button.
        if(!options.showsSchedule()){
            scheduleCard.visibility = View.GONE
        }
        val commentVisibility = if (options.showsComments()) View.VISIBLE else View.GONE
        commentCount.visibility = commentVisibility
        commentButton.visibility = commentVisibility
        val likeVisibility = if (options.showsLikes()) View.VISIBLE else View.GONE
        likeCount.visibility = likeVisibility
        likeButton.visibility = likeVisibility
    }

    /**
     * Leaves the label unchanged when scheduleStore has no item for the presentation. The label is
     * replaced only when an item is found.
     */
    private fun loadScheduledDate(){
        AccessGuard.runIfAllowedOnly(hostActivity,level, object: Refreshable{
            override fun refresh() {
                val agendaItem = scheduleStore.getById(presentation!!.identity);
                if(agendaItem!=null) {
                    // The label is the localised "scheduled" text, a space, and the stored date
                    // formatted as day, month and time.
                    schedulePresentationView.text = localiser.getString("presentation.labels.scheduled") + " " + DateUtils.formatDayMonthTime(agendaItem.scheduledDate)
                }
            }
        })
    }

    private fun bindPresentation() {
        // Called from asynchronous callbacks and from onEvent, so it checks that the fragment is
        // still attached before touching views.
        if (isAttached()) {
            val presentationDetail = presentation!!
            // A presentation without a slideshow returns here, before the counts, like icon,
            // description and schedule label are set.
            val slideshow = presentationDetail.slideshow ?: return
            if (slideshow.hasCover()) {
                coverImage.visibility = View.VISIBLE
                coverImage.setCover(slideshow.cover)
            } else {
                coverImage.visibility = View.GONE
            }
            // The count comes first, then the localised label upper-cased. For example, 12 slides
            // with a label of "slides" reads "12 SLIDES".
            slideCount.text = slideshow.slideCount.toString() + " " + localiser.getString("presentation.labels.slides").uppercase(Locale.getDefault())
            // A new adapter is built on each bind and passed through wrapAdapter, so a rebind from
            // onEvent replaces the whole list.
            adapter = PresentationDetailAdapter(requireActivity(), level, featureId!!, presentationDetail, slideshow)
            list.visibility = View.VISIBLE
            list.layoutManager = layoutManager
            list.setHasFixedSize(true)
            val wrapper = wrapAdapter(adapter)
            list.adapter = wrapper

            commentCount.text = formatCount(presentationDetail.commentCount)
            likeCount.text = formatCount(presentationDetail.likes)
            // The liked icon follows the local likeStore record, not the server's like count.
            AccessGuard.runIfAllowedOnly(hostActivity, level, object : Refreshable {
                override fun refresh() {
                    if (likeStore.getById(presentation!!.identity) != null) {
                        showLikedIcon()
                    } else {
                        showUnlikedIcon()
                    }
                }
            })

            // The description view is hidden when the slideshow description has no text.
            if (StringUtils.hasText(slideshow.description)) {
                description.visibility = View.VISIBLE
                description.text = slideshow.description
            } else {
                description.visibility = View.GONE
            }
            loadScheduledDate()
        }
    }

    // A zero count is shown as an empty label
    private fun formatCount(count: Int?): String{
        return if(count == 0) "" else count.toString()
    }

    override fun getLayoutId(): Int {
        return R.layout.presentation
    }

    fun showLikedIcon() {
        likeButton.setImageBitmap(likeFilledIcon)
    }

    fun showUnlikedIcon() {
        likeButton.setImageBitmap(likeIcon)
    }

    /**
     * Fetches the single presentation for itemId, which must be non-null here. The container and
     * retry overlay are hidden while the loading overlay spins.
     */
    override fun loadData(refresh: Boolean) {
        containerView.visibility = View.GONE
        retryOverlay.visibility = View.GONE
        loadingOverlay.visibility = View.VISIBLE
        progressWheel.spin()
        remoteLoader.load(this.itemId!!, object : Callback<String> {
            override fun onError(errors: List<String>) {
                // Checks isAttached because the callback can arrive after the fragment has left
                // its activity. On error, the retry overlay replaces the loading overlay.
                if (isAttached()) {
                    ToastUtil.showToast(activity, localiser.getString("presentation.message.error"))
                    loadingOverlay.visibility = View.GONE
                    retryOverlay.visibility = View.VISIBLE
                }
            }

            override fun onSuccess(data: String) {
                if (isAttached()) {
                    // This local val shadows the field, so the field is assigned through
                    // this@PresentationDetailFragment, which bindPresentation then reads.
                    val presentation = Presentation(JsonHelper.parseJsonObject(data))
                    this@PresentationDetailFragment.presentation = presentation
                    bindPresentation()
                    loadingOverlay.visibility = View.GONE
                    containerView.visibility = View.VISIBLE
                }
            }
        })
    }
}
