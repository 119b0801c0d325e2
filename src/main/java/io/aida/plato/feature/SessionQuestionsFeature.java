/*
 * Loads and posts questions for one session within a feature, backed by a repository keyed by
 * feature, session and level. Reads and posts both go to the level's feature URL for the path
 * sessions/<sessionId>/questions. A successful post returns the parsed question list to the
 * callback.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.QuestionList2;
import io.aida.plato.models.User;
import io.aida.plato.repository.SessionQuestionRepository2;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

public final class SessionQuestionsFeature extends DataLoader<QuestionList2> {
    private final String sessionId;

    public SessionQuestionsFeature(final Context context, String featureId, String sessionId, OrganisationLevel level) {
        super(context, featureId, level, new SessionQuestionRepository2(context, featureId, sessionId, level));
        this.sessionId = sessionId;
    }

    @Override
    protected String buildQuery(String before, String after) {
        // Ignores before and after and uses getFeatureUrl rather than a published URL, so every
        // query for this session targets one fixed URL.
        return getLevel().getFeatureUrl(getFeatureId(), getPath());
    }

    @Override
    protected String getPath() {
        // With sessionId 42 the path is sessions/42/questions.
        return "sessions/" + sessionId + "/questions";
    }

    public final void postQuestion(String title, final ResultCallback<QuestionList2> callback) {
        User currentUser = getUserStore().getCurrentUser();
        // A null or blank title, or no signed-in user, answers null at once without sending any
        // request.
        if (title == null || title.trim().isEmpty() || currentUser == null) {
            callback.onResult(null);
            return;
        }
        currentUser.getAuthHeader();

        MultipartBodyBuilder requestBuilder = RequestFactory.create(getContext().getApplicationContext(), getLevel(), currentUser).fetch(buildQuery("", ""));
        // The title is sent trimmed, so "  Hi " is posted as "Hi".
        requestBuilder.setMultipartParameter("title", title.trim());
        requestBuilder.setMultipartParameter("device_id", PreferenceStore.instance.getDeviceId(getContext()));

        ((Builders.Any.M) requestBuilder).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {

            @Override
            protected void onSuccess(String result) {
                // parse comes from DataLoader. Its result, or null on an error response, goes to
                // the callback.
                QuestionList2 response = SessionQuestionsFeature.this.parse(result);
                callback.onResult(response);
            }

            @Override
            protected void onError(int statusCode, String message) {
                callback.onResult(null);
            }
        });
    }

}
