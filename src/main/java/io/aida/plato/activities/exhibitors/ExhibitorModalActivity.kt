/*
 * Hosts an ExhibitorFragment in a modal screen for one exhibitor, passed in as a JSON string.
 * onCreate has to run first: it reads the required feature_id and exhibitor extras that both
 * createFragment and getTitleText depend on. It then places the fragment in the container and sets
 * up the toolbar. Each resume asks the fragment to load its item.
 */
package io.aida.plato.activities.exhibitors

import android.os.Bundle
import com.thoughtworks.live2018.R
import io.aida.plato.activities.navigation.NavigationActivity2
import io.aida.plato.base.BaseFragment
import io.aida.plato.models.Exhibitor
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.putLevel

/** Shows one exhibitor (ExhibitorFragment) over the Exhibitors tab. */
class ExhibitorModalActivity : NavigationActivity2() {
    private var fragment: BaseFragment? = null
    private lateinit var featureId: String
    private lateinit var exhibitor: String

    private fun createFragment(): BaseFragment {
        val fragment = ExhibitorFragment()
        val args = Bundle()
        args.putLevel(getLevel())
        args.putString("feature_id", featureId)
        args.putString("exhibitor", exhibitor)
        fragment.arguments = args
        return fragment
    }

    override fun getItemCount(): Int {
        return -1
    }

    /**
     * The title is parsed afresh from the exhibitor JSON on every call.
     */
    override fun getTitleText(): String = Exhibitor(JsonHelper.parseJsonObject(exhibitor)).title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        extras = intent.extras
        // Both extras are required; a missing one throws a NullPointerException here.
        featureId = extras!!.getString("feature_id")!!
        exhibitor = extras!!.getString("exhibitor")!!

        val ft = supportFragmentManager.beginTransaction()
        fragment = createFragment()
        ft.replace(R.id.fragment_container, fragment!!)
        ft.commit()
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        // The item is reloaded on every resume, including the first one right after onCreate.
        fragment!!.loadItem()
    }

    override fun onCloseRequested() {
        hideLoading()
    }

    override fun exitActivity() {
        finish()
        // Closing pairs finish with a fade-in and a top-to-bottom exit animation.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit)
    }

    override fun onActionOne() {
    }

    override fun onActionTwo() {
    }

    override fun onActionThree() {
    }

    override fun getLayoutId(): Int {
        return R.layout.feature_modal
    }
}
