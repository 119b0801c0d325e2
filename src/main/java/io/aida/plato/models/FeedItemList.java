/*
 * Keeps a list of Conversation objects parsed from JSON and adds lookups by conversation id or by
 * a partner's user id, a filtered copy and a plain copy. The Object-typed contains, indexOf,
 * lastIndexOf and remove overrides first check the argument's type and then call the typed
 * helpers, which go straight to ArrayList. Any other type, including null, gives false or -1.
 * Parsing drops every conversation that has one user or none.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedItemList extends ArrayList<Conversation> {

    public boolean containsItem(Conversation l) {
        return super.contains(l);
    }

    public int indexOfItem(Conversation l) {
        return super.indexOf(l);
    }

    public int lastIndexOfItem(Conversation l) {
        return super.lastIndexOf(l);
    }

    public final boolean contains(Object o) {
        // A null or non-Conversation argument returns false without reaching ArrayList.
        return o instanceof Conversation && containsItem((Conversation) o);
    }

    public boolean removeItem(Conversation l) {
        return super.remove(l);
    }

    public final int indexOf(Object o) {
        return o instanceof Conversation ? indexOfItem((Conversation) o) : -1;
    }

    public final int lastIndexOf(Object o) {
        return o instanceof Conversation ? lastIndexOfItem((Conversation) o) : -1;
    }

    /**
     * Only remove(Object) is overridden; remove(int) still removes by position.
     */
    public final boolean remove(Object o) {
        return o instanceof Conversation && removeItem((Conversation) o);
    }

    /**
     * size routes through count, and count calls ArrayList's size directly, so the two do not call
     * each other in a loop.
     */
    public final int size() {
        return count();
    }

    public FeedItemList() {
    }

    public FeedItemList(Collection<Conversation> collection) {
        super(collection);
    }

    public int count() {
        return super.size();
    }

    /**
     * Returns the first conversation whose id equals itemId, using null-safe equality, or null
     * when none matches.
     */
    public final Conversation findById(String itemId) {
        for (Conversation conversation : this) {
            if (Intrinsics.areEqual(conversation.getId(), itemId)) {
                return conversation;
            }
        }
        return null;
    }

    // Only one-to-one conversations are matched, group conversations are skipped
    public final Conversation findByUserId(String id) {
        // Returns the first matching conversation in list order.
        for (Conversation conversation : this) {
            for (User user : conversation.getUsers()) {
                if (!conversation.isGroup() && Intrinsics.areEqual(user.getId(), id)) {
                    return conversation;
                }
            }
        }
        return null;
    }

    public FeedItemList(JSONArray post) {
        super();
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw (RuntimeException) null;
            }

            Conversation conversation = new Conversation(object);
            // Only conversations with at least two users are kept; for example, an entry listing
            // just one user is parsed and then discarded.
            if (conversation.getUsers().size() > 1) {
                this.add(conversation);
            }
        }
    }

    /**
     * Builds a new list, so the receiver is left unchanged and the matches keep their original
     * order.
     */
    public final FeedItemList filterBy(String filter) {
        FeedItemList results = new FeedItemList();
        for (Conversation item : this) {
            if (item.matchesFilter(filter)) {
                results.add(item);
            }
        }

        return results;
    }

    /**
     * A shallow copy: both lists share the same Conversation objects.
     */
    public final FeedItemList copy() {
        return new FeedItemList(this);
    }
}
