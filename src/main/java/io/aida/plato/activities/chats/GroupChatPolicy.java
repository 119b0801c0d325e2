/*
 * Reads from the feature configuration whether group chat is allowed; when the "allow_group_chat"
 * key is missing, group chat counts as not allowed.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.FeatureConfig;

import kotlin.jvm.internal.Intrinsics;

public final class GroupChatPolicy {
    private FeatureConfig config;

    public GroupChatPolicy(FeatureConfig config) {
        Intrinsics.checkParameterIsNotNull(config, "config");
        this.config = config;
    }

    /**
     * Gives the same answer as isGroupChatAllowed.
     */
    public final boolean isEnabled() {
        return isGroupChatAllowed();
    }

    public final boolean isGroupChatAllowed() {
        return config.getBoolean("allow_group_chat", false);
    }

}
