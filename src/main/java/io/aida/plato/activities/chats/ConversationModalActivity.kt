/*
 * Hosts a ConversationFragment as a modal screen. onCreate builds it from the intent extras and
 * puts it in the container. onResume reloads it each time. Closing reloads it when it is Loadable,
 * dimming the image until that load finishes.
 */
package io.aida.plato.activities.chats

import android.os.Bundle
import com.thoughtworks.live2018.R
import io.aida.plato.activities.navigation.NavigationActivity2
import io.aida.plato.base.Loadable
import io.aida.plato.feature.Callback
import io.aida.plato.util.putLevel

class ConversationModalActivity : NavigationActivity2() {

    private var fragment: ConversationFragment? = null
    private var title: String? = null

    /**
     * The fragment gets the level, conversation_id and to_id, plus a reference to this activity,
     * whose UI thread the chat handlers use.
     */
    private fun createFragment(): ConversationFragment {
        val fragment = ConversationFragment()
        val args = Bundle()
        args.putLevel(getLevel())
        args.putString("conversation_id", extras!!.getString("conversation_id"))
        args.putString("to_id", extras!!.getString("to_id"))
        fragment.arguments = args
        fragment.setModalActivity(this)
        return fragment
    }

    /**
     * Returns -1 when the fragment is not Loadable, which includes before onCreate has created it.
     */
    override fun getItemCount(): Int {
        return if (fragment is Loadable) {
            (fragment as Loadable).size()
        } else {
            -1
        }
    }

    override fun getTitleText(): String {
        // This relies on onCreate having set the title, which defaults to an empty string when the
        // name extra is absent.
        return title!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        extras = intent.extras
        title = extras!!.getString("name", "")

        val ft = supportFragmentManager.beginTransaction()
        fragment = createFragment()
        ft.replace(R.id.fragment_container, fragment!!)
        ft.commit()
    }

    override fun onResume() {
        super.onResume()
        fragment!!.loadItem()
    }

    override fun onCloseRequested() {
        if (fragment is Loadable) {
            // The image is kept at half opacity while the reload runs, and it is restored to full
            // on both success and error before the loading indicator is hidden.
            imageView!!.alpha = 0.5f
            (fragment as Loadable).load(object : Callback<Any> {
                override fun onSuccess(data: Any) {
                    imageView!!.alpha = 1f
                    hideLoading()
                }

                override fun onError(errors: List<String>?) {
                    imageView!!.alpha = 1f
                    hideLoading()
                }
            })
        } else {
            hideLoading()
        }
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
