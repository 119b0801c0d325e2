/*
 * Chooses the child screen from the job settings. Cached settings, if there are any, are applied
 * at once, and loaded settings are applied afterwards, so a child can appear before the network
 * answers. showForRole swaps the child only when the role differs from the last one applied, so a
 * load that confirms the cached role keeps the current child. The child gets a copy of this
 * fragment's arguments, including feature_id.
 */
package io.aida.plato.activities.workforce

import android.os.Bundle
import com.thoughtworks.live2018.R
import io.aida.plato.base.BaseFragment
import io.aida.plato.feature.JobConfigFeature
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.JobSettings

// Workforce home: opens the worker's job lists or the customer's jobs, whichever the user's role calls for.
class WorkforceHomeFragment : BaseFragment() {

    private lateinit var settingsLoader: JobConfigFeature
    /**
     * Null until the first role is applied, so the first call never matches it and always adds a
     * child.
     */
    private var isWorker: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsLoader = JobConfigFeature(activity!!, arguments!!.getString("feature_id")!!, level)
    }

    override fun getLayoutId(): Int {
        return R.layout.workforce_home
    }

    override fun loadData() {
    }

    override fun initViews() {
        val cached = settingsLoader.getData()
        if (cached != null) {
            showForRole(cached)
        }
        settingsLoader.load(object : ResultCallback<JobSettings> {
            override fun onSuccess(data: JobSettings) {
                if (isAttached()) {
                    showForRole(data)
                }
                hideProgressWheel()
            }

            override fun onError(errors: List<String>) {
                hideProgressWheel()
            }
        })
    }

    private fun showForRole(settings: JobSettings) {
        if (isWorker == settings.isWorker) {
            return
        }
        isWorker = settings.isWorker
        val fragment: BaseFragment = if (settings.isWorker) WorkforceListFragment() else CustomerWorkforceFragment()
        fragment.arguments = Bundle(arguments)
        childFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        fragment.loadItem()
    }

    override fun setupViews() {
    }

    override fun refresh() {
    }
}
