/*
 * Models a chat conversation parsed from JSON: title, participants, group and mute flags, and a
 * required id. That id serves as both getId() and the flagged-item id. Display title and filtering
 * depend on the group flag: group chats are named and searched by title, and one-to-one chats fall
 * back to the participant list. unreadCount is not read from JSON and starts at 0. muted and
 * unreadCount are the only fields here with setters.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class Conversation extends FlaggedItem {

    private final String title;

    private final UserList users;

    private final boolean group;

    private boolean muted;
    private final String conversationId;

    private int unreadCount;

    public final int getUnreadCount() {
        return this.unreadCount;
    }

    public final UserList getUsers() {
        return this.users;
    }

    public final boolean isGroup() {
        return this.group;
    }

    public final boolean isMuted() {
        return this.muted;
    }

    public final void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
    }

    // Untitled conversations are shown under the other participant's name
    public final String getDisplayTitle(String userId) {
        // A title of only whitespace counts as blank. The fallback calls getOtherUser, so an
        // untitled conversation with no participant other than userId throws
        // IllegalStateException.
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        return !StringsKt.isBlank(this.title) ? this.title : getOtherUser(userId).getFullName();
    }

    /**
     * Case-insensitive substring test done by lower-casing both sides. For filter "Ann", a group
     * titled "Planning" matches. A one-to-one chat matches if any participant's full name contains
     * "ann".
     */
    public final boolean matchesFilter(String filter) {
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        boolean matches = false;
        // Group chats are matched on title only, never on member names.
        if (this.group) {
            String title = this.title.toLowerCase();
            String lowerCase = filter.toLowerCase();
            Intrinsics.checkExpressionValueIsNotNull(lowerCase, "(this as java.lang.String).toLowerCase()");
            return StringsKt.contains(title, lowerCase, false);
        }
        UserList userList = this.users;
        // An empty participant list leaves matches false.
        if (!(userList instanceof Collection) || !userList.isEmpty()) {
            Iterator<User> it = this.users.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                User user = it.next();
                String fullName = user.getFullName().toLowerCase();
                String lowerCase2 = filter.toLowerCase();
                Intrinsics.checkExpressionValueIsNotNull(lowerCase2, "(this as java.lang.String).toLowerCase()");
                if (StringsKt.contains(fullName, lowerCase2, false)) {
                    matches = true;
                    break;
                }
            }
        }
        return matches;
    }

    public final String getId() {
        return this.conversationId;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public String getItemId() {
        return this.conversationId;
    }

    /**
     * Returns the first participant whose id differs from userId: for users [u1, u2] and userId
     * "u1" the result is u2. If every participant has userId, or there are none, it throws instead
     * of returning null.
     */
    public final User getOtherUser(String userId) {
        User user;
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Iterator<User> it = this.users.iterator();
        while (true) {
            if (!it.hasNext()) {
                user = null;
                break;
            }
            user = it.next();
            if (!Intrinsics.areEqual((Object) user.getId(), (Object) userId)) {
                break;
            }
        }
        if (user != null) {
            return user;
        }
        throw new IllegalStateException("The other user must be present");
    }

    public Conversation(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.title = JsonHelper.INSTANCE.optString(jsonObject, "title", "");
        this.muted = JsonHelper.INSTANCE.optBoolean(jsonObject, "is_muted", false);
        this.group = JsonHelper.INSTANCE.optBoolean(jsonObject, "is_group", false);
        this.users = new UserList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "users"));
        // The id is required; a null value fails construction with a NullPointerException.
        String id = JsonHelper.INSTANCE.getString2(jsonObject, "id");
        if (id != null) {
            this.conversationId = id;
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
