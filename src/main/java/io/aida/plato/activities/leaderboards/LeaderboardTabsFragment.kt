/*
 * Builds a tabbed container of LeaderboardFragment pages from a feature's leaderboard options.
 * onCreate reads the feature id, an optional selected team passed as JSON and the team-filter
 * flag, then builds LeaderboardOptions from the feature config. initViews creates the tabs and
 * hides the progress wheel. setupTabs decides which of up to three pages (teams, all-time,
 * monthly) exist and passes each one its mode through fragment arguments. onProgressHidden and
 * onRefresh ask the page currently shown to load.
 */
package io.aida.plato.activities.leaderboards

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.thoughtworks.live2018.R
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.feature.OrganisationService
import io.aida.plato.models.Reward
import io.aida.plato.base.BaseFragment
import io.aida.plato.util.LayoutUtils
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.putLevel

class LeaderboardTabsFragment : BaseFragment() {

    class TabSelectionListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }
    }

    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var featureId : String? = null
    private var pagerAdapter: ViewPagerAdapter? = null
    private var selectedTab = 0
    private var tabConfig: LeaderboardOptions? = null
    /**
     * True when this screen was opened for a single team. It hides the teams tab and allows the
     * per-user tabs even when the options filter by teams.
     */
    private var fromTeamFilter = false
    private var selectedTeam : Reward? = null

    private fun initTabs() {
        setupTabs(viewPager!!)
    }

    /**
     * Any adapter left from an earlier call is torn down first, so tabs and pages are not
     * duplicated when the tabs are rebuilt.
     */
    private fun setupTabs(viewPager: ViewPager) {
        pagerAdapter = ViewPagerAdapter(childFragmentManager)
        if (viewPager.adapter != null) {
            val adapter: ViewPagerAdapter = viewPager.adapter as ViewPagerAdapter
            adapter.removeAllFragments()
            tabLayout!!.removeAllTabs()
            viewPager.adapter = null
            viewPager.removeAllViews()
        }
        // Worked case: with useTeams and filterByTeams on and fromTeamFilter off, only the teams
        // tab is added, count3 ends at 1 and the strip is hidden. When opened from a team filter
        // with both ranking options on, the all-time and monthly tabs give 2 and the strip shows.
        val tabCount = if (tabConfig!!.useTeams() && !fromTeamFilter) {
            pagerAdapter!!.addFragment(createTabFragment(false, true, tabConfig?.filterByTeams() ?: false), localiser.getString("leaderboard.labels.teams"))
            1
        } else {
            0
        }

        // Per-user tabs are left out when the options filter by teams, unless this screen already
        // shows one team. In that case the team's id reaches each page through createTabFragment.
        val count2 = if (tabConfig!!.showAllTimeRankings() && (fromTeamFilter || !tabConfig!!.filterByTeams())) {
            pagerAdapter!!.addFragment(createTabFragment(false, false, tabConfig?.filterByTeams() ?: false), localiser.getString("leaderboard.labels.all_time"))
            tabCount + 1
        } else {
            tabCount
        }

        val count3 = if (tabConfig!!.showMonthlyRankings() && (fromTeamFilter || !tabConfig!!.filterByTeams())) {
            pagerAdapter!!.addFragment(createTabFragment(true, false, tabConfig?.filterByTeams() ?: false), localiser.getString("leaderboard.labels.monthly"))
            count2 + 1
        } else {
            count2
        }
        // The tab strip is only shown when there is more than one tab
        if(count3 > 1) tabLayout!!.visibility = View.VISIBLE else tabLayout!!.visibility = View.GONE
        viewPager.adapter = pagerAdapter
        tabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE
        tabLayout!!.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                selectedTab = position
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })

        themer.applyTabStyle(tabLayout!!)
        tabLayout!!.addOnTabSelectedListener(TabSelectionListener())

        // Only the first page is loaded here. onProgressHidden loads whichever page is current
        // when it runs.
        if (pagerAdapter!!.getFragments().size > 0) {
            (pagerAdapter!!.getFragments()[0] as BaseFragment).loadItem()
        }
    }

    /**
     * The argument keys written here are the ones LeaderboardFragment.onCreate reads. Only the
     * teams page gets useTeams set to true.
     */
    private fun createTabFragment(monthly: Boolean, useTeams : Boolean, filterByTeams : Boolean): LeaderboardFragment {
        val leaderboardFragment = LeaderboardFragment()

        val args = Bundle()
        args.putLevel(level)
        args.putString("feature_id", featureId)
        args.putBoolean("monthly", monthly)
        args.putBoolean("use_teams", useTeams)
        args.putBoolean("filter_by_teams", filterByTeams)
        // With no selected team, team_id is sent as an empty string.
        args.putString("team_id", selectedTeam?.id ?: "")
        leaderboardFragment.arguments = args
        return leaderboardFragment
    }

    override fun onRefresh(event: ComponentEvent) {
        onProgressHidden()
    }

    override fun setupViews() {
    }

    override fun getLayoutId() = R.layout.multi_leaderboard

    override fun loadData() {
        themer.applyGradientBackground(view!!)
        tabLayout = view!!.findViewById<View>(R.id.tabs) as TabLayout
        viewPager = view!!.findViewById<View>(R.id.pager) as ViewPager
        LayoutUtils.applyAppBar(view!!.findViewById<View>(R.id.appbarlayout) as ViewGroup)
    }

    override fun refresh() {
        tabLayout!!.setBackgroundColor(themer.tintColor)
        tabLayout!!.setSelectedTabIndicatorColor(themer.titleTextColor)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: Bundle = arguments!!
        featureId = args.getString("feature_id")
        // Defaults to false when the key is absent.
        fromTeamFilter = args.getBoolean("from_team_filter")
        // The team arrives as a JSON string and is rebuilt as a Reward, so its id can be passed to
        // each page.
        args.getString("team")?.let {
            val teamJson = JsonHelper.parseJsonObject(it)
            selectedTeam = Reward(teamJson)
        }
        val organisationService = OrganisationService(activity!!, level)
        val app = organisationService.organisation
        // The feature must exist in the organisation for this level. A missing feature id or an
        // unknown feature fails here with a null-pointer exception.
        val feature = app.getFeature(featureId!!)!!

        tabConfig = LeaderboardOptions(feature.config)
    }

    override fun initViews() {
        initTabs()
        hideProgressWheel()
    }

    /**
     * Loads only the page currently shown, and only once the adapter holds pages. Before setupTabs
     * has run, the pager has no adapter and nothing happens.
     */
    override fun onProgressHidden() {
        val currentFragment: Int = viewPager!!.currentItem
        val adapter: ViewPagerAdapter? = viewPager!!.adapter as ViewPagerAdapter?
        if (adapter != null && adapter.hasFragments()) {
            adapter.getItem(currentFragment).loadItem()
        }
    }
}
