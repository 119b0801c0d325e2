/*
 * Shows a progress wheel in a shared starter layout, then inflates the subclass layout into a
 * hidden content frame after a 500 ms delay and runs a chain of overridable setup hooks. A
 * three-value state field lets loadItem (or onShown) and onActivityCreated meet in either order:
 * whichever runs once the view exists shows the content. Once their data is ready, subclasses call
 * hideProgressWheel, directly or through its aliases; it fades the wheel out and the content in,
 * then refreshes once more. The "level" argument is required, and an optional "feature_id" turns
 * on analytics tracking and marking the feature read.
 */
package io.aida.plato.base

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import com.thoughtworks.live2018.R
import com.easyandroidanimations.library.Animation
import com.easyandroidanimations.library.AnimationListener
import com.easyandroidanimations.library.FadeInAnimation
import com.easyandroidanimations.library.FadeOutAnimation
import de.greenrobot.event.EventBus
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.navigation.FeatureIdEvent
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.events.ComponentTracker
import io.aida.plato.feature.AnalyticsService
import io.aida.plato.feature.ItemLoader
import io.aida.plato.feature.UserAuthService
import io.aida.plato.feature.BaseFeatureRepository
import io.aida.plato.models.FeatureItem
import io.aida.plato.models.Tracking
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter

abstract class BaseFragment : Fragment(), ScreenLifecycle, FeedListener {
    protected val tracker = ComponentTracker()
    private var rootContainer: ViewGroup? = null
    /**
     * Holds one of the companion constants and starts as STATE_INITIALIZING (0).
     */
    private var state: Int = 0
    /**
     * Set by hideProgressWheel so the wheel hides once per view; onDestroyView clears it.
     */
    private var started = false
    private var starterProgressWheel: ProgressWheel? = null
    protected lateinit var themer: ThemeStyler
    protected lateinit var level: OrganisationLevel
    protected lateinit var localiser: LocalizedStrings
    /**
     * Stays null when the argument is absent; tracking and the unread update then do nothing.
     */
    private var argFeatureId: String? = null
    private lateinit var argItemId: String
    private lateinit var featureType: String

    protected lateinit var userService: UserAuthService
    protected lateinit var analyticsService: AnalyticsService
    private var cache: HashMap<*, *>? = null

    init {
        javaClass.name
    }

    protected open fun trackAnalytics() {
        // Skips tracking when the fragment is detached or has no feature id; the item id is ""
        // when it was not passed.
        if (isAttached() && StringUtils.isNotEmpty(argFeatureId)) {
            val identity = PreferenceStore.getAttendeeIdentity(activity!!, level)
            analyticsService.track(Tracking.create(featureType, identity, argFeatureId, argItemId))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both views come from the fragment_starter layout inflated in onCreateView; the content
        // frame stays GONE until hideProgressWheel fades it in.
        starterProgressWheel = view!!.findViewById<View>(R.id.fragment_starter_progress_wheel) as ProgressWheel
        starterProgressWheel!!.setBarColor(themer.lightTextColor)

        themer.applyGradientBackground(view!!)
        rootContainer = view!!.findViewById<View>(R.id.fragment_starter_content_frame) as ViewGroup
        rootContainer!!.visibility = View.GONE

        analyticsService = AnalyticsService(activity!!, level)

        // STOPPED means loadItem ran before a view existed, or an earlier view was destroyed after
        // starting, so the content is shown now.
        if (state == STATE_STOPPED) {
            showContent()
        }
    }

    protected abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are required; a fragment created without them throws here.
        val extras = arguments!!

        val levelJson = extras.getString("level") ?: throw RuntimeException("Level should not be null")
        level = OrganisationLevel.factory.fromJson(JsonHelper.parseJsonObject(levelJson))
        userService = UserAuthService(activity!!, level)

        argFeatureId = extras.getString("feature_id")
        argItemId = extras.getString("item_id", "")

        featureType = extras.getString("feature_type", "")

        themer = ThemeStyler(activity!!, level)
        localiser = LocalizedStrings(activity!!, level)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Every subclass starts from this starter layout; its own layout is added later by
        // showContent.
        val view = inflater.inflate(R.layout.fragment_starter, container, false)
        return view
    }

    override fun onPause() {
        stopTracking()
        super.onPause()
    }

    /**
     * Tracks the view, marks the feature as read and shows the content
     */
    fun loadItem() {
        trackAnalytics()

        if (StringUtils.isNotEmpty(argFeatureId)) {
            val loader: BaseFeatureRepository<FeatureItem> = ItemLoader(activity!!, argFeatureId!!, level)
            // Marks the feature as read by passing the JSON {"unread":false} to the loader.
            loader.update(JsonObjectBuilder().add("unread", false).build().toString())

            EventBus.getDefault().post(FeatureIdEvent(argFeatureId!!))
        }

        // INITIALIZING shows the content now or defers it to onActivityCreated; STARTED only calls
        // onProgressHidden again; STOPPED does nothing here.
        if (state == STATE_INITIALIZING) {
            if (isAttached()) {
                showContent()
            } else {
// Content is shown from onActivityCreated once the view exists
                state = STATE_STOPPED
            }
        } else if (state == STATE_STARTED) {
            onProgressHidden()
        }
    }

    fun onShown() = loadItem()

    // Kotlin's view-cache clearer under the names subclasses override
    open fun `_$_clearFindViewByIdCache`() { clearCache() }
    open fun clearFindViewByIdCache() { clearCache() }

    open fun clearCache() {
        if (cache != null && cache is HashMap<*, *>) {
            (cache as HashMap<*,*>).clear()
        }
    }

    fun getIsStarted(): Boolean {
        return started
    }

    /**
     * Needs both an activity and a view, so the delayed callbacks below do nothing once the
     * fragment is detached or its view is gone.
     */
    fun isAttached(): Boolean {
        return activity != null && view != null
    }

    fun showContent() {
// Inflate the feature layout after a short delay
        Handler().postDelayed({
            if (isAttached()) {
                val inflater = LayoutInflater.from(activity)
                // Inflated with attachToRoot false, so the layout params come from rootContainer
                // and the view is added explicitly on the next line.
                val view = inflater.inflate(getLayoutId(), rootContainer, false)
                rootContainer!!.addView(view)

                // Hook order is loadData, setupContent, setupViews, refresh, initViews, then
                // onViewInflated, so views are found before listeners are set and before the first
                // reload.
                loadData()

                setupContent()
                setupViews()
                refresh()
                initViews()

                onViewInflated()
                // Set last, so a loadItem call that arrives during the delay still sees
                // INITIALIZING.
                state = STATE_STARTED
            }
        }, 500)
    }

    open fun stopTracking() {
    }

    protected open fun onProgressHidden() {
    }

    protected fun hideProgressWheel() {
        // Returns early when detached or already started, so repeat calls from the alias methods
        // are no-ops until onDestroyView resets started.
        if (!isAttached() || started) {
            return
        }

        val progressAnimator = FadeOutAnimation(starterProgressWheel)
        // The content fades in over 150 ms only after the 200 ms wheel fade-out ends, so about 350
        // ms in all.
        progressAnimator.setListener(object : AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                val scale = FadeInAnimation(rootContainer)
                scale.setDuration(150)
                scale.animate()
            }
        })
        progressAnimator.setDuration(200)
        progressAnimator.animate()
        // Runs at once, not when the animation ends.
        onProgressHidden()

        // The delay matches the wheel's 200 ms fade, so reload overrides run a second time after
        // the first refresh from showContent.
        Handler().postDelayed({
            if (isAttached()) {
                refresh()
            }
        }, 200)

        started = true
    }

    protected open fun onViewInflated() {

    }


    open fun onRefresh(event: ComponentEvent) {
        ToastUtil.showToast(activity, "refresh called")
    }

    protected open fun initViews() { initialize() }

    // The lifecycle hooks under the other names subclasses override: each default hands on to the next name.
    protected open fun initialize() {}
    /**
     * Each default only hands on to the next link: loadData leads to findViews, so a resetView
     * override that does not call super skips bindViews and findViews.
     */
    override fun loadData() { resetView() }
    open fun resetView() { bindViews() }
    open fun bindViews() { findViews() }
    open fun findViews() {}
    override fun setupViews() { initListeners() }
    open fun initListeners() { setupListeners() }
    open fun setupListeners() {}
    /**
     * Reached from showContent and again from hideProgressWheel, so a reload override must
     * tolerate running twice.
     */
    override fun refresh() { applyTheme() }
    open fun applyTheme() { reload() }
    open fun reload() {}

    /**
     * Runs after loadData and before setupViews.
     */
    protected open fun setupContent() {}

    fun wrapAdapter(adapter: RecyclerView.Adapter<*>): ScaleInAnimationAdapter {
        val wrappedComponentAdapter = ScaleInAnimationAdapter(adapter)
        return wrappedComponentAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Moving STARTED to STOPPED makes onActivityCreated show the content again for a recreated
        // view; a view destroyed while INITIALIZING keeps that state.
        if (state == STATE_STARTED) {
            state = STATE_STOPPED
        }
        started = false
        clearCache()
    }

    // The level, themer, strings and user service under the other names subclasses use.
    @JvmName("levelOf") fun getLevel(): OrganisationLevel = level
    fun getAppState(): OrganisationLevel = level
    fun getOrganisationLevel(): OrganisationLevel = level
    protected val accessLevel: OrganisationLevel get() = level
    fun getThemeStyler(): ThemeStyler = themer
    fun getScreenStyler(): ThemeStyler = themer
    fun getStrings(): LocalizedStrings = localiser
    fun getLabels(): LocalizedStrings = localiser
    fun getTranslator(): LocalizedStrings = localiser
    fun getLocalizer(): LocalizedStrings = localiser
    fun getReportSettings(): LocalizedStrings = localiser
    fun setLocalizer(localizer: LocalizedStrings) { localiser = localizer }
    @JvmName("assignLocaliser") fun setLocaliser(localizer: LocalizedStrings) { localiser = localizer }
    fun getUserSession(): UserAuthService = userService
    fun getReportsStore(): UserAuthService = userService
    fun getDataStore(): UserAuthService = userService
    fun getUserAuthService(): UserAuthService = userService
    val isStarted: Boolean get() = started
    fun wrap(adapter: RecyclerView.Adapter<*>): ScaleInAnimationAdapter = wrapAdapter(adapter)

    // Subclasses signal that their content is ready: the progress wheel makes way for it.
    protected fun hideProgress() = hideProgressWheel()
    protected fun notifyContentReady() = hideProgressWheel()
    protected fun afterInit() = hideProgressWheel()
    protected fun onViewsReady() = hideProgressWheel()
    protected fun initComponents() = hideProgressWheel()
    protected fun onContentBound() = hideProgressWheel()
    /**
     * Despite their names, these three reload nothing: like the others, they only hide the
     * progress wheel.
     */
    protected fun refreshList() = hideProgressWheel()
    protected fun refreshData() = hideProgressWheel()
    protected fun refreshView() = hideProgressWheel()

    companion object {
        private const val STATE_INITIALIZING = 0
        private const val STATE_STOPPED = 1
        private const val STATE_STARTED = 2
    }
}
