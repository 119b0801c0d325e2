package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Downvote;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

// The user's downvotes of the questions of a session (feature_id holds the session id, as QuestionVoteRepository stores them).
public final class QuestionDownvoteRepository extends UserFeatureRepository<Downvote> {

    public QuestionDownvoteRepository(Context context, OrganisationLevel level, String userId, String sessionId) {
        super(context, level, userId, sessionId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_session_question_downvotes");
    }

    @Override
    public Downvote fromJson(String json) {
        return new Downvote(JsonHelper.parseJsonObject(json));
    }
}
