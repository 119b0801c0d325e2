/*
 * Hosts a home screen that shows one fragment per feature in a ViewPager, with a RecyclerView grid
 * of tab buttons below it and an in-page rating prompt above. setupViews builds the tabs, wires
 * the ad banner and the rating buttons, and onSyncComplete either rebuilds everything from the
 * synced organisation or hands off to a different home activity. Tab taps arrive as CounterHolder
 * events, which stop tracking on the outgoing fragment before moving the pager. The rating prompt
 * moves from an enjoying question to a rate or feedback panel, and each choice records an
 * analytics event plus a per-level preference marking the prompt done, denied or delayed.
 */
package io.aida.plato.activities.navigation

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.thoughtworks.live2018.R
import io.sentry.Sentry
import io.aida.plato.AppConfig
import io.aida.plato.PreferenceStore
import io.aida.plato.base.BaseFragment
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.FeatureFragmentFactory
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.feature.AnalyticsService
import io.aida.plato.models.App
import io.aida.plato.models.FeatureList
import io.aida.plato.models.Tracking
import io.aida.plato.util.IntentBuilder
import java.util.Date

/**
 * Uses themer, localiser, organisation, level, levelObjectService and the sync helpers, none of
 * which are declared in this class.
 */
class BottomNavigationActivity :  NavigationActivity() {

    /**
     * Bottom grid adapter, replaced on every setupBottomView call; being lateinit, the onEvent
     * handlers that touch it throw if they run before any setupTabs.
     */
    private lateinit var adapter: BottomNavigationAdapter

    /**
     * Paints the navigation bar with the secondary colour and, on Android O and later, asks for
     * dark icons when that colour is bright: white has luminance 1.0 and gets the light flag,
     * while black at 0.0 does not. Assigning systemUiVisibility replaces every other visibility
     * flag rather than adding to them.
     */
    private fun styleNavigationBar() {
        window.navigationBarColor = themer.secondaryColor
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ColorUtils.calculateLuminance(themer.secondaryColor) > 0.5 ) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }
    }

    /**
     * The banner shows only when a cover image is set; otherwise it is removed from layout with
     * GONE so it takes no space.
     */
    private fun updateAdBanner() {
        if (!organisation.banner.cover.isEmpty()) {
            findViewById<CoverImageView>(R.id.ad_banner)!!.visibility = View.VISIBLE
            findViewById<CoverImageView>(R.id.ad_banner)!!.setCover(organisation.banner.cover)
            findViewById<CoverImageView>(R.id.ad_banner)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The link is read at click time, so a sync that changes it after this
                    // listener is attached is still honoured.
                    val link = organisation.banner.link
                    if (link.isEmpty()) {
                        return
                    }
                    var url = link;
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + link;
                    }

                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(browserIntent)
                }
            })
        } else {
            findViewById<CoverImageView>(R.id.ad_banner)!!.visibility = View.GONE
        }
    }

    /**
     * Reapplies theme colours and localised texts to the status bar, the bottom grid and every
     * rating prompt button. It runs on each resume and after each sync, so theme or language
     * changes from a sync show without recreating the activity.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public override fun refresh() {
        if (AppConfig.sdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            // The status bar colour only takes effect when the window draws system bar backgrounds
            // and the status bar is not translucent, so both flags are set before the colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.highlightColor
        }
        findViewById<RecyclerView>(R.id.bottom_view).setBackgroundColor(themer.secondaryColor)
        findViewById<TextView>(R.id.message).text = localiser.getString("global.message.enjoying")
        themer.applyCardStyle(findViewById<View>(R.id.rating_prompt), listOf(),
                listOf(findViewById<TextView>(R.id.message)))
        themer.applyErrorOutlineTextStyle(findViewById<TextView>(R.id.positive_enjoying))
        themer.applyErrorOutlineTextStyle(findViewById<TextView>(R.id.negative_enjoying))
        themer.applyErrorOutlineTextStyle(findViewById<TextView>(R.id.positive_rate))
        themer.applyErrorOutlineTextStyle(findViewById<TextView>(R.id.negative_rate))
        themer.applyErrorOutlineTextStyle(findViewById<TextView>(R.id.middle_rate))

        themer.applyErrorOutlineTextStyle(findViewById<TextView>(R.id.positive_feedback))
        themer.applyErrorOutlineTextStyle(findViewById<TextView>(R.id.middle_feedback))
        themer.applyErrorOutlineTextStyle(findViewById<TextView>(R.id.negative_feedback))

        findViewById<TextView>(R.id.positive_enjoying).text = localiser.getString("global.message.enjoying_yes")
        findViewById<TextView>(R.id.negative_enjoying).text = localiser.getString("global.message.enjoying_no")

        findViewById<TextView>(R.id.positive_rate).text = localiser.getString("global.message.rating_yes")
        findViewById<TextView>(R.id.negative_rate).text = localiser.getString("global.message.feedback_no")
        findViewById<TextView>(R.id.middle_rate).text = localiser.getString("global.message.later")

        findViewById<TextView>(R.id.positive_feedback).text = localiser.getString("global.message.feedback_yes")
        findViewById<TextView>(R.id.middle_feedback).text = localiser.getString("global.message.later")
        findViewById<TextView>(R.id.negative_feedback).text = localiser.getString("global.message.feedback_no")

    }

    /**
     * The navigation bar is styled here once using the theme known at creation; setupTabs styles
     * it again after each rebuild.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Main Navigation"
        // Set the content view
        setContentView(R.layout.navigation_bottom)
        styleNavigationBar()
    }

    /**
     * Rebinds every item of the bottom grid.
     */
    fun onEvent(event: ReadNotificationEvent) {
        adapter.notifyDataSetChanged()
    }

    /**
     * Reloads the item of whichever page is showing, then reapplies theme and texts. The pager
     * must already have an adapter, which setupTabs provides; otherwise the !! throws.
     */
    override fun onResume() {
        super.onResume()
        val adapter = findViewById<ViewPager>(R.id.pager)!!.adapter as ViewPagerAdapter?
        if (adapter!!.hasFragments()) {
            val fragment = adapter.getItem(findViewById<ViewPager>(R.id.pager)!!.currentItem)
            fragment.loadItem()
        }
        refresh()
    }

    /**
     * After a sync the configured home activity for this level is resolved again. If it is still
     * this class, style, tabs, texts and banner are rebuilt and the first page is selected.
     */
    override fun onSyncComplete() {
        if (AppConfig.resolveHomeActivity(this, level) == BottomNavigationActivity::class.java) {
            themer.loadStyle()
            loadTabs(organisation)
            refresh()
            updateAdBanner()
            findViewById<ViewPager>(R.id.pager)!!.currentItem = 0
        } else {
            // Another home activity is configured, so switch over to it
            val intent = Intent(this@BottomNavigationActivity, AppConfig.resolveHomeActivity(this, level))
            // The level is written into the intent by apply before startActivity, and finish
            // removes this activity so Back does not return to it.
            val ib = IntentBuilder(intent)
            ib.withLevel(level)
            ib.apply()
            startActivity(intent)
            finish()
        }
    }

    /**
     * Builds a fresh adapter holding one untitled fragment per feature and swaps it into the
     * pager. The old adapter's fragments are removed and the pager's views cleared before the new
     * adapter is attached, so fragments from the previous feature list do not stay in the pager.
     */
    private fun setupTabs(features: FeatureList) {
        val fragmentManager = supportFragmentManager
        val adapter = ViewPagerAdapter(fragmentManager, features)

        for (feature in features) {
            val fragment = FeatureFragmentFactory.createFragment(this, level, feature)
            adapter.addFragment(fragment, "")
        }

        if (findViewById<ViewPager>(R.id.pager)!!.adapter != null) {
            val adp = findViewById<ViewPager>(R.id.pager)!!.adapter as ViewPagerAdapter
            adp.removeAllFragments()
            findViewById<ViewPager>(R.id.pager)!!.adapter = null
            findViewById<ViewPager>(R.id.pager)!!.removeAllViews()
        }

        findViewById<ViewPager>(R.id.pager)!!.adapter = adapter
        setupBottomView(0)

        // The page listener is installed after page 0 is selected, so the initial selection does
        // not start a sync. setOnPageChangeListener keeps a single listener, so repeated rebuilds
        // do not stack listeners.
        findViewById<ViewPager>(R.id.pager)!!.currentItem = 0
        findViewById<ViewPager>(R.id.pager)!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                syncAnalytics()
                syncOrganisation()
                registerFcmToken()
            }
        })

        // The first fragment is loaded explicitly because the listener never fires for the initial
        // page.
        if (adapter.fragments.size > 0) {
            val fragment = adapter.fragments[0] as BaseFragment
            fragment.loadItem()
        }

        // With zero or one feature there is nothing to switch to, so the grid is hidden.
        if (features.size <= 1) {
            findViewById<RecyclerView>(R.id.bottom_view).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.bottom_view).visibility = View.VISIBLE
        }
        styleNavigationBar()
    }

    /**
     * Tabs are first built from the level's features and then rebuilt from the organisation's
     * localised features. If that second build throws IllegalStateException, it is reported to
     * Sentry and the first set of tabs stays in place.
     */
    public override fun setupViews() {

        setupTabs(levelObjectService.features)
        try {
            loadTabs(organisation)
        } catch (ise: IllegalStateException) {
            Sentry.capture(ise)
        }

        updateAdBanner()
        // Saying yes to enjoying swaps the enjoying panel for the rate panel and changes the
        // message to match.
        findViewById<TextView>(R.id.positive_enjoying).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.message).text = localiser.getString("global.message.rate")
                findViewById<View>(R.id.enjoying).visibility = View.GONE
                findViewById<View>(R.id.rate).visibility = View.VISIBLE
                val analytics = AnalyticsService(this@BottomNavigationActivity, level)
                analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                        null, "POSITIVE ENJOYING"))
            }
        })

        // Saying no to enjoying leads to the feedback panel instead of the rate panel.
        findViewById<TextView>(R.id.negative_enjoying).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.message).text = localiser.getString("global.message.feedback")
                findViewById<View>(R.id.enjoying).visibility = View.GONE
                findViewById<View>(R.id.feedback).visibility = View.VISIBLE

                val analytics = AnalyticsService(this@BottomNavigationActivity, level)
                analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                        null, "NEGATIVE ENJOYING"))
            }
        })

        // Declining to rate stores a denied flag for the current level, read through
        // AppConfig.currentLevel(), while the analytics event uses the level field.
        findViewById<TextView>(R.id.negative_rate).setOnClickListener {
            findViewById<View>(R.id.rating_prompt).visibility = View.GONE
            PreferenceStore.setRatingDenied(this@BottomNavigationActivity, AppConfig.currentLevel(), true)

            val analytics = AnalyticsService(this@BottomNavigationActivity, level)
            analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                    null, "NEGATIVE RATE"))
        }
        // Delaying stores the current time in epoch milliseconds from Date().time, so a later
        // check can compare it against the present.
        findViewById<TextView>(R.id.middle_rate).setOnClickListener {
            findViewById<View>(R.id.rating_prompt).visibility = View.GONE
            val d = Date()
            PreferenceStore.setRatingDelayedAt(this@BottomNavigationActivity, AppConfig.currentLevel(), d.time)
            val analytics = AnalyticsService(this@BottomNavigationActivity, level)
            analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                    null, "LATER RATE"))

        }

        // Opens the store app's page for this package. When no app handles the market scheme,
        // ActivityNotFoundException leads to the store's web page for the same package id. Only
        // after that is the rating recorded as done and the prompt hidden.
        findViewById<TextView>(R.id.positive_rate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    this@BottomNavigationActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
                } catch (anfe: ActivityNotFoundException) {
                    this@BottomNavigationActivity.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
                }

                val analytics = AnalyticsService(this@BottomNavigationActivity, level)
                analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                        null, "POSITIVE RATE"))
                PreferenceStore.setRatingDone(this@BottomNavigationActivity, AppConfig.currentLevel(), true)
                findViewById<View>(R.id.rating_prompt).visibility = View.GONE
            }
        })


        // Declining feedback records the same denied flag as declining to rate, with only the
        // analytics label differing.
        findViewById<TextView>(R.id.negative_feedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<View>(R.id.rating_prompt).visibility = View.GONE
                PreferenceStore.setRatingDenied(this@BottomNavigationActivity, AppConfig.currentLevel(), true)
                val analytics = AnalyticsService(this@BottomNavigationActivity, level)
                analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                        null, "NEGATIVE FEEDBACK"))

            }
        })

        // Delaying feedback stores the current time in milliseconds, exactly as delaying a rating
        // does.
        findViewById<TextView>(R.id.middle_feedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<View>(R.id.rating_prompt).visibility = View.GONE
                val d = Date()
                PreferenceStore.setRatingDelayedAt(this@BottomNavigationActivity, AppConfig.currentLevel(), d.time)

                val analytics = AnalyticsService(this@BottomNavigationActivity, level)
                analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                        null, "LATER FEEDBACK"))
            }
        })

        // Builds an email to the organisation's support address, passed in EXTRA_EMAIL. For an
        // organisation named Demo, the subject becomes "[Demo] " followed by the localised
        // feedback label. The extras are copied into the intent by apply before it is started.
        findViewById<TextView>(R.id.positive_feedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<View>(R.id.rating_prompt).visibility = View.GONE
                val intent = Intent(Intent.ACTION_SEND)
                val toEmailAddress = organisation.appConfig.supportEmail
                intent.data = Uri.parse("mailto:$toEmailAddress")
                intent.type = "message/rfc822"
                val ib = IntentBuilder(intent)
                ib.putStringArray(Intent.EXTRA_EMAIL, arrayOf<String>(toEmailAddress))
                ib.putString(Intent.EXTRA_SUBJECT, "[" +
                        organisation.name + "] " + localiser.getString("support_modal.labels.feedback"))

                ib.putString(Intent.EXTRA_TEXT, "Thank you for taking the time to give us feedback. Please " + "enter your feedback below")
                ib.apply()
                startActivity(intent)
                val analytics = AnalyticsService(this@BottomNavigationActivity, level)
                analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                        null, "POSITIVE FEEDBACK"))
                PreferenceStore.setRatingDone(this@BottomNavigationActivity, AppConfig.currentLevel(), true)
            }
        })
    }

    /**
     * Rebinds every item of the bottom grid.
     */
    fun onEvent(event: FeatureIdEvent) {
        adapter.notifyDataSetChanged()
    }

    /**
     * The event value is the index of the target page, and selecting the page already shown does
     * nothing. Tracking on the outgoing fragment is stopped before currentItem changes, because
     * afterwards getItem would return the new page.
     */
    fun onEvent(event: CounterHolder) {
        if (findViewById<ViewPager>(R.id.pager)!!.currentItem == event.value) {
            return
        }

        val adapter = findViewById<ViewPager>(R.id.pager)!!.adapter as ViewPagerAdapter?
        val fragment = adapter!!.getItem(findViewById<ViewPager>(R.id.pager)!!.currentItem)
        fragment.stopTracking()
        findViewById<ViewPager>(R.id.pager)!!.currentItem = event.value
        syncAnalytics()
        syncOrganisation()
        registerFcmToken()

        // The rating prompt check runs only on switches made through this event, not on swipes,
        // which go through the page listener alone.
        checkRatePrompt()

    }


    override fun loadData() {

    }

    /**
     * The grid gets one column per localised organisation feature, so four features give a single
     * row of four. maxOf(1, …) keeps the span count at least 1, which GridLayoutManager requires,
     * even when there are no features.
     */
    private fun setupBottomView(selectedIndex: Int) {

        val features = organisation.localiseFeatures(localiser)

        val layoutManager = GridLayoutManager(this, maxOf(1, features.size))

        adapter = BottomNavigationAdapter(this, features, level)
        findViewById<RecyclerView>(R.id.bottom_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.bottom_view).adapter = wrapAdapter(adapter)
        findViewById<RecyclerView>(R.id.bottom_view).adapter = adapter
    }

    /**
     * Localises the organisation's features before building the tabs from them.
     */
    private fun loadTabs(app: App) {
        setupTabs(app.localiseFeatures(localiser))
    }


    /**
     * Each time the prompt is shown it is reset to the enjoying question, with the rate and
     * feedback panels hidden, so a prompt reopened after an earlier choice starts from the
     * beginning.
     */
    fun onEvent(event: RatePromptEvent) {
        // The rating prompt is only shown for this one organisation
        if (AppConfig.currentLevel().organisationKey == "332f0498-2426-4dfd-98b3-c5f440c8d67c") {
            findViewById<TextView>(R.id.message).text = localiser.getString("global.message.enjoying")
            findViewById<View>(R.id.enjoying).visibility = View.VISIBLE
            findViewById<View>(R.id.rate).visibility = View.GONE
            findViewById<View>(R.id.feedback).visibility = View.GONE
            findViewById<View>(R.id.rating_prompt).visibility = View.VISIBLE
        }
    }

}
