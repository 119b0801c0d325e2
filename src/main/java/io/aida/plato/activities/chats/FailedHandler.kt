/*
 * Action Cable failure callback that ignores the exception and posts an empty task to the UI
 * thread of the fragment's modal activity, if set.
 */
package io.aida.plato.activities.chats

import com.hosopy.actioncable.ActionCableException
import com.hosopy.actioncable.Subscription
import io.aida.plato.models.Conversation

class FailedHandler(conversation: Conversation, val fragment: ConversationFragment): Subscription.FailedCallback {
    override fun call(exception: ActionCableException?) {
        fragment.modalActivity?.runOnUiThread(Runnable {

        })
    }
}
