/*
 * Holds the chat messages parsed from a JSON array in array order, and gives the time of the last
 * one as a paging cursor. The typed contains, indexOf, lastIndexOf and remove overloads forward to
 * ArrayList. The Object overrides send only ConnectMessage arguments to them and answer false or
 * -1 for anything else.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectMessageList extends ArrayList<ConnectMessage>  {

    public ConnectMessageList() {
    }

    public int count() {
        return super.size();
    }

    // Creation time of the last message in seconds, or empty when there are no messages.
    public final String getLastTimestamp() {
        // Converts the last message's creation time from milliseconds to whole seconds. For
        // example, 12345 ms gives "12". The empty string stands for an empty list, and this
        // assumes messages are stored oldest first.
        return this.size() > 0 ? String.valueOf(((ConnectMessage)this.get(this.size() - 1)).getCreatedAt().getTime() / (long)1000) : "";
    }

    // The paging cursor of the list: the time of its last message
    public final String getLastMessageId() {
        return getLastTimestamp();
    }

    public boolean contains(ConnectMessage element) {
        return super.contains(element); }

    public int indexOf(ConnectMessage id) {
        return super.indexOf(id); }

    public int lastIndexOf(ConnectMessage id) {
        return super.lastIndexOf(id); }

    public boolean remove(ConnectMessage id) {
        return super.remove(id); }

    public ConnectMessageList(JSONArray post) {
        super();
        // A null array throws here, before any element is read.
        Intrinsics.checkParameterIsNotNull(post, "post");
        int length = post.length();

        for (int i = 0; i < length; ++i) {
            JSONObject question = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // Any element that is not a JSON object makes getJsonObjectAt return null, and the
            // whole parse stops with NullPointerException.
            if (question == null) {
                Intrinsics.throwNpe();
                throw new NullPointerException();
            }

            this.add(new ConnectMessage(question));
        }
    }

    @Override
    public final boolean contains(Object element) {
        boolean contains;
        if (element instanceof ConnectMessage) {
            // The cast makes Java pick the typed overload, which calls super.contains; without it
            // this call would recurse into this method.
            contains = this.contains((ConnectMessage)element);
        } else {
            contains = false;
        }

        return contains;
    }

    @Override
    public final int indexOf(Object element) {
        int indexOf;
        if (element instanceof ConnectMessage) {
            indexOf = this.indexOf((ConnectMessage)element);
        } else {
            indexOf = -1;
        }

        return indexOf;
    }

    @Override
    public final int lastIndexOf(Object element) {
        int lastIndexOf;
        if (element instanceof ConnectMessage) {
            lastIndexOf = this.lastIndexOf((ConnectMessage)element);
        } else {
            lastIndexOf = -1;
        }

        return lastIndexOf;
    }

    @Override
    public final boolean remove(Object element) {
        boolean remove;
        if (element instanceof ConnectMessage) {
            remove = this.remove((ConnectMessage)element);
        } else {
            remove = false;
        }

        return remove;
    }

    @Override
    public final int size() {
        // count calls super.size, so this override does not loop back into itself.
        return count();
    }

}
