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
import f.d.a.a_2
import f.d.a.b_2
import f.d.a.d_2
import f.d.a.e_2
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

abstract class BaseFragment : Fragment(), ScreenLifecycle, FeedListener {
    protected val tracker = ComponentTracker()
    private var rootContainer: ViewGroup? = null
    private var state: Int = 0
    private var started = false
    private var progressWheel: ProgressWheel? = null
    protected lateinit var themer: ThemeStyler
    protected lateinit var level: OrganisationLevel
    protected lateinit var localiser: LocalizedStrings
    private var featureId: String? = null
    private lateinit var itemId: String
    private lateinit var featureType: String

    protected lateinit var userService: UserAuthService
    protected lateinit var analyticsService: AnalyticsService
    private var cache: HashMap<*, *>? = null

    init {
        javaClass.name
    }

    protected open fun trackAnalytics() {
        if (isAttached() && StringUtils.isNotEmpty(featureId)) {
            val identity = PreferenceStore.getAttendeeIdentity(activity!!, level)
            analyticsService.track(Tracking.create(featureType, identity, featureId, itemId))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        progressWheel = view!!.findViewById<View>(R.id.fragment_starter_progress_wheel) as ProgressWheel
        progressWheel!!.setBarColor(themer.lightTextColor)

        themer.applyGradientBackground(view!!)
        rootContainer = view!!.findViewById<View>(R.id.fragment_starter_content_frame) as ViewGroup
        rootContainer!!.visibility = View.GONE

        analyticsService = AnalyticsService(activity!!, level)

        if (state == STATE_STOPPED) {
            showContent()
        }
    }

    protected abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = arguments!!

        val levelJson = extras.getString("level") ?: throw RuntimeException("Level should not be null")
        level = OrganisationLevel.factory.fromJson(JsonHelper.parseJsonObject(levelJson))
        userService = UserAuthService(activity!!, level)

        featureId = extras.getString("feature_id")
        itemId = extras.getString("item_id", "")

        featureType = extras.getString("feature_type", "")

        themer = ThemeStyler(activity!!, level)
        localiser = LocalizedStrings(activity!!, level)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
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

        if (StringUtils.isNotEmpty(featureId)) {
            val loader: BaseFeatureRepository<FeatureItem> = ItemLoader(activity!!, featureId!!, level)
            loader.update(JsonObjectBuilder().add("unread", false).build().toString())

            g.a.a.c_2.b().a(FeatureIdEvent(featureId!!))
        }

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

    open fun clearCache() {
        if (cache != null && cache is HashMap<*, *>) {
            (cache as HashMap<*,*>).clear()
        }
    }

    fun getIsStarted(): Boolean {
        return started
    }

    fun isAttached(): Boolean {
        return activity != null && view != null
    }

    fun showContent() {
// Inflate the feature layout after a short delay
        Handler().postDelayed({
            if (isAttached()) {
                val inflater = LayoutInflater.from(activity)
                val view = inflater.inflate(layoutId, rootContainer, false)
                rootContainer!!.addView(view)

                loadData()

                setupContent()
                setupViews()
                refresh()
                initViews()

                onViewInflated()
                state = STATE_STARTED
            }
        }, 500)
    }

    open fun stopTracking() {
    }

    protected open fun onProgressHidden() {
    }

    protected fun hideProgressWheel() {
        if (!isAttached() || started) {
            return
        }

        val progressAnimator = e_2(progressWheel)
        progressAnimator.a(object : b_2 {
            override fun a(animation: a_2) {
                val scale = d_2(rootContainer)
                scale.a(150)
                scale.a()
            }
        })
        progressAnimator.a(200)
        progressAnimator.a()
        onProgressHidden()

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

    protected abstract fun initViews()

    protected open fun setupContent() {}

    fun wrapAdapter(adapter: RecyclerView.Adapter<*>): l.a.a.a.c_2 {
        val wrappedComponentAdapter = l.a.a.a.c_2(adapter)
        return wrappedComponentAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    companion object {
        private const val STATE_INITIALIZING = 0
        private const val STATE_STOPPED = 1
        private const val STATE_STARTED = 2
    }
}
