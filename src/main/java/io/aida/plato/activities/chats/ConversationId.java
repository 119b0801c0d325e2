/*
 * Wraps a conversation id string in an immutable value and rejects a null id at construction
 * through the Kotlin intrinsics check.
 */
package io.aida.plato.activities.chats;

import kotlin.jvm.internal.Intrinsics;

public final class ConversationId {
    private final String conversationId;

    public ConversationId(final String conversationId) {
        Intrinsics.checkParameterIsNotNull(conversationId, "conversationId");
        this.conversationId = conversationId;
    }

    public final String getConversationId() {
        return this.conversationId;
    }
}
