/*
 * Holds Challenge models parsed from a JSON array, one per element and in array order. copy()
 * returns a new ChallengeList that holds the same elements.
 */
package io.aida.plato.models;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

// A list of challenges
public final class ChallengeList extends BaseList<Challenge> {

    public ChallengeList() {
    }

    @Override
    public BaseList<Challenge> copy() {
        // copy() builds a new list of the same concrete type and adds this list's elements to it,
        // so adding to or removing from the copy leaves this list alone.
        ChallengeList result = new ChallengeList();
        result.addAll(this);
        return result;
    }

    public ChallengeList(JSONArray challenges) {
        Intrinsics.checkParameterIsNotNull(challenges, "challenges");
        int i = 0;

        for (int length = challenges.length(); i < length; ++i) {
            JSONObject challengeJson = JsonHelper.INSTANCE.getJsonObjectAt(challenges, i);
            // A null element stops the whole parse with a NullPointerException, and the caller
            // gets no partly filled list.
            if (challengeJson == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new Challenge(challengeJson));
        }

    }

}
