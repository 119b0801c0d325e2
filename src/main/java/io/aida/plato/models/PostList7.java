/*
 * Holds SurveyResponse objects parsed in array order from a JSON array, or starts empty, and
 * counts how many are complete. Lookups and removals taking Object accept only SurveyResponse
 * arguments and forward them to typed methods that reach ArrayList through super; any other
 * argument yields false or -1.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class PostList7 extends ArrayList<SurveyResponse> {

    /**
     * Starts an empty list, to be filled with add.
     */
    public PostList7() {
    }

    public PostList7(JSONArray post) {
        super();

        Intrinsics.checkParameterIsNotNull(post, "post");

        // Order follows the JSON array and is not sorted; a position that yields no object throws
        // NullPointerException.
        for (int i = 0, size = post.length(); i < size; i++) {
            JSONObject jsonObj = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (jsonObj == null) {
                throw new NullPointerException();
            }
            SurveyResponse item = new SurveyResponse(jsonObj);
            add(item);
        }
    }

    public int getSize() {
        return super.size();
    }

    public boolean containsPost(SurveyResponse item) {
        return super.contains(item);
    }

    public int indexOfPost(SurveyResponse item) {
        return super.indexOf(item);
    }

    public int lastIndexOfPost(SurveyResponse item) {
        return super.lastIndexOf(item);
    }

    /**
     * A non-SurveyResponse argument returns false here, and -1 from indexOf and lastIndexOf,
     * without touching the list.
     */
    @Override
    public final boolean contains(Object item) {
        if (item instanceof SurveyResponse) {
            return containsPost((SurveyResponse) item);
        }
        return false;
    }

    public boolean removePost(SurveyResponse gallery) {
        return super.remove(gallery);
    }

    @Override
    public final int indexOf(Object item) {
        if (item instanceof SurveyResponse) {
            return indexOfPost((SurveyResponse) item);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object item) {
        if (item instanceof SurveyResponse) {
            return lastIndexOfPost((SurveyResponse) item);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object gallery) {
        if (gallery instanceof SurveyResponse) {
            return removePost((SurveyResponse) gallery);
        }
        return false;
    }

    @Override
    public final int size() {
        return getSize();
    }

    /**
     * Counts by a full pass over the list. With three responses, two of which report isComplete,
     * the result is 2; an empty list gives 0.
     */
    public final int countCompletedPosts() {
        int count = 0;
        for (SurveyResponse reponse: this) {
            if (reponse.isComplete()) {
                count++;
            }
        }
        return count;
    }
}
