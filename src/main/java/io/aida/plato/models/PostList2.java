/*
 * Holds WorkflowTransition items, either empty or parsed in order from a JSON array. Overrides of
 * contains, indexOf, lastIndexOf and remove check the argument's type first. An argument that is
 * not a WorkflowTransition, null included, gets false or -1 without reaching ArrayList. The typed
 * helpers and count call the ArrayList versions directly, which keeps the overrides from calling
 * themselves.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class PostList2 extends ArrayList<WorkflowTransition> {
    /**
     * Creates an empty list, for callers that add transitions themselves.
     */
    public PostList2() {}

    public boolean containsPost(WorkflowTransition item) {
        return super.contains(item);
    }

    public int indexOfPost(WorkflowTransition item) {
        return super.indexOf(item);
    }

    public int lastIndexOfPost(WorkflowTransition item) {
        return super.lastIndexOf(item);
    }

    @Override
    public final boolean contains(Object obj) {
        // Null fails instanceof, so this returns false even for a stored null.
        if (obj instanceof WorkflowTransition) {
            return containsPost((WorkflowTransition) obj);
        }
        return false;
    }

    public boolean removePost(WorkflowTransition item) {
        return super.remove(item);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof WorkflowTransition) {
            return indexOfPost((WorkflowTransition) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof WorkflowTransition) {
            return lastIndexOfPost((WorkflowTransition) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        // Only remove(Object) is filtered; remove(int) by index is inherited unchanged.
        if (obj instanceof WorkflowTransition) {
            return removePost((WorkflowTransition) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        // Goes through count, which calls super.size, so size and count always agree.
        return count();
    }

    public int count() {
        return super.size();
    }

    public PostList2(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int n = post.length();
        for (int i = 0; i < n; i++) {
            // A null for any element throws a NullPointerException and stops construction.
            JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt((post), i);
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            WorkflowTransition item = new WorkflowTransition(jsonObjectAt);
            add(item);
        }
    }
}
