package io.aida.plato.activities.chats

import android.os.Bundle
import com.thoughtworks.live2018.R
import io.aida.plato.activities.navigation.NavigationActivity2
import io.aida.plato.base.Loadable
import io.aida.plato.base.BaseFragment
import io.aida.plato.util.putLevel

/**
 * Hosts a CreateGroupConversationFragment as a modal screen. onCreate reads feature_id and
 * user_ids from the intent, passes them to the fragment with the level and commits it. The title
 * comes from the localizer, the fragment reloads on every resume, and closing only hides the
 * loading indicator.
 */
class CreateGroupConversationModalActivity : NavigationActivity2() {
    private var fragment: BaseFragment? = null
    private lateinit var featureId: String
    /**
     * These lateinit values are assigned in onCreate from the extras, which must both be present,
     * or the !! there throws.
     */
    private lateinit var userIds: String

    private fun createFragment(): BaseFragment {
        val fragment = CreateGroupConversationFragment()
        val args = Bundle()
        args.putLevel(getLevel())
        args.putString("feature_id", featureId)
        args.putString("user_ids", userIds)
        fragment.arguments = args
        return fragment
    }

    override fun getItemCount(): Int {
        return if (fragment is Loadable) {
            (fragment as Loadable).size()
        } else {
            -1
        }
    }

    /**
     * The title is looked up under the chats.labels.create_group key, so it follows the current
     * locale.
     */
    override fun getTitleText(): String = getLocalizer().translate("chats.labels.create_group")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        extras = intent.extras
        featureId = extras!!.getString("feature_id")!!
        userIds = extras!!.getString("user_ids")!!

        val ft = supportFragmentManager.beginTransaction()
        fragment = createFragment()
        ft.replace(R.id.fragment_container, fragment!!)
        ft.commit()
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        // The fragment reloads on every resume, including the first one after onCreate.
        fragment!!.loadItem()
    }

    override fun onCloseRequested() {
        hideLoading()
    }

    override fun exitActivity() {
        finish()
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
