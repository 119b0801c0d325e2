package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Upvote;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

// The user's upvotes of the questions of a session (feature_id holds the session id, as SessionVoteList stores them).
public final class QuestionUpvoteRepository extends UserFeatureRepository<Upvote> {

    public QuestionUpvoteRepository(Context context, OrganisationLevel level, String userId, String sessionId) {
        super(context, level, userId, sessionId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_post_upvotes");
    }

    @Override
    public Upvote fromJson(String json) {
        return new Upvote(JsonHelper.parseJsonObject(json));
    }
}
