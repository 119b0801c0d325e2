/*
 * Builds the social screen as a pager of SocialFeedFragment pages that differ only in their mode
 * argument. Mode 1 is shown for every user, and mode 0 is added when the current user is an admin.
 * initViews builds the pages and hides the progress wheel, and once the wheel is hidden the
 * selected page is told to load its items.
 */
package io.aida.plato.features.social

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.thoughtworks.live2018.R
import io.aida.plato.base.BaseFragment
import io.aida.plato.components.fragments.TabViewPager
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.social.SocialFeedFragment
import io.aida.plato.util.putLevel

/** The Social tab: the published wall (mode 1) and, for an admin, the hidden items to publish again (mode 0). */
class SocialFragment : BaseFragment() {

    private var viewPager: TabViewPager? = null
    private var tabLayout: TabLayout? = null

    private fun setupTabs() {
        val pagerAdapter = ViewPagerAdapter(childFragmentManager)
        pagerAdapter.addFragment(createTabFragment(1), localiser.getString("social.labels.published"))
        // A missing current user counts as not an admin, since only an explicit true passes this
        // check.
        if (userService.getCurrentUser()?.isAdmin == true) {
            pagerAdapter.addFragment(createTabFragment(0), localiser.getString("social.labels.hidden"))
        }
        // So the tab bar appears only for admins, who are the only users with two pages.
        tabLayout!!.visibility = if (pagerAdapter.count > 1) View.VISIBLE else View.GONE
        viewPager!!.adapter = pagerAdapter
        tabLayout!!.setupWithViewPager(viewPager)
        themer.applyTabStyle(tabLayout!!)
    }

    private fun createTabFragment(mode: Int): SocialFeedFragment {
        val fragment = SocialFeedFragment()
        val args = Bundle()
        args.putLevel(level)
        // Throws if this fragment was created without arguments.
        args.putString("feature_id", arguments!!.getString("feature_id"))
        args.putInt("mode", mode)
        fragment.arguments = args
        return fragment
    }

    override fun getLayoutId() = R.layout.social_tabs

    override fun loadData() {
        tabLayout = view!!.findViewById<View>(R.id.tabs) as TabLayout
        viewPager = view!!.findViewById<View>(R.id.pager) as TabViewPager
    }

    override fun setupViews() {
    }

    override fun refresh() {
        tabLayout!!.setBackgroundColor(themer.tintColor)
        tabLayout!!.setSelectedTabIndicatorColor(themer.titleTextColor)
    }

    override fun initViews() {
        setupTabs()
        hideProgressWheel()
    }

    /**
     * Only the page currently selected is asked to load here; the adapter is read back from the
     * pager to reach it.
     */
    override fun onProgressHidden() {
        (viewPager!!.adapter as ViewPagerAdapter).getItem(viewPager!!.currentItem).loadItem()
    }
}
