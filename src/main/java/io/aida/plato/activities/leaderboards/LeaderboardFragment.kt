/*
 * Shows one leaderboard list, either per-user rankings or team rankings, in a RecyclerView with a
 * search box that filters whichever adapter exists. Fragment arguments read in onCreate fix the
 * mode. initViews calls loadLeaderboard, whose dispatch callback builds a fresh adapter and hides
 * the progress wheel. onProgressHidden, also reached through onRefresh, reloads the same data
 * through a plain callback and runs loadLeaderboard again only when the result differs from what
 * is shown.
 */
package io.aida.plato.activities.leaderboards

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.search.SearchComponent
import io.aida.plato.components.search.SearchListener
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.feature.LeaderboardList
import io.aida.plato.feature.LeaderboardsFeed
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.Reward
import io.aida.plato.models.TeamLeaderboard
import io.aida.plato.models.UserList
import io.aida.plato.base.BaseFragment
import io.aida.plato.util.LayoutUtils
import io.aida.plato.util.json.JsonObjectBuilder
import io.aida.plato.recyclerview.RecyclerViewUtils

class LeaderboardFragment : BaseFragment() {

    private var featureId : String? = null
    private var monthly = false
    private var useTeams = false
    private var filterByTeams = false
    private var recyclerView : RecyclerView? = null
    /**
     * Set in onCreate from the organisation's teams, so the comparison in onProgressHidden has a
     * value even before the first team dispatch arrives.
     */
    private lateinit var teams : TeamLeaderboard

    private var leaderboardAdapter : LeaderboardAdapter? = null
    private var teamsAdapter : TeamsAdapter? = null

    private var layoutManager: LinearLayoutManager? = null
    private var leaderboardLoader : LeaderboardList? = null
    private var teamsLoader : LeaderboardsFeed? = null

    private var searchComponent : SearchComponent? = null
    private var leaderboard = UserList()
    private var teamId : String? = null

    /**
     * The loader is chosen by useTeams. In each branch the list gets a new layout manager and
     * adapter built from the dispatched data, so every dispatch replaces what is shown rather than
     * updating it.
     */
    private fun loadLeaderboard(){
        if(useTeams){
            teamsLoader!!.load(object : GuardedDispatcher<TeamLeaderboard>(this){
                override fun onDispatch(fromCache: Boolean, data: TeamLeaderboard) {
                    teams = data
                    // The added row sits at index 0, so with filterByTeams the adapter holds one
                    // more entry than the feed returned.
                    if(filterByTeams){
                        // Prepend an "overall" row carrying the total points
                        teams.add(0, Reward(JsonObjectBuilder().apply {
                            putString("name", localiser.getString("leaderboard.labels.overall"))
                            putInt("points", teams.points)
                        }.json))
                    }
                    layoutManager = LinearLayoutManager(activity)
                    teamsAdapter = TeamsAdapter(activity!!, teams, level, featureId!!, filterByTeams)
                    recyclerView!!.layoutManager = layoutManager
                    recyclerView!!.setHasFixedSize(true)
                    recyclerView!!.adapter = teamsAdapter
                    hideProgressWheel()
                }
            })
        }else {
            // A new LeaderboardList is made on each load so it uses the current teamId, level and
            // monthly values. A null teamId is passed as an empty string.
            leaderboardLoader = LeaderboardList(activity!!, featureId!!, teamId ?: "", level, monthly)
            leaderboardLoader!!.load(object : GuardedDispatcher<UserList>(this){
                override fun onDispatch(fromCache: Boolean, data: UserList) {
                    leaderboard = data
                    layoutManager = LinearLayoutManager(activity)
                    leaderboardAdapter = LeaderboardAdapter(activity!!, leaderboard, level, featureId!!, monthly)
                    recyclerView!!.layoutManager = layoutManager
                    recyclerView!!.setHasFixedSize(true)
                    recyclerView!!.adapter = leaderboardAdapter
                    hideProgressWheel()
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments to be set. LeaderboardTabsFragment.createTabFragment supplies every
        // key read here.
        val args = arguments!!
        featureId = args.getString("feature_id")
        monthly = args.getBoolean("monthly", false)
        useTeams = args.getBoolean("use_teams", false)
        filterByTeams = args.getBoolean("filter_by_teams", false)
        teamId = args.getString("team_id")

        teams = level.createHandler(activity!!).organisation.teams
        if(useTeams){
            // Only team mode needs this feed. teamsLoader otherwise stays null and is dereferenced
            // only behind a useTeams check.
            teamsLoader = LeaderboardsFeed(activity!!, featureId!!, level)
        }
    }


    override fun initViews() {
        loadLeaderboard()
    }

    override fun getLayoutId() = R.layout.leaderboard

    override fun setupViews() {
        searchComponent = SearchComponent()
        // The query goes to both adapters. A given fragment only ever assigns the adapter for its
        // own mode, and the null-checked calls skip the other.
        searchComponent!!.attach(activity, view!!, themer, false, null, object : SearchListener() {
            override fun onSearch(query: String) {
                leaderboardAdapter?.filterUsers(query)
                teamsAdapter?.filterTeams(query)
            }

            override fun onClear() {
                onSearch("")
            }

            override fun onClose() {

            }
        })
    }

    override fun loadData() {
        // This must be assigned before any loader dispatch arrives, because both dispatch
        // callbacks in loadLeaderboard dereference recyclerView.
        recyclerView = view!!.findViewById(R.id.list)
        RecyclerViewUtils.setup(recyclerView)
        LayoutUtils.applyAppBar(view!!.findViewById<View>(R.id.appbarlayout) as ViewGroup)

    }

    /**
     * Re-applies the layout for whichever adapter exists, then fetches the data again to detect
     * changes.
     */
    override fun onProgressHidden() {
        leaderboardAdapter?.let{ RecyclerViewUtils.updateLayout(it, layoutManager) }
        teamsAdapter?.let{RecyclerViewUtils.updateLayout(it, layoutManager)}
        if(useTeams){
            teamsLoader!!.load(object : ResultCallback<TeamLeaderboard>{
                override fun onError(errors: MutableList<String>?) {

                }

                override fun onResult(data: TeamLeaderboard) {
                    // isAttached stops views from being rebuilt after the fragment is detached.
                    // The inequality check keeps an unchanged result from recreating the adapter
                    // and layout manager.
                    if(isAttached() && teams != data){
                        loadLeaderboard()
                    }
                }
            })
        }else {
            leaderboardLoader = LeaderboardList(activity!!, featureId!!, teamId ?: "", level, monthly)
            leaderboardLoader!!.load(object : ResultCallback<UserList>{
                override fun onError(errors: MutableList<String>?) {

                }

                override fun onResult(data: UserList) {
                   if(isAttached() && leaderboard != data){
                       loadLeaderboard()
                   }
                }
            })
        }

    }

    override fun refresh() {
        themer.applyGradientBackground(view!!)
    }

    override fun onRefresh(event : ComponentEvent) {
        // A refresh event takes the same reload-and-compare path as hiding the progress wheel.
        onProgressHidden()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
