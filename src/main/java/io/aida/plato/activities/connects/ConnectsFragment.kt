/*
 * Shows a connect feature as a tab pager, one page per group with a non-empty group id, plus a
 * flat user list that replaces the pager while search is open. initViews calls loadConnects, which
 * stores the feed result in connectsData, rebuilds the tabs through setupTabs and hides the
 * progress wheel. onProgressHidden loads the visible page and then reloads the feed, and it
 * rebuilds the tabs only when the data changed. Opening search calls loadUsers to fetch the
 * selected group's users in the background. Typed text then filters that list locally or queries
 * the server. selectedIndex links the pager listener to both search paths.
 */
package io.aida.plato.activities.connects

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.thoughtworks.live2018.R
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.fragments.TabViewPager
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.components.search.SearchComponent
import io.aida.plato.components.search.SearchListener
import io.aida.plato.feature.Callback
import io.aida.plato.feature.ConnectFeed
import io.aida.plato.feature.ConnectGroupUsersFeed
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.ConnectData
import io.aida.plato.models.PostList4
import io.aida.plato.models.ConnectProfile
import io.aida.plato.models.SearchCategory
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.base.BaseFragment
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.putLevel
import java.util.Collections

class ConnectsFragment : BaseFragment() {

    /**
     * Read from the "feature_id" argument in onCreate and forced non-null there, so a fragment
     * created without it throws.
     */
    private var featureId: String? = null
    private var pagerAdapter: ViewPagerAdapter? = null
    /**
     * Position of the current pager page, set by the page listener and reset to 0 by each
     * setupTabs call. The search code uses it to index the groups filtered to non-empty ids, which
     * is the same subset setupTabs turns into pages.
     */
    private var selectedIndex: Int = 0
    private lateinit var searchableComponent: SearchComponent
    /**
     * Stays null until the first loadUsers finishes, and onSearchTextChanged does nothing while it
     * is null.
     */
    private var usersAdapter: UserListAdapter? = null
    private lateinit var connectsService: ConnectFeed

    /**
     * Latest feed result, replaced by both loadConnects and onProgressHidden. Its single value is
     * the profile that tabs and searches are built from.
     */
    private var connectsData = ConnectData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureId = arguments?.getString("feature_id")
        // Needs the activity, featureId and level, so it is created here before any load runs.
        connectsService = ConnectFeed(activity!!, featureId!!, level)
        searchableComponent = SearchComponent()
    }

    private fun loadConnects() {
        connectsService.load(object : GuardedDispatcher<PostList4>(this@ConnectsFragment) {
            // The cached flag is ignored, so every dispatch replaces connectsData and rebuilds all
            // tabs.
            override fun onDispatch(cached: Boolean, data: PostList4) {
                try {
                    connectsData = data
                    val viewPager = requireView().findViewById<TabViewPager>(R.id.pager)
                    setupTabs(viewPager)

                    val layoutManager = LinearLayoutManager(activity)
                    // Gives the list an empty adapter up front; the real users are installed by
                    // loadUsers when search opens.
                    val adapter = UserListAdapter(activity!!, UserList(), level, null)
                    requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
                    requireView().findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
                    requireView().findViewById<RecyclerView>(R.id.list).adapter = jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(adapter)

                    hideProgressWheel()
                } catch (e: IllegalStateException) {
                    io.sentry.Sentry.capture(e)
                }

            }
        })
    }

    private fun loadUsers() {
        // pagerAdapter is null until setupTabs has run, so opening search before the feed arrives
        // loads nothing.
        if (pagerAdapter != null) {
            val loader = com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<UserList>()
            loader.doInBackground(object : com.arasthel.asyncjob.AsyncJob.AsyncAction<UserList> {
                override fun doAsync(): UserList {
                    val usersList = UserList()
                    val connectData = connectsData.single
                    // Uses the same filter as setupTabs, so that selectedIndex points at the
                    // matching group. Example: groups [A with id "", B, C] give pages B and C, and
                    // selectedIndex 1 selects C.
                    val tabGroups = connectData?.getConnectGroups()?.filter { StringUtils.isNotEmpty(it.getGroup().id) }
                    // If the index is stale or there is no profile, the job returns an empty list.
                    if (connectData != null && tabGroups != null && tabGroups.size > selectedIndex) {
                        val connectGroup = tabGroups.get(selectedIndex)

                        val feature = ConnectGroupUsersFeed(activity!!, level, featureId!!, connectData!!.getIdentity(), connectGroup.id)
                        // fetchUsers runs inside doAsync, off the main thread.
                        usersList.addUsers(feature.fetchUsers())
                    }
                    // The comparator looks only at the first letter. Collections.sort is stable,
                    // so users with the same initial keep their fetched order.
                    Collections.sort<User>(usersList, UserNameComparator)
                    return usersList
                }
            })

            loader.doWhenFinished(object : com.arasthel.asyncjob.AsyncJob.AsyncResultAction<UserList> {
                override fun onResult(result: UserList?) {
                    //skip the update when the fragment is no longer attached
                    if (!isAttached()) {
                        return
                    }
                    val layoutManager = LinearLayoutManager(activity)
                    // Each opening of search builds a new adapter, which later filter and setUsers
                    // calls act on.
                    usersAdapter = UserListAdapter(activity!!, result as UserList, level, null)
                    requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
                    requireView().findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
                    requireView().findViewById<RecyclerView>(R.id.list).adapter = wrapAdapter(usersAdapter!!)
                }
            })

            loader.create().start()
        }
    }

    private fun setupTabs(viewPager: ViewPager) {
        val fragmentManager = childFragmentManager
        // A fresh adapter is built on every call. The previous one is still reachable through
        // viewPager.adapter and is torn down below.
        pagerAdapter = ViewPagerAdapter(fragmentManager)

        val connectsData = connectsData.single
        if (connectsData != null) {
            for (connectCategory in connectsData.getConnectGroups()) {
                if (StringUtils.isNotEmpty(connectCategory.getGroup().id)) {
                    if (pagerAdapter != null) {
                        pagerAdapter!!.addFragment(createGroupFragment(connectsData, connectCategory), connectCategory.getTitle())
                    }
                }
            }

            // The old fragments, tabs and adapter are cleared before the new adapter is attached,
            // so a reload does not keep the previous tab set.
            if (viewPager.adapter != null) {
                //prepare the TabLayout for reloading
                (viewPager.adapter as ViewPagerAdapter).removeAllFragments()
                requireView().findViewById<TabLayout>(R.id.tabs).removeAllTabs()
                viewPager.adapter = null
                viewPager.removeAllViews()
            }

            // Counts every group, including ones that got no page. With zero groups neither branch
            // runs, and the tab strip keeps its previous visibility.
            if (connectsData!!.getConnectGroups().size == 1) {
                //hide the tabs layout if we have only one tab category
                requireView().findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
            } else if (connectsData!!.getConnectGroups().size > 1) {
                requireView().findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
            }

            viewPager.adapter = pagerAdapter

            requireView().findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_SCROLLABLE
            requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // Feeds the search code's group lookup.
                    selectedIndex = position
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })

            themer.applyTabStyle(requireView().findViewById<TabLayout>(R.id.tabs))

            requireView().findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Switching tabs resets the search state, so a search does not carry over to
                    // another group.
                    searchableComponent.reset()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })
            // Matches the new pager, which starts on page 0.
            selectedIndex = 0

            if (pagerAdapter != null && pagerAdapter!!.getFragments().size > 0) {
                // Only the first page is loaded here; other pages load when onProgressHidden runs
                // while they are current.
                val fragment = pagerAdapter!!.getFragments().get(0) as BaseFragment
                fragment.loadItem()
            }
        }
    }

    private fun createGroupFragment(connect: ConnectProfile, connectGroup: SearchCategory): ConnectGroupFragment {
        val fragment = ConnectGroupFragment()
        val extras = Bundle()
        putLevel(extras, level)
        extras.putString("feature_id", featureId)
        extras.putString("connect_id", connect.identity)
        // The group is passed as its toString form.
        extras.putString("group", connectGroup.toString())
        fragment.arguments = extras
        return fragment
    }

    override fun getLayoutId(): Int = R.layout.users_connect

    override fun initViews() {
        loadConnects()
    }

    override fun setupViews() {
        // The search list starts hidden and is shown only while search is open.
        requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE

        searchableComponent.setup(activity, view, themer, false, null, object : SearchListener() {
            override fun onSearchOpened() {
                requireView().findViewById<TabViewPager>(R.id.pager).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                loadUsers()
            }

            override fun onSearchClosed() {
                requireView().findViewById<TabViewPager>(R.id.pager).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE
                // Re-runs the text handler with "". For local groups this clears the filter; for
                // search-only groups it empties the list, since the length is not above 2.
                onSearchTextChanged("")
            }

            override fun onSearchTextChanged(searchText: String) {
                val connectData = connectsData.single
                val tabGroups = connectData?.getConnectGroups()?.filter { StringUtils.isNotEmpty(it.getGroup().id) }
                if (connectData != null && tabGroups != null && tabGroups.size > selectedIndex) {
                    val connectGroup = tabGroups.get(selectedIndex)

                    if (usersAdapter != null) {
                        // Search-only groups have no local data. The list is cleared on every
                        // change, and then, for example, "ab" leaves it empty while "abc" sends a
                        // server search.
                        if (connectGroup.isSearchOnly) {
                            usersAdapter?.setUsers(UserList())
                            //search the group's users once more than two characters are typed
                            if (searchText.length > 2) {
                                val service = ConnectGroupUsersFeed(activity!!,
                                        level,
                                        featureId!!,
                                        connectData!!.getIdentity(),
                                        connectGroup.id)
                                service.searchUsers(searchText, object : Callback<UserList> {
                                    override fun onSuccess(users: UserList) {
                                        usersAdapter?.setUsers(users)
                                    }

                                    // Errors are ignored, so the list stays empty.
                                    override fun onError(errors: List<String>?) {

                                    }
                                })
                            }
                        } else {
                            //apply filter over existing data
                            usersAdapter?.filter(searchText)
                        }
                    }
                }
            }
        })

        requireView().findViewById<FloatingActionButton>(R.id.invite_user).setOnClickListener {
            // The dialog receives only the level. refresh hides this button.
            val f = InviteUserDialog()
            val extras = Bundle()
            putLevel(extras, level)
            f.arguments = extras
            f.show(childFragmentManager, "Invite User")
        }
    }

    /**
     * Applies theme colors and the tinted plus icon to the tabs, background and invite button,
     * then hides the button.
     */
    override fun refresh() {
        themer.applyGradientBackground(view!!)
        requireView().findViewById<TabLayout>(R.id.tabs).setBackgroundColor(themer.getTintColor())
        requireView().findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(themer.getHintTextColor())
        requireView().findViewById<FloatingActionButton>(R.id.invite_user).setColorNormal(themer.getAccentColor())

        val icon = ImageUtils.tintIcon(activity, R.drawable.plus_black, themer.underlayTextColor)
        requireView().findViewById<FloatingActionButton>(R.id.invite_user).setIconDrawable(BitmapDrawable(activity?.resources, icon))

        requireView().findViewById<FloatingActionButton>(R.id.invite_user).visibility = View.GONE
    }

    override fun loadData() {
    }

    //loads the data of the current pager fragment and then the connects.
    override fun onProgressHidden() {
        // Loads the fragment on the visible page first, then reloads the feed.
        val currentIndex = requireView().findViewById<TabViewPager>(R.id.pager).getCurrentItem()
        val adapter = requireView().findViewById<TabViewPager>(R.id.pager).getAdapter() as ViewPagerAdapter?
        if (adapter != null && adapter!!.hasFragments()) {
            val fragment = adapter!!.getItem(currentIndex)
            fragment.loadItem()
        }

        connectsService.load(object : ResultCallback<PostList4> {
            override fun onSuccess(data: PostList4) {
                // Skips when detached or when the new data equals the stored data, which avoids
                // rebuilding identical tabs.
                if (!isAttached() || connectsData == data) {
                    return
                }
                connectsData = data
                // loadConnects issues its own feed load through the guarded dispatcher, and that
                // load rebuilds the tabs.
                loadConnects()
            }

            override fun onError(errors: List<String>?) {

            }
        })
    }

    override fun onRefresh(event: ComponentEvent) {
        // A refresh event follows the same path as the progress wheel hiding.
        onProgressHidden()
    }
}
