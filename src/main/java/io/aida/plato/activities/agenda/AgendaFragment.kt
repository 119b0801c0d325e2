/*
 * Shows an agenda as one ViewPager tab per session date, with a search box and a filter overlay on
 * top. onCreate reads the arguments and feature config, initViews calls loadSessions, and each
 * delivered SessionList tears down and rebuilds the pager, tabs and per-day fragments before
 * selecting today's tab. onProgressHidden and onRefresh load again and rebuild only when the list
 * differs from sessionsData. The view is registered on EventBus between onViewCreated and
 * onDestroyView, so onEvent gets the filter's TracksAndLocations result, which is stored and
 * handed back to the next filter fragment it builds.
 */
package io.aida.plato.activities.agenda

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.thoughtworks.live2018.R
import de.hdodenhof.circleimageview.CircleImageView
import de.greenrobot.event.EventBus
import io.aida.plato.base.BaseFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.fragments.TabViewPager
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.components.search.SearchComponent
import io.aida.plato.components.search.SearchListener
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.Sessions
import io.aida.plato.models.Attendance
import io.aida.plato.models.LocationList4
import io.aida.plato.models.SessionList
import io.aida.plato.util.DateUtil
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.json.JsonObjectBuilder
import io.aida.plato.util.putLevel
import io.sentry.Sentry
import java.util.Date

class AgendaFragment : BaseFragment() {

    private lateinit var searchableComponent: SearchComponent
    private lateinit var agendaConfig: AgendaFeatureConfig
    /**
     * The per-day fragments of the current pager, cleared and refilled on every rebuild in
     * setupViewPager.
     */
    private val fragments = ArrayList<AgendaSessionsFragment>()
    /**
     * Current filter selection, updated by onEvent and passed to the next filter fragment as its
     * starting state.
     */
    private var tracks : Attendance = Attendance()
    private var locations : LocationList4 = LocationList4()
    private lateinit var layout: String

    private lateinit var featureId: String
    /**
     * Last list shown in the pager; onProgressHidden compares new data against it to skip rebuilds
     * when nothing changed.
     */
    private var sessionsData: SessionList? = null
    private lateinit var sessionsService: Sessions

    /**
     * Closes the filter overlay by hiding the container, the mask behind it and the close button;
     * used by the close button and after a filter result arrives.
     */
    private fun hideFilterViews() {
        requireView().findViewById<FrameLayout>(R.id.filter_view).visibility = View.GONE
        requireView().findViewById<View>(R.id.mask).visibility = View.GONE
        requireView().findViewById<CircleImageView>(R.id.close_view_pager).visibility = View.GONE

    }


    /**
     * Passes the current tracks and locations as their toString forms inside one JSON string under
     * "filter", with the level and feature id, so the filter fragment opens with the active
     * selection.
     */
    private fun buildFilterFragment(): BaseFragment {

        val filterFragment = SessionFilterFragment()

        val filter =JsonObjectBuilder()
            .add("tracks",tracks.toString())
            .add("locations",locations.toString())
            .build().toString()

        val bundle = Bundle()
        bundle.putLevel(level)
        bundle.putString("feature_id",featureId)
        bundle.putString("filter",filter)
        filterFragment.arguments = bundle
        return filterFragment

    }

    /**
     * Loads the sessions and rebuilds the whole pager from the delivered data; tabs are restyled
     * after setupViewPager because it removes and recreates them.
     */
    private fun loadSessions() {

        sessionsService.load(object : GuardedDispatcher<SessionList>(this) {

            override fun onDispatch(fromCache: Boolean, data: SessionList) {
                // requireView throws IllegalStateException when the fragment has no view, so a
                // result arriving after the view is gone is dropped here.
                try {
                    sessionsData = data
                    val viewPager = requireView().findViewById<TabViewPager>(R.id.pager)
                    setupViewPager(viewPager)
                    themer.applyTabStyle(requireView().findViewById<TabLayout>(R.id.tabs))
                    updateTabs()
                    hideProgressWheel()

                } catch (e: IllegalStateException) {
                    // fail silently
                }

            }
        })
    }


    override fun onViewInflated() {
        super.onViewInflated()

        // agendaConfig stays uninitialised when onCreate finds no feature, so the isInitialized
        // check comes first and the filter button is hidden in that case.
        if(::agendaConfig.isInitialized && agendaConfig.isFilterAllowed()){
            requireView().findViewById<FloatingActionButton>(R.id.filter_btn).visibility = View.VISIBLE

        } else {
            requireView().findViewById<FloatingActionButton>(R.id.filter_btn).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Both feature_id and layout arguments are required; a missing one throws at the non-null
        // assertions.
        val args = arguments!!
        val featureId = args.getString("feature_id")
        this.featureId = featureId!!
        layout = args.getString("layout")!!

        val activity = activity!!
        sessionsService = Sessions(activity, this.featureId, level)
        val handler = level.createHandler(this.activity!!)
        val app = handler.app
        val feature = app.getFeature(this.featureId)
        // With no feature for this id there is no config to read, so the hosting activity is
        // finished instead.
        if (feature != null){
            agendaConfig = AgendaFeatureConfig(feature.config)
        }else{
            this.activity?.finish()
        }

    }

    override fun onDestroyView() {
        // stop receiving filter and search events
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }



    /**
     * Filter result delivered through EventBus: an empty selection in both tracks and locations
     * shows the outline icon, anything else shows the filled icon so an active filter is visible
     * on the button.
     */
    fun onEvent(event : TracksAndLocations){
        tracks = event.tracks
        locations = event.locations
        if(event.tracks.isEmpty() && event.locations.isEmpty()){
            requireView().findViewById<FloatingActionButton>(R.id.filter_btn).setIconDrawable(BitmapDrawable(resources,ImageUtils.tintedBitmap(activity,R.drawable.floating_filter,themer.tertiaryTextColor)))
        }else{
            requireView().findViewById<FloatingActionButton>(R.id.filter_btn).setIconDrawable(BitmapDrawable(resources,ImageUtils.tintedBitmap(activity,R.drawable.floating_filter_filled,themer.tertiaryTextColor)))
        }
        hideFilterViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // start receiving filter and search events
        EventBus.getDefault().register(this)

    }

    override fun initViews() {
        loadSessions()
    }

    /**
     * Second load path: ignores results once detached and does nothing if the data equals what is
     * shown; otherwise it stores the data and calls loadSessions, which loads again and rebuilds
     * the pager.
     */
    override fun onProgressHidden() {
        sessionsService.load(object : ResultCallback<SessionList> {
            override fun onSuccess(data: SessionList) {
                if (!isAttached()) return
                try {
                    if (sessionsData == data) return
                    sessionsData = data
                    loadSessions()
                } catch (e: IllegalStateException) {
                    // report the error
                    Sentry.capture(e)
                }

            }

            override fun onError(errors: List<String>) {
                //fail silently
            }
        })
    }

    /**
     * A refresh event reuses the compare-and-reload path of onProgressHidden.
     */
    override fun onRefresh(event: ComponentEvent) {
        onProgressHidden()

    }




    override fun setupViews() {


        searchableComponent = SearchComponent()
        // Query changes go out through AgendaSearchListener as SearchQuery events on EventBus.
        searchableComponent.setup(activity, view, themer, false, null, AgendaSearchListener())

        requireView().findViewById<FloatingActionButton>(R.id.filter_btn).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // A fresh filter fragment is built on every tap so it picks up the latest tracks
                // and locations.
                val filterFragment = buildFilterFragment()
                requireView().findViewById<FrameLayout>(R.id.filter_view).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.filter_view).bringToFront()
                requireView().findViewById<CircleImageView>(R.id.close_view_pager).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.mask).visibility = View.VISIBLE

                // The filter fragment goes into the activity's fragment manager, not
                // childFragmentManager, replacing whatever filter fragment was in filter_view.
                val fragmentManager = activity?.supportFragmentManager
                val transaction = fragmentManager?.beginTransaction()
                transaction?.replace(R.id.filter_view,filterFragment)
                transaction?.commit()
                filterFragment.loadItem()

                // Brought to front after the overlay so the close button stays above the filter
                // container.
                requireView().findViewById<CircleImageView>(R.id.close_view_pager).bringToFront()
                requireView().findViewById<CircleImageView>(R.id.close_view_pager).setOnClickListener {
                    hideFilterViews()
                }


            }

        })
    }

    override fun loadData() {

        val searchComponent = requireView().findViewById<View>(R.id.search_component)
        // Search is shown only when the feature config exists and enables it.
        searchComponent.visibility = if (::agendaConfig.isInitialized && agendaConfig.isSearchEnabled())  View.VISIBLE else View.GONE
    }


    override fun refresh() {

        themer.applyGradientBackground(requireView().findViewById<RelativeLayout>(R.id.background))
        requireView().findViewById<TabLayout>(R.id.tabs).setBackgroundColor(themer.tintColor)
        requireView().findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(themer.hintTextColor)
        themer.applyTabStyle(requireView().findViewById<TabLayout>(R.id.tabs))
        requireView().findViewById<FloatingActionButton>(R.id.filter_btn).setColorNormal(themer.accentColor)
        // Theming resets the filter button to the outline icon.
        requireView().findViewById<FloatingActionButton>(R.id.filter_btn).setIconDrawable(BitmapDrawable(activity?.resources,ImageUtils.tintedBitmap(activity,R.drawable.floating_filter,themer.tertiaryTextColor)))
        requireView().findViewById<CircleImageView>(R.id.close_view_pager).setImageBitmap(ImageUtils.tintedBitmap(activity,R.drawable.close_filled,themer.secondaryTextColor))
    }


    // opens the tab of today when the agenda has sessions today
    private fun updateTabs() {
        // Returns quietly when there is no data or the items are not an ArrayList.
        val dates = sessionsData?.items as? ArrayList<*> ?: return
        val today = DateUtil.toDayMonth(Date())
        for (index in dates.indices) {
            // Dates are compared only by their day-month text, and the first match wins; for tabs
            // 3 Mar and 4 Mar on 4 Mar, tab index 1 is selected.
            if (DateUtil.toDayMonth(dates[index] as Date) == today) {
                requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(index)?.select()
                return
            }
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // A pager already holding an adapter is cleared first, removing its fragments, tabs and
        // views and dropping the adapter, so a rebuild does not mix old and new days.
        if (viewPager.adapter != null) {
            val adapter = viewPager.adapter as ViewPagerAdapter
            adapter.removeAllFragments()
            requireView().findViewById<TabLayout>(R.id.tabs).removeAllTabs()
            viewPager.removeAllViews()
            viewPager.adapter = null
        }
        val adapter = ViewPagerAdapter(childFragmentManager)
        val sessionList = sessionsData
        if (sessionList != null) {
            val dates = sessionList.items as ArrayList<Date>
            fragments.clear()
            for (day in dates) {
                val fragment = AgendaSessionsFragment()
                val bundle = Bundle()
                bundle.putLevel(level)
                bundle.putString("feature_id", featureId)
                // Each day's fragment gets its date as an ISO timestamp plus the level, feature id
                // and layout to render.
                bundle.putString("date", DateUtil.formatIsoTimestamp(day))
                bundle.putString("layout",layout)
                fragment.arguments = bundle
                fragments.add(fragment)

                val fragmentTitle = DateUtil.toDayMonth(day)
                adapter.addFragment(fragment, fragmentTitle)
            }
            viewPager.adapter = adapter
            requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
            val tabs = requireView().findViewById<TabLayout>(R.id.tabs)
            // More than four dates switch the tabs to scrollable, so five days scroll while four
            // share the width in fixed mode.
            if (dates.size > 4) {
                tabs.tabMode = TabLayout.MODE_SCROLLABLE
            } else {
                tabs.tabMode = TabLayout.MODE_FIXED
            }
            // Only the first page is told to load here; with no dates nothing is loaded.
            if (adapter.getCount() > 0) {
                val fragment = adapter.fragments[0] as BaseFragment
                fragment.loadItem()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.sessions_agenda
    }


    /**
     * Forwards search input as SearchQuery events; clearing posts an empty query, and closing
     * posts nothing.
     */
    class AgendaSearchListener : SearchListener() {
        override fun onSearchClosed() {

        }

        override fun onQueryChanged(s: String) {
            EventBus.getDefault().post(SearchQuery(s))
        }

        override fun onQueryCleared() {
            EventBus.getDefault().post(SearchQuery(""))
        }
    }
}
