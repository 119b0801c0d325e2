package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.Assessment2;
import io.aida.plato.repository.UserAssessmentAnswersRepository;
import io.aida.plato.util.json.JsonObjectBuilder;

import org.json.JSONObject;

// The user's answers of the assessments of a feature; a finished assessment is uploaded.
public final class AssessmentAnswersService extends IdentifiedFeature<Assessment2> {

    public AssessmentAnswersService(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new UserAssessmentAnswersRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    public String getUrl(String itemId) {
        return getLevel().buildJsonUrl(getFeatureId(), String.format("/assessments/%s/assessment_answers", itemId));
    }

    // Answers of an assessment in progress stay local until it is complete.
    @Override
    public void submit(Assessment2 answers, ResultCallback2<String> callback) {
        if (answers.isComplete()) {
            super.submit(answers, callback);
        }
    }

    public final Assessment2 findAnswers(String assessmentId) {
        return getItem(assessmentId);
    }

    // The stored answers, or an empty answer set of an assessment not started yet.
    public final Assessment2 getAssessmentAnswers(String assessmentId) {
        Assessment2 answers = getItem(assessmentId);
        return answers != null ? answers : new Assessment2(new JsonObjectBuilder().put("assessment_id", assessmentId).put("assessment_answers", new JSONObject()).build());
    }

    public final Assessment2 fetchAnswers(String assessmentId) {
        return getAssessmentAnswers(assessmentId);
    }

    public final Assessment2 saveAnswers(Assessment2 answers) {
        return save(answers);
    }
}
