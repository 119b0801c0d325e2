/*
 * Fills the three hooks of QuestionOptionsAdapter for one survey. An anonymous survey keeps its
 * picks in memory and is locked only when closed. For other surveys, AccessGuard decides first.
 * With access, the picks come from the stored SurveyResponse. A choice rewrites that response with
 * the toggled options, saves it as not complete and posts a PostEvent carrying the survey.
 */
package io.aida.plato.activities.surveys;

import android.content.Context;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.feature.SurveyRepository;
import io.aida.plato.models.Survey2;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.models.SurveyResponse;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Options of a survey question. Answers are stored as the user's (incomplete) survey response;
 * answers to an anonymous survey are only sent as QuestionAnswer events to the survey screen.
 */
public final class OptionsAdapter extends QuestionOptionsAdapter {

    private final Survey2 survey;
    private final SurveyRepository repository;
    /**
     * Picks on an anonymous survey are kept only in this adapter, so they start empty whenever the
     * adapter is built again.
     */
    private List<String> anonymousSelection = new ArrayList<>();

    public OptionsAdapter(Context context, OrganisationLevel level, String featureId, Survey2 survey, SurveyQuestion question) {
        super(context, level, featureId, question);
        this.survey = survey;
        this.repository = new SurveyRepository(context, featureId, level);
    }

    private SurveyResponse loadResponse() {
        // The response is read from the repository on every call, so each bind and click sees the
        // latest saved answers.
        return repository.getSurveyOrEmpty(survey.getId());
    }

    @Override
    protected List<String> getSelectedOptions() {
        if (survey.isAnonymousAllowed()) {
            return anonymousSelection;
        }
        // Without access, no option shows as chosen.
        if (!AccessGuard.isAllowed(context, level)) {
            return new ArrayList<>();
        }
        return loadResponse().getAnswer(question.getId()).getOptions();
    }

    @Override
    protected boolean isLocked() {
        if (survey.isAnonymousAllowed()) {
            return survey.isClosed();
        }
        return AccessGuard.isAllowed(context, level) && survey.canAnswer(loadResponse());
    }

    @Override
    protected void onOptionChosen(final String optionId) {
        if (survey.isAnonymousAllowed()) {
            // The field is replaced rather than changed in place, because toggle always returns a
            // new list.
            anonymousSelection = toggle(anonymousSelection, optionId);
            // The anonymous answer is only posted as a QuestionAnswer event with the question and
            // option ids; nothing is saved.
            org.greenrobot.eventbus.EventBus.getDefault().post(new QuestionAnswer(question.getId(), optionId));
            return;
        }
        AccessGuard.runIfAllowed(context, level, new Refreshable() {
            @Override
            public void refresh() {
                SurveyResponse response = loadResponse();
                if (!survey.isBlocked(response)) {
                    return;
                }
                JSONObject answers = response.getSurveyAnswers();
                // Toggles against the stored options, so on multi select a second tap on a chosen
                // option drops it.
                List<String> options = toggle(response.getAnswer(question.getId()).getOptions(), optionId);
                try {
                    // An empty pick list removes the question's key, so no answer with an empty
                    // option list is stored.
                    if (options.isEmpty()) {
                        answers.remove(question.getId());
                    } else {
                        answers.put(question.getId(), buildAnswer(options));
                    }
                } catch (JSONException e) {
                    // A JSONException is rethrown unchecked, so a failed write stops before
                    // anything is saved.
                    throw new RuntimeException(e);
                }
                // The response is rebuilt from survey_id and the updated answers and saved with
                // is_complete set to false.
                JsonObjectBuilder builder = new JsonObjectBuilder();
                builder.put("survey_id", survey.getId());
                builder.put("survey_answers", answers);
                builder.put("is_complete", Boolean.valueOf(false));
                repository.saveResponse(new SurveyResponse(builder.build()));
                // The PostEvent carries the survey's string form and the survey type name.
                EventBus.getDefault().post(new PostEvent(survey.toString(), Survey2.Companion.getTypeName()));
            }
        });
    }
}
