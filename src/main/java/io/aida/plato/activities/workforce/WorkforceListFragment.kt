/*
 * Builds the Workforce screen from job settings. onCreate takes any cached settings, and initViews
 * draws the screen for the role at once and again when fresher settings arrive. The tab listener
 * from setupViews loads the jobs of whichever state tab is selected. For a worker the tabs are
 * rebuilt from the settings' job states, while a customer gets a child fragment instead.
 * selectedState and jobsLoader are shared by the tab callbacks and the fetch callbacks: they skip
 * needless reloads and drop replies for tabs no longer shown.
 */
package io.aida.plato.activities.workforce

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.thoughtworks.live2018.R
import io.aida.plato.base.BaseFragment
import io.aida.plato.components.likes.EndlessScrollListener
import io.aida.plato.feature.JobConfigFeature
import io.aida.plato.feature.JobFeature
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.ContentList
import io.aida.plato.models.JobSettings
import io.aida.plato.models.Stage
import io.aida.plato.util.ImageUtils
import org.json.JSONObject
import java.util.Arrays

// The Workforce tab. A worker sees the jobs of each job state, one tab per state; a customer sees their own jobs.
class WorkforceListFragment : BaseFragment() {

    private lateinit var featureId: String
    private lateinit var settingsLoader: JobConfigFeature
    /**
     * Starts from settings built from an empty JSON object, so the screen can be drawn before
     * anything is cached or loaded.
     */
    private var jobSettings: JobSettings = JobSettings(JSONObject())
    /**
     * The state whose jobs were last requested. showForRole compares it by id, and onTabSelected
     * by equality.
     */
    private var selectedState: Stage? = null
    /**
     * The loader of the most recent loadJobs call; fetch replies from any other loader are
     * ignored.
     */
    private var jobsLoader: JobFeature? = null
    private var adapter: JobsAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var tabs: TabLayout
    private lateinit var list: RecyclerView
    private lateinit var noDataContainer: RelativeLayout
    private lateinit var noDataImage: ImageView
    private lateinit var noDataMessage: TextView
    private lateinit var customerContainer: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureId = arguments!!.getString("feature_id")!!
        settingsLoader = JobConfigFeature(activity!!, featureId, level)
        // Cached settings let the first showForRole run with the last known role and states
        // instead of the empty defaults.
        val cached = settingsLoader.getData()
        if (cached != null) {
            jobSettings = cached
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.workforce_list
    }

    /**
     * showForRole, reached from initViews, reads every view bound here, so this has to run first.
     */
    override fun loadData() {
        tabs = view!!.findViewById(R.id.tabs)
        list = view!!.findViewById(R.id.list)
        noDataContainer = view!!.findViewById(R.id.no_data_container)
        noDataImage = view!!.findViewById(R.id.no_data_image)
        noDataMessage = view!!.findViewById(R.id.no_data_message)
        customerContainer = view!!.findViewById(R.id.fragment_container)
        layoutManager = LinearLayoutManager(activity)
        list.layoutManager = layoutManager
        list.setHasFixedSize(true)
    }

    override fun initViews() {
        // Drawn once from cached or default settings, then redrawn only when the loaded settings
        // differ, so an identical reply doesn't tear down the screen already shown.
        showForRole()
        settingsLoader.load(object : ResultCallback<JobSettings> {
            override fun onSuccess(data: JobSettings) {
                // isAttached keeps the reply from touching views after the fragment has left its
                // activity while the load was in flight.
                if (isAttached() && data != jobSettings) {
                    jobSettings = data
                    showForRole()
                }
                hideProgressWheel()
            }

            override fun onError(errors: List<String>) {
                hideProgressWheel()
            }
        })
    }

    override fun setupViews() {
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val state = tab.tag as Stage
                // Skipping an equal state avoids a second fetch when the tab already loaded is
                // selected again; showForRole clears selectedState first when it wants a reload.
                if (state != selectedState) {
                    selectedState = state
                    loadJobs(state)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Tapping the current tab again always reloads its jobs, acting as a manual refresh.
            override fun onTabReselected(tab: TabLayout.Tab) {
                loadJobs(tab.tag as Stage)
            }
        })
    }

    private fun showForRole() {
        if (!jobSettings.isWorker) {
            tabs.visibility = View.GONE
            list.visibility = View.GONE
            noDataContainer.visibility = View.GONE
            customerContainer.visibility = View.VISIBLE
            // showForRole can run twice (cached, then loaded settings); this check keeps a second
            // customer fragment from being stacked on the first.
            if (childFragmentManager.findFragmentById(R.id.fragment_container) == null) {
                val customerFragment = CustomerWorkforceFragment()
                customerFragment.arguments = Bundle(arguments)
                childFragmentManager.beginTransaction().replace(R.id.fragment_container, customerFragment).commit()
                customerFragment.loadItem()
            }
            return
        }
        customerContainer.visibility = View.GONE
        tabs.visibility = View.VISIBLE
        list.visibility = View.VISIBLE
        // Tabs are rebuilt from scratch and added unselected, so building them fires no listener;
        // selection happens once, below.
        tabs.removeAllTabs()
        val states = jobSettings.jobStates
        var selectedTab: TabLayout.Tab? = null
        for (state in states) {
            val tab = tabs.newTab().setText(state.title).setTag(state)
            tabs.addTab(tab, false)
            // Prefers the tab of the state chosen before the rebuild, matched by id; the default
            // state only counts when nothing was chosen yet. If several tabs match, the last one
            // wins. Example: with states A (default) and B, and B selected before, B's tab is
            // kept. If B has vanished, neither rule matches and the first tab is used.
            if (selectedState?.id == state.id || (selectedState == null && state.isDefault)) {
                selectedTab = tab
            }
        }
        if (selectedTab == null && tabs.tabCount > 0) {
            selectedTab = tabs.getTabAt(0)
        }
        if (selectedTab != null) {
            // Cleared so onTabSelected sees a different state and reloads, even when the same
            // state is picked again after the rebuild.
            selectedState = null
            selectedTab.select()
        } else {
            // With no job states at all, the empty-state message stands in for the list.
            list.visibility = View.GONE
            noDataContainer.visibility = View.VISIBLE
        }
    }

    private fun loadJobs(state: Stage) {
        val loader = JobFeature(activity!!, featureId, level, state.id)
        // Recorded before fetching so the identity check in onSuccess can tell whether a newer tab
        // load has replaced this one.
        jobsLoader = loader
        // Shows the loader's stored item right away (an empty list when there is none), then
        // replaces it when the fetch succeeds; a failed fetch leaves it as it is.
        showJobs(loader, loader.getItem())
        loader.fetch(object : ResultCallback<ContentList> {
            override fun onSuccess(data: ContentList) {
                if (isAttached() && jobsLoader === loader) {
                    showJobs(loader, data)
                }
            }

            override fun onError(errors: List<String>) {
            }
        })
    }

    private fun showJobs(loader: JobFeature, jobs: ContentList?) {
        val items = jobs ?: ContentList()
        // A new adapter and scroll listener are made for each result, so paging always continues
        // through the loader that produced the shown list.
        val scrollListener = EndlessScrollListener(loader, view, layoutManager, false)
        adapter = JobsAdapter(activity!!, items, level, featureId, jobSettings, scrollListener, view!!)
        list.adapter = wrapAdapter(adapter!!)
        noDataContainer.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        list.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun refresh() {
        themer.applyTabStyle(tabs)
        themer.applyCardTextStyle(view!!, Arrays.asList(noDataMessage), ArrayList())
        // The no-data picture is tinted with the theme's light text colour each time the theme is
        // applied.
        noDataImage.setImageBitmap(ImageUtils.getTintedBitmap(activity!!, R.drawable.workforce_nodata, themer.lightTextColor))
        noDataMessage.text = localiser.getString("global.labels.no_jobs")
    }
}
