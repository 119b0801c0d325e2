/*
 * Keeps a quiz question's choices in the challenge task's stored answer. Each read goes back to
 * the repository, and each choice rewrites this question's entry and saves the answer. Without
 * access no option shows as selected and nothing is locked. Once the stored answer is complete the
 * options are locked and further choices are ignored.
 */
package io.aida.plato.activities.challenges.quiz;

import androidx.fragment.app.FragmentActivity;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.surveys.QuestionOptionsAdapter;
import io.aida.plato.feature.ChallengeTaskRepository;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeAnswer;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Options of a quiz question of a challenge task; the choice is stored in the task's (not yet complete) answer.
 */
public final class OptionsAdapter extends QuestionOptionsAdapter {

    private final ChallengeTask challengeTask;
    private final ChallengeTaskRepository repository;

    public OptionsAdapter(FragmentActivity activity, OrganisationLevel level, String featureId, Challenge challenge,
                          ChallengeTask challengeTask, SurveyQuestion question) {
        super(activity, level, featureId, question);
        this.challengeTask = challengeTask;
        this.repository = new ChallengeTaskRepository(activity, featureId, challenge.getIdentity(), level);
    }

    /**
     * Read fresh on each call, so the adapter never holds a stale copy of the answer.
     */
    private ChallengeAnswer loadAnswer() {
        return repository.getChallengeTaskOrEmpty(challengeTask.getId());
    }

    @Override
    protected List<String> getSelectedOptions() {
        if (!AccessGuard.isAllowed(context, level)) {
            return new ArrayList<>();
        }
        return loadAnswer().getAnswer(question.getId()).getOptions();
    }

    @Override
    protected boolean isLocked() {
        return AccessGuard.isAllowed(context, level) && loadAnswer().isComplete();
    }

    @Override
    protected void onOptionChosen(final String optionId) {
        AccessGuard.runIfAllowed(context, level, new Refreshable() {
            @Override
            public void refresh() {
                ChallengeAnswer answer = loadAnswer();
                // Even if the options were not locked when shown, a complete answer is never
                // changed.
                if (answer.isComplete()) {
                    return;
                }
                JSONObject answers = answer.getAssessmentAnswers();
                List<String> options = toggle(answer.getAnswer(question.getId()).getOptions(), optionId);
                try {
                    // An empty list from toggle removes the question's entry rather than storing
                    // an answer with no options.
                    if (options.isEmpty()) {
                        answers.remove(question.getId());
                    } else {
                        answers.put(question.getId(), buildAnswer(options));
                    }
                } catch (JSONException e) {
                    // A JSONException is rethrown unchecked, so the answer is not saved.
                    throw new RuntimeException(e);
                }
                JsonObjectBuilder builder = new JsonObjectBuilder();
                // The saved answer holds only the task id and the question answers; other fields
                // of the stored answer are not copied.
                builder.put("challenge_task_id", challengeTask.getId());
                builder.put("assessment_answers", answers);
                repository.save(new ChallengeAnswer(builder.build()));
            }
        });
    }
}
