/*
 * Turns each Action Cable message into a ConnectMessage on the activity's UI thread and puts it at
 * the top of the conversation, if another user sent it.
 */
package io.aida.plato.activities.chats

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.hosopy.actioncable.Subscription
import io.aida.plato.models.ConnectMessage
import io.aida.plato.models.Conversation
import io.aida.plato.util.json.JsonHelper

class ReceivedHandler(conversation: Conversation, val fragment: ConversationFragment): Subscription.ReceivedCallback {
    override fun call(data: JsonElement?) {
        dispatchMessage(data)
    }

    fun dispatchMessage(data: Any?) {
        fragment.modalActivity?.runOnUiThread(Runnable {
            // The payload must be a JsonPrimitive holding JSON text, because the cast throws for
            // any other element type.
            val message = JsonHelper.parseJsonObject((data as JsonPrimitive).asString)
            val connectMessage = ConnectMessage(message)
            // Only messages from other users are added to the list
            if(connectMessage.userId != fragment.currentUser.id) {
                // Inserting at index 0 matches addToStart, so the list and the adapter keep the
                // same newest-first order.
                fragment.messages.add(0, connectMessage)
                fragment.messagesAdapter?.addToStart(connectMessage, true)
            }
        })
    }
}
