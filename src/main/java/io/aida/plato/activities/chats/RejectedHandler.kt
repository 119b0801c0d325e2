/*
 * Action Cable rejected callback that posts an empty task to the UI thread of the fragment's modal
 * activity, when one is set.
 */
package io.aida.plato.activities.chats

import com.hosopy.actioncable.Subscription
import io.aida.plato.models.Conversation

class RejectedHandler(conversation: Conversation, val fragment: ConversationFragment): Subscription.RejectedCallback {
    override fun call() {
        fragment.modalActivity?.runOnUiThread(Runnable {

        })
    }
}
