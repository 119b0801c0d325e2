/*
 * Shows one post full screen. It loads the post by id from the feature's likable service and draws
 * it with a TimelineCard. onCreate reads item_id and feature_id from the intent extras, takes the
 * likes, comments and share flags from the feature's timeline settings, and builds the loader.
 * loadContent calls fetchItem, which swaps the card container for a loading overlay until the
 * fetch calls back: success builds and shows the card, and failure shows a toast and a retry
 * overlay. Two EventBus handlers update the counts on later post changes and close the screen when
 * an action targets this same post.
 */
package io.aida.plato.activities.posts

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.pnikosis.materialishprogress.ProgressWheel
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.activities.navigation.NavigationActivity2
import io.aida.plato.activities.timeline.TimelineSettings
import io.aida.plato.components.likes.ComponentItem
import io.aida.plato.components.likes.TimelineCard
import io.aida.plato.feature.FeatureLikableService
import io.aida.plato.feature.OrganisationService
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.ActivityItem
import io.aida.plato.models.ItemSource
import io.aida.plato.models.Post2
import io.aida.plato.models.TimelineItem
import io.aida.plato.util.LayoutUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import java.util.Arrays

class PostModalActivity : NavigationActivity2() {

    private var progressWheel: ProgressWheel? = null
    private var container: View? = null
    private var loadingOverlay: View? = null
    private var loadingText: TextView? = null
    private var loadingContainer: View? = null
    /**
     * Card that renders item. It stays null until a fetch succeeds, which is why onPause and
     * onResume use safe calls on it.
     */
    private var component: TimelineCard<ComponentItem>? = null
    private var itemLoader: FeatureLikableService? = null
    private var retryOverlay: View? = null
    private var retryText: TextView? = null
    private var retryContainer: View? = null
    private var retry: Button? = null
    private var tabLayout: TabLayout? = null
    private var item: TimelineItem? = null
    /**
     * Stays null until a fetch succeeds. Until then both onEvent handlers ignore incoming events,
     * because neither type check matches.
     */
    private var itemType: String? = null
    private var itemId: String? = null
    private var featureId: String? = null
    /**
     * These three flags come from the feature's timeline settings and are passed straight to the
     * card.
     */
    private var showLikes: Boolean = false
    private var showComments: Boolean = false
    private var showShare: Boolean = false

    /**
     * Builds a new card over container and replaces any previous one. item must already be set,
     * since bindItem dereferences it with !!.
     */
    private fun createComponent() {
        component = TimelineCard(container!!, config, this, styler, false, false, showComments, showLikes, showShare, null)
        component!!.resetViews()
        component!!.bindItem(0, item!!)
        component!!.contentImage.requestLayout()
    }

    protected fun getLoadingOverlay(): View? {
        return loadingOverlay
    }

    protected fun getRetryOverlay(): View? {
        return retryOverlay
    }

    override fun getScreenName(): String {
        return ""
    }

    /**
     * Every view here is dereferenced with !!, so this works only after bindViews has filled them
     * in.
     */
    override fun applyTheme() {
        styler.applyGradientBackground(container!!)
        tabLayout!!.setBackgroundColor(styler.tintColor)
        tabLayout!!.setSelectedTabIndicatorColor(styler.hintTextColor)
        styler.applyAccentButtonStyle(Arrays.asList(retry!!))
        styler.applyCardStyle(retryContainer!!, Arrays.asList(retryText!!), ArrayList())
        styler.applyCardStyle(loadingContainer!!, Arrays.asList(loadingText!!), ArrayList())
        progressWheel!!.setBarColor(styler.primaryTextColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen cannot start without extras: a missing bundle throws at !!.
        intent.extras!!.let {
            itemId = it.getString("item_id")
            featureId = it.getString("feature_id")
            val app = OrganisationService(this, config).organisation
            // feature!! throws if the organisation has no feature with the given feature_id.
            val feature = app.getFeature(featureId!!)
            val settings = TimelineSettings(feature!!.config)
            showLikes = settings.showLikes
            showComments = settings.showComments
            showShare = settings.showShare
            itemLoader = FeatureLikableService(this, config, featureId!!)
            // The id is checked only after the settings and loader are built. A missing item_id
            // therefore still stops the screen, but only after that work is done.
            if (itemId == null) {
                throw RuntimeException("item_id should be present")
            }
        }
        // Called last, once every field taken from the extras and the feature settings has been
        // filled in.
        loadSettings()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * EventBus calls this for each PostEvent. It re-parses the event JSON as the type currently
     * shown and rewrites only the like and comment labels on the existing card. component!! holds
     * because itemType is set only after createComponent has run.
     */
    fun onEvent(event: PostEvent) {
        var item: ItemSource? = null
        if (itemType == Post2.TYPE) {
            item = Post2(JsonHelper.parseJsonObject(event.item))
        }
        if (itemType == ActivityItem.TYPE) {
            item = ActivityItem(JsonHelper.parseJsonObject(event.item))
        }
        if (item != null) {
            component!!.likeCount.text = formatCount(item.likesCount)
            component!!.commentCount.text = formatCount(item.commentsCount)
        }
    }

    override fun onPause() {
        component?.stopVideo()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        component?.playVideo()
    }

    override fun reloadContent() {
        refreshScreen()
    }

    override fun loadContent() {
        fetchItem(true)
    }

    override fun bindViews() {
        container = findViewById(R.id.container)
        tabLayout = findViewById(R.id.tabs)
        loadingOverlay = findViewById<View>(R.id.loading_overlay)
        loadingContainer = findViewById<View>(R.id.loading_container)
        loadingText = findViewById(R.id.loading_text)
        progressWheel = findViewById(R.id.progress_wheel)
        retryOverlay = findViewById<View>(R.id.retry_overlay)
        retryContainer = findViewById<View>(R.id.retry_container)
        retryText = findViewById(R.id.retry_text)
        retry = findViewById(R.id.retry)
        loadingOverlay!!.visibility = View.GONE
        retryOverlay!!.visibility = View.GONE
        retry!!.setOnClickListener { fetchItem(true) }

        val appBarLayout = findViewById<View>(R.id.appbarlayout) as ViewGroup
        LayoutUtils.setupAppBar(appBarLayout)
    }

    override fun getLayoutId(): Int
        = R.layout.timeline_item

    /**
     * Zero shows as an empty label. For example, 0 gives "" and 12 gives "12".
     */
    private fun formatCount(count: Int?): String {
        return if (count != 0) count.toString() else ""
    }

    /**
     * Before the asynchronous fetch starts, it hides the card and the retry overlay and shows the
     * spinning loading overlay, so that only the loading state is visible.
     */
    protected fun fetchItem(forceReload: Boolean) {
        container!!.visibility = View.GONE
        retryOverlay!!.visibility = View.GONE
        loadingOverlay!!.visibility = View.VISIBLE
        progressWheel!!.spin()
        itemLoader!!.fetchById(itemId!!, object : ResultCallback<String> {
            override fun onSuccess(data: String) {
                // The order matters here. item must be set before createComponent binds it, and
                // itemType is set afterwards, so count updates start only once the card exists.
                item = Post2(JsonHelper.parseJsonObject(data))
                createComponent()
                itemType = Post2.TYPE
                getLoadingOverlay()!!.visibility = View.GONE
                container!!.visibility = View.VISIBLE

            }

            // Leaves the card hidden and shows the retry overlay, whose button runs fetchItem
            // again.
            override fun onError(errors: List<String>) {
                ToastUtil.showToast(this@PostModalActivity, localizedStrings.getString("post.message.loading_error"))
                getLoadingOverlay()!!.visibility = View.GONE
                getRetryOverlay()!!.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Closes the screen when a post action refers to the loaded post. == calls Post2's equals, so
     * Post2 decides what counts as the same post.
     */
    fun onEvent(event: PostActionEvent) {
        if (event.type == Post2.TYPE && itemType == Post2.TYPE && item != null) {
            val actionItem = Post2(JsonHelper.parseJsonObject(event.item))
            if (actionItem == item) {
                closeScreen()
            }
        }
    }
}
