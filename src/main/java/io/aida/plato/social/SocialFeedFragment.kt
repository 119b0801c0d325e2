/*
 * Shows a social timeline in a RecyclerView and, in mode 1, a floating menu that opens a tweet
 * prefilled with the feed's Twitter tags. onCreate reads the feature id and mode from the
 * arguments and builds two loaders, SocialFeed for timeline items and SocialTagFeature for account
 * settings. loadData binds the views, initViews builds the first adapter from feedLoader.load, and
 * refreshFeed later syncs or refetches the timeline and re-syncs the account settings. Between
 * onViewCreated and onDestroyView the fragment is registered on EventBus, so onEvent can drop
 * posts from the adapter when a post action is reported.
 */
package io.aida.plato.social

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import io.aida.plato.activities.posts.PostActionEvent
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu
import io.aida.plato.components.likes.EndlessScrollListener
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.SocialFeed
import io.aida.plato.feature.SocialTagFeature
import io.aida.plato.base.BaseFragment
import io.aida.plato.models.Article
import io.aida.plato.models.InstagramPost
import io.aida.plato.models.SocialMediaAccounts
import io.aida.plato.models.TimelineList
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import java.net.URLEncoder

class SocialFeedFragment : BaseFragment() {
    /**
     * When true, the next sync that runs without a refresh event resets the adapter's visible
     * items once, then clears the flag.
     */
    private var pendingRefresh: Boolean = false
    private var feedId: String? = null
    /**
     * Mode 1 uses sync-then-load and shows the tweet menu; any other value refetches through
     * fetchSocialFeed. onEvent also compares it with each item's published flag.
     */
    private var mode: Int = 0
    private var recyclerView: RecyclerView? = null
    private var feedLoader: SocialFeed? = null
    private var settingsLoader: SocialTagFeature? = null
    private var tweetButton: FloatingActionButton? = null
    private var actionsMenu: FloatingActionsMenu? = null
    private var overlay: View? = null
    private var loadingContainer: View? = null
    private val postsToRemove = ArrayList<Any>()

    private var adapter: SocialFeedAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Holds the accounts from the last settings sync; refreshFeed compares it with equals so the
     * tweet button is rebound only when the data changes.
     */
    private var settings = SocialMediaAccounts.empty()

    /**
     * Keeps the overlay in step with the menu: visible while expanded, gone once collapsed.
     */
    private fun setupShareButton() {
        actionsMenu!!.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            override fun onMenuCollapsed() {
                overlay!!.setVisibility(View.GONE)
            }

            override fun onMenuExpanded() {
                overlay!!.setVisibility(View.VISIBLE)
            }
        })
    }

    private fun bindTweetShare() {
        // Runs from setupViews, and again from refreshFeed when the synced accounts differ. Each
        // dispatch sets the menu's visibility and replaces the click listener, so the tweet text
        // always comes from the latest accounts.
        settingsLoader!!.load(object : GuardedDispatcher<SocialMediaAccounts>(this@SocialFeedFragment) {
            public override fun onDispatch(cached: Boolean, accounts: SocialMediaAccounts) {
                if (accounts.getTwitter().isEmpty()) {
                    actionsMenu!!.setVisibility(View.GONE)
                } else {
                    actionsMenu!!.setVisibility(View.VISIBLE)
                }
                tweetButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The tweet is composed inside the Refreshable passed to
                        // AccessGuard.runIfAllowed, so the menu collapse and launch happen only
                        // through that guard.
                        AccessGuard.runIfAllowed(activity, accessLevel, object : Refreshable {
                            override fun refresh() {
                                actionsMenu!!.collapse()
                                // For example, tags "#a" and "#b" join to "#a #b", which encodes
                                // to "%23a+%23b" in the text parameter.
                                val text = StringUtils.join(accounts.getTwitter(), " ")
                                val twitterTaggedUrl = String.format("https://twitter.com/intent/tweet?text=%s", URLEncoder.encode(text))
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(twitterTaggedUrl))
                                // Prefer an installed Twitter app when one can handle the intent
                                for (app in activity!!.getPackageManager().queryIntentActivities(intent, 0)) {
                                    // If several installed packages match, the last one queried
                                    // wins. If none match, the intent stays unbound and the system
                                    // picks a handler.
                                    if (app.activityInfo.packageName.lowercase().startsWith("com.twitter")) {
                                        intent.setPackage(app.activityInfo.packageName)
                                    }
                                }
                                startActivity(intent)
                            }
                        })
                    }
                })
            }
        })
    }

    /**
     * Each dispatch builds a new layout manager, scroll listener and adapter, whether or not the
     * data came from cache.
     */
    protected fun setupFeed() {
        feedLoader!!.load(object : GuardedDispatcher<TimelineList>(this@SocialFeedFragment) {
            public override fun onDispatch(cached: Boolean, data: TimelineList) {
                layoutManager = LinearLayoutManager(activity)
                // The same listener goes to both the adapter and the RecyclerView, so paging
                // further items through feedLoader is driven by scrolling.
                val scrollListener = EndlessScrollListener(feedLoader, getView(), layoutManager, false)

                adapter = SocialFeedAdapter(activity!!,
                        accessLevel,
                        data,
                        scrollListener,
                        view!!)
                recyclerView!!.setLayoutManager(layoutManager)
                recyclerView!!.setHasFixedSize(false)
                recyclerView!!.setAdapter(wrapAdapter(adapter!!))
                recyclerView!!.addOnScrollListener(scrollListener)
                hideProgressWheel()
            }
        })
    }

    /**
     * The feature_id argument must be present, or feedId!! throws. A missing mode reads as 0
     * through Bundle.getInt.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments!!.apply {
            feedId = getString("feature_id")
            mode = getInt("mode")
        }
        feedLoader = SocialFeed(activity!!, feedId!!, accessLevel)
        settingsLoader = SocialTagFeature(activity!!, feedId!!, accessLevel)
    }

    override fun onDestroyView() {
        // Balances the registration in onViewCreated, so no events reach a fragment whose views
        // are gone.
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * greenrobot EventBus delivers PostActionEvent here by the onEvent method name. The item JSON
     * is parsed into its model, and the item is removed only when its published state matches the
     * mode. For example, a published post in mode 1 or an unpublished one in mode 0 is removed,
     * while a published post in mode 0 is ignored.
     */
    fun onEvent(event: PostActionEvent) {
        var item: io.aida.plato.models.TimelineItem? = null
        if (event.type == InstagramPost.getEventType()) {
            val post = InstagramPost(JsonHelper.parseJsonObject(event.item))
            if (post.isPublished!! && mode == 1 || !post.isPublished && mode == 0) {
                item = post
            }
        } else if (event.type == Article.getEventType()) {
            val article = Article(JsonHelper.parseJsonObject(event.item))
            if (article.isPublished!! && mode == 1 || !article.isPublished && mode == 0) {
                item = article
            }
        }
        // The adapter stays null until the first feed dispatch, so events before then are dropped.
        if (adapter != null && item != null) {
            adapter!!.removeItem(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        de.greenrobot.event.EventBus.getDefault().register(this)
    }

    override fun initViews() {
        setupFeed()
    }



    /**
     * Passes no event, so in mode 1 FeedDataCallback merges items through showNewItems instead of
     * replacing the whole list.
     */
    override fun onProgressHidden() {
        refreshFeed(null)
    }

    override fun setupViews() {
        // The share menu and tweet button are wired only in mode 1.
        if (mode == 1) {
            setupShareButton()
            bindTweetShare()
        }
        tracker.trackScreen(this, themer)
    }

    /**
     * Binds every view field. setupViews, refresh and the feed callbacks dereference these with
     * !!, so this must run before them.
     */
    override fun loadData() {
        tweetButton = view!!.findViewById(R.id.tweet_btn) as FloatingActionButton
        overlay = view!!.findViewById(R.id.overlay)
        actionsMenu = view!!.findViewById(R.id.timeline_posts) as FloatingActionsMenu
        loadingContainer = view!!.findViewById(R.id.loading_container)
        loadingContainer!!.setVisibility(View.GONE)
        recyclerView = view!!.findViewById(R.id.list) as RecyclerView
    }

    /**
     * Applies theme colours, the tinted Twitter icon and the localised label to the floating
     * buttons.
     */
    override fun refresh() {
        themer.applyGradientBackground(view!!)
        actionsMenu!!.setmAddButtonColorNormal(themer.accentColor)
        tweetButton!!.setColorNormal(themer.accentColor)
        tweetButton!!.setIconDrawable(BitmapDrawable(ImageUtils.loadBitmap(activity!!, R.drawable.twitter_selected, themer.tertiaryTextColor)))
        tweetButton!!.setTitle(localiser!!.getString("social.labels.tweet"))
    }

    override fun getLayoutId(): Int {
        return R.layout.social_feed
    }

    /**
     * Pull-to-refresh passes its event, so the callbacks can complete it and FeedDataCallback
     * replaces the list.
     */
    override fun onRefresh(event: ComponentEvent) = refreshFeed(event)

    private fun refreshFeed(event: ComponentEvent?) {
        if (mode == 1) {
            feedLoader!!.sync(FeedLoadCallback(event))
        } else {
            feedLoader!!.fetchSocialFeed(object : ResultCallback<TimelineList> {
                override fun onSuccess(data: TimelineList) {
                    // The event is completed before the attach check, so the refresh indicator
                    // stops even if the fragment has detached.
                    event?.complete()
                    if (isAttached()) {
                        layoutManager = LinearLayoutManager(activity)
                        val scrollListener = EndlessScrollListener(feedLoader, getView(), layoutManager, false)

                        adapter = SocialFeedAdapter(activity!!,
                                accessLevel,
                                data,
                                scrollListener,
                                view!!)
                        recyclerView!!.setLayoutManager(layoutManager)
                        recyclerView!!.setHasFixedSize(false)
                        recyclerView!!.setAdapter(wrapAdapter(adapter!!))
                        recyclerView!!.addOnScrollListener(scrollListener)
                        // Unlike the mode-1 path, the fetched data rebuilds the adapter from
                        // scratch and then resets its visible items.
                        adapter!!.resetVisibleItems()
                    }
                }

                override fun onFailure(errors: List<String>) {
                    event?.complete()
                }
            })
        }
        // Runs in every mode, after the timeline request has been started.
        settingsLoader!!.sync(object : ResultCallback<SocialMediaAccounts> {
            override fun onSuccess(data: SocialMediaAccounts) {
                if (isAttached()) {
                    if (settings != data) {
                        settings = data
                        bindTweetShare()
                    }
                }
            }

            // Failures are ignored; the tweet button keeps its previous binding.
            override fun onFailure(errors: List<String>) {

            }
        })
    }

    /**
     * After a successful sync, reloads the timeline through feedLoader.load and hands the result
     * to FeedDataCallback, which uses the captured event to pick how to apply it.
     */
    internal inner class FeedLoadCallback(private val event: ComponentEvent?) : ResultCallback<TimelineList> {

        override fun onSuccess(data: TimelineList) {
            event?.complete()
            if (isAttached()) {
                feedLoader!!.load(FeedDataCallback(this@SocialFeedFragment))
            }
        }

        internal inner class FeedDataCallback(session: BaseFragment) : GuardedDispatcher<TimelineList>(session) {
            public override fun onDispatch(cached: Boolean, data: TimelineList) {
                if (event != null) {
                    // Assumes setupFeed has already created the adapter. A user-triggered refresh
                    // replaces every item, while a background one only shows new ones.
                    adapter!!.replaceItems(data)
                } else {
                    adapter!!.showNewItems(data)
                    if (pendingRefresh) {
                        adapter!!.resetVisibleItems()
                        pendingRefresh = false
                    }
                }
            }
        }

        /**
         * Only ends the refresh indicator; the list stays as it was.
         */
        override fun onFailure(errors: List<String>) {
            event?.complete()
        }
    }
}
