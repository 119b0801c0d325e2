/*
 * A ViewPager for tabs that keeps many pages alive and tells each page to load its content when it
 * is selected.
 */
package io.aida.plato.components.fragments

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

open class TabViewPager:ViewPager {

    constructor(context: Context) : super(context) {
        initPager()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPager()
    }

    private fun initPager(){
        // Up to 15 pages on each side of the current one stay alive instead of being destroyed.
        offscreenPageLimit = 15
        addOnPageChangeListener(object : SimpleOnPageChangeListener(){
            // The cast relies on setAdapter rejecting every other adapter type.
            override fun onPageSelected(i: Int) {
                (adapter as ViewPagerAdapter).getItem(i).loadItem()
            }
        })
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        // Any non-null adapter must be a ViewPagerAdapter so the listener's cast holds.
        if (adapter != null && adapter !is ViewPagerAdapter) {
            throw RuntimeException("Tab view pager requires a ViewPagerAdapter")
        }
        super.setAdapter(adapter)
    }
}
