/*
 * Turns a chat message JSON object into a Message for the chat UI, holding its text, creation
 * time, id, sender id and the sender's User. The constructor reads each field once and nothing
 * changes afterwards. compareTo orders messages by creation time, so sorting a collection of them
 * puts the oldest first.
 */
package io.aida.plato.models;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.components.chatkit.commons.models.Message;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectMessage extends JsonModel implements Comparable<ConnectMessage>, Message {

    public static final Companion Companion;
    
    private static String TYPE = "ConnectMessage";
    
    @NotNull private final String text;
    
    @NotNull private final Date createdAt;
    
    @NotNull private final String id;
    
    @NotNull public final String getUserId() {
        return userId;
    }
    
    @NotNull private final String userId;
    
    @NotNull private final User user;
    
    public ConnectMessage(@NotNull final JSONObject json) {
        super(json.toString());
        String value = JsonHelper.INSTANCE.optString(json, "text", "");
        this.text = value;
        Date time = JsonHelper.INSTANCE.getEpochDate(json, "time");
        this.createdAt = time;
        value = JsonHelper.INSTANCE.optString(json, "id", "");
        this.id = value;
        value = JsonHelper.INSTANCE.optString(json, "user_id", "");
        this.userId = value;
        // A missing user object is replaced by an empty JSONObject before the User is built, and
        // the field is set from a new User, so getUser never returns null.
        User sender = new User(JsonHelper.INSTANCE.optJsonObject(json, "user", new JSONObject()));
        this.user = sender;
    }
    
    @Override
    @NotNull
    public Date getCreatedAt() {
        return this.createdAt;
    }
    
    @Override
    @NotNull
    public String getId() {
        return this.id;
    }
    
    @Override
    @NotNull
    public String getText() {
        return this.text;
    }
    
    @Override
    @NotNull
    public User getUser() {
        return this.user;
    }
    
    @Override
    public int compareTo(ConnectMessage another) {
        // Equal times give 0; otherwise the earlier message compares as -1. Example: a message at
        // 10:00 compared with one at 10:05 returns -1, and the reverse call returns 1.
        if(Intrinsics.areEqual(createdAt, another.createdAt)) {
            return 0;
        }
        else {
            return createdAt.before(another.createdAt) ? -1: 1;
        }
    }

    
    /**
     * Companion carries no state; its single instance is created in the static initializer and
     * exposed through the Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
        
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
    
    static {
        TYPE = "ConnectMessage";
        Companion = new ConnectMessage.Companion((DefaultConstructorMarker)null);
        TYPE = "ConnectMessage";
    }
}
