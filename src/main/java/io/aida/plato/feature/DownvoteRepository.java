/*
 * Stores the user's downvotes of one session's questions in a QuestionDownvoteRepository, keyed by
 * attendee identity and session id. downvote and removeDownvote post straight to a question's
 * action URL and pass the raw response to the callback. save only records a downvote locally,
 * marked as synced. getUrl sends any dirty row through the inherited upload to the question's
 * down_vote action.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.RecordStore;
import io.aida.plato.models.Labeled;
import io.aida.plato.models.Downvote;
import io.aida.plato.models.User;
import io.aida.plato.repository.QuestionDownvoteRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

import java.util.Collections;

// The user's downvotes of the questions of a session: sent to the server, then remembered locally.
public final class DownvoteRepository extends RecordStore<Downvote> {
    private final String featureId;
    private final String sessionId;

    public DownvoteRepository(Context context, OrganisationLevel level, String featureId, String sessionId) {
        super(context, level, new QuestionDownvoteRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), sessionId));
        this.featureId = featureId;
        this.sessionId = sessionId;
    }

    private String questionUrl(String questionId, String action) {
        // With sessionId "s1", questionId "q9" and action "down_vote", the path is
        // "sessions/s1/questions/q9/down_vote", which buildJsonUrl combines with the feature id.
        return getLevel().buildJsonUrl(featureId, String.format("sessions/%s/questions/%s/%s", sessionId, questionId, action));
    }

    // A pending downvote is uploaded as a downvote of its question.
    @Override
    public String getUrl(String itemId) {
        return questionUrl(itemId, "down_vote");
    }

    public final void downvote(Labeled question, ResultCallback<String> callback) {
        // The question's label is used as its id in the URL.
        post(questionUrl(question.getLabel(), "down_vote"), callback);
    }

    public final void removeDownvote(Labeled question, ResultCallback<String> callback) {
        // Same path as downvote, with the un_down_vote action.
        post(questionUrl(question.getLabel(), "un_down_vote"), callback);
    }

    // Remembers a downvote the server has accepted.
    public final void save(Downvote downvote, ResultCallback2<String> callback) {
        // Stored with synced true, so sync never uploads it again. The callback gets status 200
        // and the downvote's text at once, without any network call.
        save(downvote, true);
        callback.onResult(200, downvote.toString());
    }

    // Posts the user's vote; hands on the question as the server returns it.
    private void post(String url, final ResultCallback<String> callback) {
        User user = getAuthService().getCurrentUser();
        // Voting always needs a logged-in user; there is no anonymous case here.
        if (user == null) {
            callback.onFailure(Collections.singletonList("not logged in"));
            return;
        }
        RequestFactory.create(getContext().getApplicationContext(), getLevel(), user)
                .fetch(url)
                .setBodyParameter("user", user.getId())
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(getLevel()) {
                    @Override
                    protected void onSuccess(String result) {
                        callback.onResult(result);
                    }

                    @Override
                    protected void onError(int statusCode, String message) {
                        // The failure list always holds exactly one message, the one the handler
                        // reports.
                        callback.onFailure(Collections.singletonList(message));
                    }
                });
    }
}
