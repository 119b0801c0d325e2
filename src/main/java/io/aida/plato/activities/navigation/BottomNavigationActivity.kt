package io.aida.plato.activities.navigation

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.thoughtworks.live2018.R
import errors.reporting.ErrorLogger
import io.aida.plato.AppConfig
import io.aida.plato.PreferenceStore
import io.aida.plato.base.BaseFragment
import io.aida.plato.components.fragments.FeatureFragmentFactory
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.feature.AnalyticsService
import io.aida.plato.models.App
import io.aida.plato.models.FeatureList
import io.aida.plato.models.Tracking
import io.aida.plato.util.IntentBuilder
import kotlinx.android.synthetic.main.navigation_bottom.*
import java.util.Date

class BottomNavigationActivity :  NavigationActivity() {

    private lateinit var adapter: BottomNavigationAdapter

    private fun styleNavigationBar() {
        window.navigationBarColor = themer.secondaryColor
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ColorUtils.calculateLuminance(themer.secondaryColor) > 0.5 ) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }
    }

    private fun updateAdBanner() {
        if (!organisation.banner.cover.isEmpty()) {
            ad_banner!!.visibility = View.VISIBLE
            ad_banner!!.cover = organisation.banner.cover
            ad_banner!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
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
            ad_banner!!.visibility = View.GONE
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public override fun refresh() {
        if (AppConfig.sdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.highlightColor
        }
        bottom_view.setBackgroundColor(themer.secondaryColor)
        message.text = localiser.getString("global.message.enjoying")
        themer.applyCardStyle(rating_prompt, listOf(),
                listOf(message))
        themer.applyErrorOutlineTextStyle(positive_enjoying)
        themer.applyErrorOutlineTextStyle(negative_enjoying)
        themer.applyErrorOutlineTextStyle(positive_rate)
        themer.applyErrorOutlineTextStyle(negative_rate)
        themer.applyErrorOutlineTextStyle(middle_rate)

        themer.applyErrorOutlineTextStyle(positive_feedback)
        themer.applyErrorOutlineTextStyle(middle_feedback)
        themer.applyErrorOutlineTextStyle(negative_feedback)

        positive_enjoying.text = localiser.getString("global.message.enjoying_yes")
        negative_enjoying.text = localiser.getString("global.message.enjoying_no")

        positive_rate.text = localiser.getString("global.message.rating_yes")
        negative_rate.text = localiser.getString("global.message.feedback_no")
        middle_rate.text = localiser.getString("global.message.later")

        positive_feedback.text = localiser.getString("global.message.feedback_yes")
        middle_feedback.text = localiser.getString("global.message.later")
        negative_feedback.text = localiser.getString("global.message.feedback_no")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Main Navigation"
        // Set the content view
        setContentView(R.layout.navigation_bottom)
        styleNavigationBar()
    }

    fun onEvent(event: ReadNotificationEvent) {
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        val adapter = pager!!.adapter as ViewPagerAdapter?
        if (adapter!!.hasFragments()) {
            val fragment = adapter.getItem(pager!!.currentItem)
            fragment.loadItem()
        }
        refresh()
    }

    override fun onSyncComplete() {
        if (AppConfig.resolveHomeActivity(this, level) == BottomNavigationActivity::class.java) {
            themer.loadStyle()
            loadTabs(organisation)
            refresh()
            updateAdBanner()
            pager!!.currentItem = 0
        } else {
            // Another home activity is configured, so switch over to it
            val intent = Intent(this@BottomNavigationActivity, AppConfig.resolveHomeActivity(this, level))
            val ib = IntentBuilder(intent)
            ib.withLevel(level)
            ib.apply()
            startActivity(intent)
            finish()
        }
    }

    private fun setupTabs(features: FeatureList) {
        val fragmentManager = supportFragmentManager
        val adapter = ViewPagerAdapter(fragmentManager, features)

        for (feature in features) {
            val fragment = FeatureFragmentFactory.createFragment(this, level, feature)
            adapter.addFragment(fragment, "")
        }

        if (pager!!.adapter != null) {
            val adp = pager!!.adapter as ViewPagerAdapter
            adp.removeAllFragments()
            pager!!.adapter = null
            pager!!.removeAllViews()
        }

        pager!!.adapter = adapter
        setupBottomView(0)

        pager!!.currentItem = 0
        pager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                syncAnalytics()
                syncOrganisation()
                registerFcmToken()
            }
        })

        if (adapter.fragments.size > 0) {
            val fragment = adapter.fragments[0] as BaseFragment
            fragment.loadItem()
        }

        if (features.size <= 1) {
            bottom_view.visibility = View.GONE
        } else {
            bottom_view.visibility = View.VISIBLE
        }
        styleNavigationBar()
    }

    public override fun setupViews() {

        setupTabs(levelObjectService.features)
        try {
            loadTabs(organisation)
        } catch (ise: IllegalStateException) {
            ErrorLogger.logError(ise)
        }

        updateAdBanner()
        positive_enjoying.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                message.text = localiser.getString("global.message.rate")
                enjoying.visibility = View.GONE
                rate.visibility = View.VISIBLE
                val analytics = AnalyticsService(this@BottomNavigationActivity, level)
                analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                        null, "POSITIVE ENJOYING"))
            }
        })

        negative_enjoying.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                message.text = localiser.getString("global.message.feedback")
                enjoying.visibility = View.GONE
                feedback.visibility = View.VISIBLE

                val analytics = AnalyticsService(this@BottomNavigationActivity, level)
                analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                        null, "NEGATIVE ENJOYING"))
            }
        })

        negative_rate.setOnClickListener {
            rating_prompt.visibility = View.GONE
            PreferenceStore.setRatingDenied(this@BottomNavigationActivity, AppConfig.currentLevel(), true)

            val analytics = AnalyticsService(this@BottomNavigationActivity, level)
            analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                    null, "NEGATIVE RATE"))
        }
        middle_rate.setOnClickListener {
            rating_prompt.visibility = View.GONE
            val d = Date()
            PreferenceStore.setRatingDelayedAt(this@BottomNavigationActivity, AppConfig.currentLevel(), d.time)
            val analytics = AnalyticsService(this@BottomNavigationActivity, level)
            analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                    null, "LATER RATE"))

        }

        positive_rate.setOnClickListener(object : View.OnClickListener {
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
                rating_prompt.visibility = View.GONE
            }
        })


        negative_feedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                rating_prompt.visibility = View.GONE
                PreferenceStore.setRatingDenied(this@BottomNavigationActivity, AppConfig.currentLevel(), true)
                val analytics = AnalyticsService(this@BottomNavigationActivity, level)
                analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                        null, "NEGATIVE FEEDBACK"))

            }
        })

        middle_feedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                rating_prompt.visibility = View.GONE
                val d = Date()
                PreferenceStore.setRatingDelayedAt(this@BottomNavigationActivity, AppConfig.currentLevel(), d.time)

                val analytics = AnalyticsService(this@BottomNavigationActivity, level)
                analytics.track(Tracking.create("RATING REQUEST", PreferenceStore.getAttendeeIdentity(this@BottomNavigationActivity, level),
                        null, "LATER FEEDBACK"))
            }
        })

        positive_feedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                rating_prompt.visibility = View.GONE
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

    fun onEvent(event: FeatureIdEvent) {
        adapter.notifyDataSetChanged()
    }

    fun onEvent(event: CounterHolder) {
        if (pager!!.currentItem == event.value) {
            return
        }

        val adapter = pager!!.adapter as ViewPagerAdapter?
        val fragment = adapter!!.getItem(pager!!.currentItem)
        fragment.stopTracking()
        pager!!.currentItem = event.value
        syncAnalytics()
        syncOrganisation()
        registerFcmToken()

        checkRatePrompt()

    }


    override fun loadData() {

    }

    private fun setupBottomView(selectedIndex: Int) {

        val features = organisation.localiseFeatures(localiser)

        val layoutManager = GridLayoutManager(this, features.size)

        adapter = BottomNavigationAdapter(this, features, level)
        bottom_view.layoutManager = layoutManager
        bottom_view.adapter = wrapAdapter(adapter)
        bottom_view.adapter = adapter
    }

    private fun loadTabs(app: App) {
        setupTabs(app.localiseFeatures(localiser))
    }


    fun onEvent(event: RatePromptEvent) {
        // The rating prompt is only shown for this one organisation
        if (AppConfig.currentLevel().organisationKey == "332f0498-2426-4dfd-98b3-c5f440c8d67c") {
            message.text = localiser.getString("global.message.enjoying")
            enjoying.visibility = View.VISIBLE
            rate.visibility = View.GONE
            feedback.visibility = View.GONE
            rating_prompt.visibility = View.VISIBLE
        }
    }

}
