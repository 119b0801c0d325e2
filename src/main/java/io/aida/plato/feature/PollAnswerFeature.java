/*
 * Keeps a user's poll answers for one feature in UserPollAnswersRepository, scoped to the attendee
 * identity read at construction. It builds a per-poll answer URL from the poll id and can import
 * answers delivered as a JSON array, saving each through the inherited save.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.PollResponse;
import io.aida.plato.repository.UserPollAnswersRepository;

import io.aida.plato.util.json.JsonHelper;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PollAnswerFeature extends IdentifiedFeature<PollResponse> {

    @Override
    public String getUrl(String str) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        Object[] objArr = {str};
        // For example, poll id "7" gives "/polls/7/poll_answers", which buildJsonUrl joins with
        // the feature id.
        String format = String.format("/polls/%s/poll_answers", Arrays.copyOf(objArr, objArr.length));
        return level.buildJsonUrl(featureId, format);
    }

    public PollAnswerFeature(Context context, String str, OrganisationLevel organisationLevel) {
        super(context, str, organisationLevel, new UserPollAnswersRepository(context, organisationLevel, PreferenceStore.instance.getAttendeeIdentity(context, organisationLevel), str));
    }

    // Stores the poll answers that come with the user (login reply) as synced records.
    public final void sync(JSONArray pollAnswers) {
        // A null array is a no-op; any entry that getJsonObjectAt returns as null is skipped, and
        // every other entry is saved on its own, in array order.
        if (pollAnswers == null) {
            return;
        }
        for (int i = 0; i < pollAnswers.length(); i++) {
            JSONObject answer = JsonHelper.INSTANCE.getJsonObjectAt(pollAnswers, i);
            if (answer != null) {
                save(new PollResponse(answer), true);
            }
        }
    }
}
