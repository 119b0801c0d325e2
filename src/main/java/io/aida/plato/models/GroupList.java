/*
 * Holds the Attendee entries parsed from a groups array and answers four visibility questions
 * across all of them. Each has* method returns true as soon as any one entry has its flag set, so
 * a single permissive entry decides for the whole list. The phoneVisible and show* methods only
 * pass the answer along. The constructor never leaves the list empty.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class GroupList extends ArrayList<Attendee> {
    /**
     * Reads isMeetingRequestVisible; requestMeetingVisible and allowMeetingRequests both end here.
     */
    public final boolean hasFullGroup() {
        Iterator<Attendee> iterator = iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isMeetingRequestVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads isAssistantPhoneVisible; assistantPhoneVisible and showAssistantPhone both end here.
     */
    public final boolean hasMemberGroup() {
        Iterator<Attendee> iterator = iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isAssistantPhoneVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads isEmailVisible; emailVisible and showEmail both end here.
     */
    public final boolean hasOpenGroup() {
        Iterator<Attendee> iterator = iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isEmailVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads isPhoneVisible. For example, entries with phone visibility false and true make
     * showPhone return true.
     */
    public final boolean hasSelectedGroup() {
        Iterator<Attendee> iterator = iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isPhoneVisible()) {
                return true;
            }
        }
        return false;
    }

    // What members of these groups show to others
    public final boolean phoneVisible() {
        return hasSelectedGroup();
    }

    public final boolean emailVisible() {
        return hasOpenGroup();
    }

    public final boolean assistantPhoneVisible() {
        return hasMemberGroup();
    }

    public final boolean requestMeetingVisible() {
        return hasFullGroup();
    }

    /**
     * The show* and allow* methods add no logic; each returns the same answer as its *Visible
     * counterpart.
     */
    public final boolean showPhone() {
        return phoneVisible();
    }

    public final boolean showEmail() {
        return emailVisible();
    }

    public final boolean showAssistantPhone() {
        return assistantPhoneVisible();
    }

    public final boolean allowMeetingRequests() {
        return requestMeetingVisible();
    }

    public boolean containsGroup(Attendee item) {
        return super.contains(item);
    }

    public int indexOfGroup(Attendee item) {
        return super.indexOf(item);
    }

    public int lastIndexOfGroup(Attendee item) {
        return super.lastIndexOf(item);
    }

    @Override
    public final boolean contains(Object obj) {
        // A null or non-Attendee argument returns false or -1 without reaching ArrayList, as in
        // the other overrides below.
        if (obj instanceof Attendee) {
            return containsGroup((Attendee) obj);
        }
        return false;
    }

    public boolean removeGroup(Attendee item) {
        return super.remove(item);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Attendee) {
            return indexOfGroup((Attendee) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Attendee) {
            return lastIndexOfGroup((Attendee) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Attendee) {
            return removeGroup((Attendee) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        // size goes through count, which calls super.size.
        return count();
    }

    public int count() {
        return super.size();
    }

    public GroupList(JSONArray groups) {
        Intrinsics.checkParameterIsNotNull(groups, "groups");
        int n = groups.length();
        // An empty array still yields one default group
        if (groups.length() == 0) {
            // The default entry is built from an empty JSON object, so the four answers then
            // follow whatever defaults Attendee gives that object.
            JSONObject jsonObject = new JSONObject();
            Attendee item = new Attendee(jsonObject);
            add(item);
        } else {
            for (int i = 0; i < n; i++) {
                // A null element throws a NullPointerException and ends the parse.
                JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt((groups), i);
                if (jsonObjectAt == null) {
                    Intrinsics.throwNpe();
                }
                Attendee attendee = new Attendee(jsonObjectAt);
                add(attendee);
            }
        }
    }
}
