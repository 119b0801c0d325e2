/*
 * An immutable event that names a conversation by its id. It is posted on the default EventBus
 * after a participant is removed, so that any subscriber can react to the change.
 */
package io.aida.plato.activities.chats;

import kotlin.jvm.internal.Intrinsics;

public final class ConversationRemovedEvent {
    private final String conversationId;

    /**
     * Both arguments are checked for null before the conversation id is stored.
     */
    public ConversationRemovedEvent(final String conversationId, final String userId) {
        Intrinsics.checkParameterIsNotNull(conversationId, "conversationId");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        this.conversationId = conversationId;
    }

    public final String getConversationId() {
        return this.conversationId;
    }
}
