/*
 * Loads one survey of the feature, shows its questions through SurveyQuestionAdapter and submits
 * the answers. initViews first looks the survey up in the feature's list and falls back to
 * fetching it by item id. showSurvey then binds it, directly for an anonymous survey or through
 * AccessGuard otherwise. bind resets the anonymous answers, which onEvent fills from
 * QuestionAnswer events received on the org.greenrobot bus while the view exists. confirmSubmit
 * checks mandatory questions and asks for confirmation, then submitSurvey sends or saves the
 * response and posts a PostEvent on the de.greenrobot bus.
 */
package io.aida.plato.activities.surveys.questions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.activities.surveys.QuestionAnswer;
import io.aida.plato.base.LoadingFragment;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.OrganisationSurveyRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.SurveyFeature;
import io.aida.plato.feature.SurveyRepository;
import io.aida.plato.models.PostList8;
import io.aida.plato.models.Survey2;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.models.SurveyResponse;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A survey with all its questions in one list and a submit button at the end.
 * Signed-in answers are kept as the user's survey response as they are given; answers to an anonymous
 * survey arrive as QuestionAnswer events and are sent when the survey is submitted.
 */
public final class SurveyFragment extends LoadingFragment {

    private SurveyFeature loader;
    private Survey2 survey;
    /**
     * Answers of an anonymous survey. bind rebuilds them empty, and so does a successful anonymous
     * submit. They are not used for signed-in surveys.
     */
    private SurveyResponse anonymousAnswers;
    private View contentContainer;
    private RecyclerView list;
    private View submitContainer;
    private TextView submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.survey_questions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new SurveyFeature(getActivity(), getFeatureId(), getLevel());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lasts from view creation to onDestroyView, so answer events only arrive
        // while the list and submit views exist.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void loadData() {
        contentContainer = getView().findViewById(R.id.content_container);
        list = (RecyclerView) getView().findViewById(R.id.list);
        submitContainer = getView().findViewById(R.id.next_container);
        submitButton = (TextView) getView().findViewById(R.id.finish);
    }

    @Override
    public void setupViews() {
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        submitContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSubmit();
            }
        });
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
        getThemer().applySecondaryStyle(submitContainer, Arrays.asList(submitButton), new ArrayList<TextView>());
        submitButton.setText(getLocaliser().getString("survey.labels.submit"));
    }

    @Override
    protected void initViews() {
        loader.load(new GuardedDispatcher<PostList8>(this) {
            @Override
            protected void onDispatch(boolean isOnline, PostList8 data) {
                // A survey missing from the loaded list is fetched by its own id with the loading
                // overlay shown. The progress wheel is hidden in both cases.
                Survey2 found = data.findItem(getItemId());
                if (found == null) {
                    loadData(true);
                } else {
                    showSurvey(found);
                }
                hideProgressWheel();
            }
        });
    }

    @Override
    protected void loadData(final boolean showLoading) {
        // Only a visible load swaps the content for the loading overlay. A silent load leaves the
        // screen as it is and, on error, shows just the toast.
        if (showLoading) {
            contentContainer.setVisibility(View.GONE);
            getRetryOverlay().setVisibility(View.GONE);
            getLoadingOverlay().setVisibility(View.VISIBLE);
            getProgressWheel().spin();
        }
        loader.load(getItemId(), new ResultCallback<String>() {
            @Override
            public void onError(List<String> errors) {
                // The callback can arrive after the fragment has left its activity, so views and
                // strings are touched only while it is attached.
                if (isAttached()) {
                    ToastUtil.showToast(getActivity(), getLocaliser().getString("survey.message.error"));
                    if (showLoading) {
                        getLoadingOverlay().setVisibility(View.GONE);
                        getRetryOverlay().setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onResult(String data) {
                if (isAttached()) {
                    showSurvey(new Survey2(JsonHelper.INSTANCE.parseJsonObject(data)));
                    if (showLoading) {
                        getLoadingOverlay().setVisibility(View.GONE);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void showSurvey(final Survey2 loaded) {
        // The same survey arriving again is ignored, since bind would reset the anonymous answers
        // and the adapter and so drop what was already given.
        if (loaded.equals(survey)) {
            return;
        }
        if (loaded.isAnonymousAllowed()) {
            bind(loaded);
        } else {
            // AccessGuard decides which callback runs. The first binds the survey, the second does
            // nothing and the third closes the screen.
            AccessGuard.runOrFallbackWithSettings(getActivity(), getLevel(), new Refreshable() {
                @Override
                public void refresh() {
                    bind(loaded);
                }
            }, new Refreshable() {
                @Override
                public void refresh() {
                }
            }, new Refreshable() {
                @Override
                public void refresh() {
                    getActivity().finish();
                }
            });
        }
    }

    private void bind(Survey2 loaded) {
        survey = loaded;
        anonymousAnswers = SurveyResponse.Companion.create(survey.getId());
        list.setAdapter(new SurveyQuestionAdapter(getActivity(), survey, getLevel(), getFeatureId()));
        // The submit area is drawn at half opacity exactly when canAnswer returns true for the
        // current answers, the same case in which confirmSubmit stops without submitting.
        submitContainer.setAlpha(survey.canAnswer(currentAnswers()) ? 0.5f : 1f);
    }

    private SurveyResponse currentAnswers() {
        if (survey.isAnonymousAllowed()) {
            return anonymousAnswers;
        }
        // Signed-in answers are read from SurveyRepository on each call, so the submit checks and
        // sends what is stored at that moment.
        return new SurveyRepository(getActivity(), getFeatureId(), getLevel()).getSurveyOrEmpty(survey.getId());
    }

    // Keeps an anonymous answer: typed text, the one chosen option, or a toggled option of a multi-select question
    @Subscribe
    public void onEvent(QuestionAnswer answer) {
        // Events that come before a survey is bound, or that come for a signed-in survey, are
        // ignored.
        if (survey == null || !survey.isAnonymousAllowed()) {
            return;
        }
        SurveyQuestion question = survey.getQuestions().findById(answer.getQuestionId());
        if (question == null) {
            return;
        }
        JSONObject answers = anonymousAnswers.getSurveyAnswers();
        // A copy of the stored options is edited and then written back whole. For a toggled
        // option, stored ["a"] with option "a" gives [] and text stays "", so the question's entry
        // is removed. Option "b" instead gives ["a","b"].
        List<String> options = new ArrayList<>(anonymousAnswers.getAnswer(question.getId()).getOptions());
        String text = "";
        if (question.isMultipleChoice()) {
            text = answer.getOption();
            options.clear();
        } else if (question.isType1()) {
            if (!options.remove(answer.getOption())) {
                options.add(answer.getOption());
            }
        } else {
            options = new ArrayList<>(Arrays.asList(answer.getOption()));
        }
        try {
            // An answer with neither text nor options is removed rather than stored, so no empty
            // entry is kept for the question.
            if (StringUtils.isEmpty(text) && options.isEmpty()) {
                answers.remove(question.getId());
            } else {
                JSONObject answerJson = new JSONObject();
                answerJson.put("answer_text", text);
                answerJson.put("options", new JSONArray(options));
                answers.put(question.getId(), answerJson);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void confirmSubmit() {
        if (survey == null) {
            return;
        }
        SurveyResponse answers = currentAnswers();
        // Nothing happens when canAnswer is true. Otherwise every mandatory question needs an
        // answer before the confirmation dialog is shown.
        if (survey.canAnswer(answers)) {
            return;
        }
        for (SurveyQuestion question : survey.getQuestions()) {
            // The first mandatory question without an answer stops the submit with a single toast,
            // and the remaining questions are not checked.
            if (question.isMandatory() && !answers.getAnswer(question.getId()).hasAnswer()) {
                ToastUtil.showToast(getActivity(), getLocaliser().getString("survey.message.mandatory"));
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getLocaliser().getString("survey.message.finish"));
        builder.setPositiveButton(getLocaliser().getString("survey.labels.submit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitSurvey();
            }
        });
        builder.setNegativeButton(getLocaliser().getString("survey.labels.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void submitSurvey() {
        // The response that is sent or saved carries the survey id, the current answers and
        // is_complete set to true.
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.putString("survey_id", survey.getId());
        builder.putObject("survey_answers", currentAnswers().getSurveyAnswers());
        builder.putBoolean("is_complete", true);
        SurveyResponse response = new SurveyResponse(builder.getJson());
        if (survey.isAnonymousAllowed()) {
            // An anonymous response goes to OrganisationSurveyRepository, and the screen stays
            // open until success is reported. On error only a toast is shown and the answers are
            // kept for another try.
            new OrganisationSurveyRepository(getActivity(), getFeatureId(), getLevel()).submit(response, new ResultCallback<String>() {
                @Override
                public void onError(List<String> errors) {
                    if (isAttached()) {
                        ToastUtil.showToast(getActivity(), getLocaliser().getString("survey.message.error"));
                    }
                }

                @Override
                public void onSuccess(String result) {
                    if (!isAttached()) {
                        return;
                    }
                    // After a successful anonymous submit the answers start empty again. With
                    // auto-rotate the same survey is shown anew through a fresh adapter; otherwise
                    // the screen closes as it does for a signed-in survey.
                    anonymousAnswers = SurveyResponse.Companion.create(survey.getId());
                    if (Boolean.TRUE.equals(survey.getAutoRotate())) {
                        list.setAdapter(new SurveyQuestionAdapter(getActivity(), survey, getLevel(), getFeatureId()));
                        return;
                    }
                    EventBus.getDefault().post(new PostEvent(survey.toString(), Survey2.Companion.getTypeName()));
                    getActivity().finish();
                }
            });
            // This return keeps the anonymous path away from the immediate finish below, which
            // belongs to the signed-in save.
            return;
        } else {
            // A signed-in response is saved through SurveyRepository, and the screen closes right
            // away without waiting for any result.
            new SurveyRepository(getActivity(), getFeatureId(), getLevel()).save(response);
        }
        // Listeners receive the survey as a PostEvent before the activity finishes.
        EventBus.getDefault().post(new PostEvent(survey.toString(), Survey2.Companion.getTypeName()));
        getActivity().finish();
    }
}
