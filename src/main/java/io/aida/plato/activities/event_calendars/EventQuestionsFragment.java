/*
 * Lists an event's questions and lets the user post one, through an EventQuestions service keyed
 * by the feature id and the event's identity. initViews loads the list once. onProgressHidden
 * loads it again and redraws only when the result differs from the questions field, which
 * showQuestions keeps as the last list shown. setupViews asks AccessGuard to run either the
 * posting setup or a fallback that disables the box. The questionInputVisible flag is shared by
 * the click handler, postQuestion and refresh: the first tap reveals the box and the second sends
 * its text.
 */
package io.aida.plato.activities.event_calendars;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.EventQuestions;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.Event2;
import io.aida.plato.models.QuestionList2;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

// The Q&A of an event: the questions asked so far and a box to ask one.
public final class EventQuestionsFragment extends BaseFragment {
    private EventQuestions questionsService;
    /**
     * Holds the last list put on screen. It starts empty, so the comparison in onProgressHidden
     * works even before the first load finishes.
     */
    private QuestionList2 questions = new QuestionList2();
    /**
     * Stays false until the ask button is tapped once. refresh reads it so that restyling keeps an
     * open box open, and a successful post sets it back to false.
     */
    private boolean questionInputVisible;

    @Override
    protected int getLayoutId() {
        return R.layout.session_questions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = Objects.requireNonNull(getArguments());
        String featureId = Objects.requireNonNull(arguments.getString("feature_id"));
        // The event argument is required JSON. Only its identity is used, to scope the questions
        // service to this event.
        Event2 event = new Event2(JsonHelper.INSTANCE.parseJsonObject(Objects.requireNonNull(arguments.getString("event"))));
        this.questionsService = new EventQuestions(Objects.requireNonNull(getActivity()), featureId, event.getIdentity(), getLevel());
    }

    @Override
    public void loadData() {
    }

    @Override
    protected void initViews() {
        loadQuestions();
    }

    private void loadQuestions() {
        questionsService.load(new GuardedDispatcher<QuestionList2>(this) {
            @Override
            protected void onDispatch(boolean isOnline, QuestionList2 data) {
                showQuestions(data);
                hideProgressWheel();
            }
        });
    }

    /**
     * Each call records data and then builds a fresh adapter on the list, so later reloads compare
     * against what is actually shown.
     */
    private void showQuestions(QuestionList2 data) {
        questions = data;
        RecyclerView list = getView().findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(true);
        list.setAdapter(wrapAdapter(new EventQuestionsAdapter(Objects.requireNonNull(getActivity()), getLevel(), data)));
    }

    private void setQuestionInputEnabled(boolean enabled) {
        EditText questionEdit = getView().findViewById(R.id.question_edit);
        Button questionButton = getView().findViewById(R.id.post_question);
        questionEdit.setEnabled(enabled);
        questionButton.setEnabled(enabled);
        // Half opacity marks the button as disabled while a post is pending.
        questionButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void postQuestion(String text) {
        // Input stays disabled while the request is in flight, so a second tap cannot send the
        // same text twice. Both callbacks re-enable it.
        setQuestionInputEnabled(false);
        questionsService.postQuestion(text, new ResultCallback<QuestionList2>() {
            @Override
            public void onSuccess(QuestionList2 updated) {
                // The callback can arrive after the fragment has left its activity, when getView
                // and getActivity are no longer usable, so all the work is skipped in that case.
                if (isAttached()) {
                    setQuestionInputEnabled(true);
                    EditText questionEdit = getView().findViewById(R.id.question_edit);
                    questionEdit.setText("");
                    questionEdit.setVisibility(View.GONE);
                    questionInputVisible = false;
                    // The response is shown directly as the new list, so no extra load is needed
                    // after posting.
                    showQuestions(updated);
                    ToastUtil.showLongToast(getActivity(), getLocaliser().getString("session.message.question_posted"));
                    ImageUtils.hideKeyboard(getActivity());
                }
            }

            @Override
            public void onFailure(List<String> errors) {
                if (isAttached()) {
                    // The typed text is left in the box so the user can try again.
                    setQuestionInputEnabled(true);
                    ToastUtil.showToast(getActivity(), getLocaliser().getString("session.message.question_error"));
                }
            }
        });
    }

    @Override
    public void setupViews() {
        AccessGuard.runOrFallback(getActivity(), getLevel(), new Refreshable() {
            @Override
            public void refresh() {
                Button questionButton = getView().findViewById(R.id.post_question);
                questionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText questionEdit = getView().findViewById(R.id.question_edit);
                        // The first tap only reveals the box and returns; the text is read on the
                        // next tap.
                        if (!questionInputVisible) {
                            questionInputVisible = true;
                            questionEdit.setVisibility(View.VISIBLE);
                            return;
                        }
                        String text = questionEdit.getText().toString();
                        // Blank text gives an alert toast and sends nothing, and the box stays
                        // open.
                        if (StringUtils.isBlank(text)) {
                            ToastUtil.showAlertToast(getActivity(), getLocaliser().getString("session.message.question_validation"));
                        } else {
                            postQuestion(text);
                        }
                    }
                });
            }
        }, new Refreshable() {
            @Override
            public void refresh() {
                // On the fallback path the box is disabled and its hint is replaced by the login
                // message. The ask button is removed, so there is nothing to tap.
                EditText questionEdit = getView().findViewById(R.id.question_edit);
                questionEdit.setEnabled(false);
                questionEdit.setHint(getLocaliser().getString("session.message.login_to_post_question"));
                getView().findViewById(R.id.post_question).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void refresh() {
        ThemeStyler themer = getThemer();
        RelativeLayout postFrame = getView().findViewById(R.id.question_edit_container);
        themer.applyCardBackground(postFrame);
        EditText questionEdit = getView().findViewById(R.id.question_edit);
        Button questionButton = getView().findViewById(R.id.post_question);
        themer.applyTextStyle(Arrays.asList(questionEdit));
        themer.applyAccentButtonStyle(Arrays.asList(questionButton));
        questionEdit.setHint(getLocaliser().getString("session.labels.q_and_a_hint"));
        questionButton.setText(getLocaliser().getString("event_calendar.labels.ask_question"));
        // Only a closed box is hidden; an open one, as after the first tap, is left showing.
        if (!questionInputVisible) {
            questionEdit.setVisibility(View.GONE);
        }
    }

    // reloads from the server and shows the questions again when they changed
    @Override
    protected void onProgressHidden() {
        questionsService.load(new ResultCallback<QuestionList2>() {
            @Override
            public void onSuccess(QuestionList2 data) {
                // An identical list keeps the current adapter, so the list is not rebuilt when
                // nothing changed.
                if (isAttached() && !questions.equals(data)) {
                    showQuestions(data);
                }
            }

            @Override
            public void onError(List<String> errors) {
            }
        });
    }
}
