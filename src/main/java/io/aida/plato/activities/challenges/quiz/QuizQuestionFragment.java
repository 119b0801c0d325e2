/*
 * Shows one quiz question of a challenge task and saves the user's free-text answer back through a
 * repository. onCreate rebuilds the task, challenge and question from JSON strings in the fragment
 * arguments and then builds the repository. loadData looks up the view fields, initViews fills
 * them through bindQuestion, and refresh applies theme colors and backgrounds. bindQuestion and
 * refresh dereference those view fields, so loadData has to run first, and each null they meet
 * ends in a NullPointerException. saveAnswer reads the stored answer for the task, merges in the
 * typed text for free-text questions, and writes the whole answer set back unless it has been
 * submitted.
 */
package io.aida.plato.activities.challenges.quiz;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.thoughtworks.live2018.R;

import androidx.fragment.app.FragmentActivity;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.feature.ChallengeTaskRepository;
import io.aida.plato.feature.BaseFeatureRepository;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeAnswer;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.AccessCallback;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single question of a task; the answer state lives in the repository, not in the
 * fragment, so saveAnswer re-reads it before each write.
 */
public final class QuizQuestionFragment extends BaseFragment {
    /**
     * Emptied by clearCache when the view is destroyed.
     */
    private HashMap _$_findViewCache;
    /**
     * Parsed from the "challenge" argument; its identity scopes the repository and its cover
     * decides the background in refresh.
     */
    private Challenge challenge;
    /**
     * Built at the end of onCreate for the feature id, challenge identity and organisation level;
     * used both to read the current answer and to save the updated one.
     */
    private ChallengeTaskRepository answerService;
    /**
     * Parsed from the "challenge_task" argument; its id keys the stored answer, and its question
     * list supplies the question.
     */
    private ChallengeTask challengeTask;
    /**
     * Looked up by "question_id" among the task's questions; its id is the key under which this
     * question's answer sits in the answers JSON.
     */
    private SurveyQuestion question;

    /**
     * Replaced with a new adapter on every bindQuestion call for option questions; never set for
     * free-text questions.
     */
    private OptionsAdapter optionsAdapter;
    /**
     * From the "feature_id" argument; passed both to the repository and to the options adapter.
     */
    private String featureId;
    private TextView questionType;
    private TextView questionText;
    private AspectImageView contentImage;
    private RecyclerView optionsList;
    /**
     * Visible only for free-text questions, yet bindQuestion prefills it with stored answer text
     * whatever the question kind.
     */
    private EditText answerEdit;
    private RelativeLayout questionTypeContainer;
    private RelativeLayout correctAnswerBadge;
    private RelativeLayout correctAnswerContainer;
    private TextView correctAnswerLabel;


    /**
     * Resets the correct-answer area, shows or hides the image, sets the question text and type
     * label, then picks either the text box or the option list. Free-text questions show
     * answerEdit and hide optionsList. Other questions hide answerEdit and get a new
     * OptionsAdapter in a list or grid layout manager. Last, when access is allowed, any stored
     * answer text for this question is put back into answerEdit.
     */
    private void bindQuestion() {

        // The correct-answer container starts hidden on every bind, and nothing in this method
        // shows it again.
        RelativeLayout relativeLayout = this.correctAnswerContainer;
        if (relativeLayout == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        relativeLayout.setVisibility(View.GONE);
        TextView textView = this.correctAnswerLabel;
        if (textView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        textView.setText(getLocaliser().translate("assessment.labels.correct_answer"));
        SurveyQuestion surveyQuestion = this.question;
        if (surveyQuestion == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // With no image URL the image view is hidden, so the layout keeps no space for it; with a
        // URL, Picasso shows the placeholder until the image loads.
        if (StringUtils.isPresent(surveyQuestion.getImageUrl())) {
            AspectImageView aspectImageView = this.contentImage;
            if (aspectImageView == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            aspectImageView.setVisibility(View.VISIBLE);

            // The image is loaded from the question's own URL each time the question is bound.
            RequestCreator request = Picasso.get().load(surveyQuestion.getImageUrl());
            request.placeholder(R.drawable.image_loading_placeholder);
            request.into(this.contentImage);
        } else {
            AspectImageView aspectImageView = this.contentImage;
            if (aspectImageView == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            aspectImageView.setVisibility(View.GONE);
        }

        TextView questionTextView = questionText;
        if (questionTextView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        questionTextView.setText(surveyQuestion.getText());
        // Free text takes precedence over the grid and select flags, which are only checked in the
        // else branch.
        if (surveyQuestion.isFreeText()) {
            EditText editText = this.answerEdit;
            if (editText == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            editText.setVisibility(View.VISIBLE);
            RecyclerView recyclerView = this.optionsList;
            if (recyclerView == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            recyclerView.setVisibility(View.GONE);
            TextView textView2 = questionType;
            if (textView2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            textView2.setText(getLocaliser().translate("assessment.labels.text"));
        } else {
            FragmentActivity activity = getActivity();
            // Without the grid flag the options stay in this vertical list, LinearLayoutManager's
            // default orientation.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            // Grid options use three columns for up to three options, two otherwise
            if (surveyQuestion.isGridLayout()) {
                // Example: 3 options fit in one row of 3 columns, while 5 options use 2 columns
                // and fill three rows.
                if (surveyQuestion.getOptions().size() <= 3) {
                    layoutManager = new GridLayoutManager(activity, 3);
                } else {
                    layoutManager = new GridLayoutManager(activity, 2);
                }
            }
            // A question that is neither single nor multi select keeps whatever label questionType
            // already had.
            if (surveyQuestion.isSingleSelect()) {
                TextView textView3 = questionType;
                if (textView3 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                textView3.setText(getLocaliser().translate("assessment.labels.single_select"));
            } else if (surveyQuestion.isMultiSelect()) {
                TextView textView4 = questionType;
                if (textView4 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                textView4.setText(getLocaliser().translate("assessment.labels.multi_select"));
            }

            EditText editText2 = this.answerEdit;
            if (editText2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            editText2.setVisibility(View.GONE);
            // The adapter needs a non-null activity, feature id, challenge and task; any missing
            // one throws NullPointerException before the list is touched.
            if (activity == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull((Object) activity, "activity!!");
            OrganisationLevel level = getLevel();
            String str = this.featureId;
            if (str == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (this.challenge == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (this.challengeTask != null) {
                // The adapter receives the challenge, task and question, so it is rebuilt whenever
                // the question is bound.
                this.optionsAdapter = new OptionsAdapter(activity, level, str, this.challenge, this.challengeTask, surveyQuestion);
                RecyclerView recyclerView2 = this.optionsList;
                if (recyclerView2 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                recyclerView2.setVisibility(View.VISIBLE);
                recyclerView2.setLayoutManager(layoutManager);
                recyclerView2.setHasFixedSize(true);
                // The adapter is wrapped in an alpha fade-in animation and then passed through the
                // base class's wrapAdapter before being attached.
                recyclerView2.setAdapter(wrapAdapter(new AlphaInAnimationAdapter(this.optionsAdapter)));
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }

        // Prefilling needs access at this level; without it the text box stays empty even when an
        // answer is stored.
        if (AccessGuard.isAllowed(getActivity(), getLevel())) {
            ChallengeAnswer findCurrentAnswer = findCurrentAnswer();
            if (findCurrentAnswer != null) {
                // Only non-empty text is copied, so an answer without text never overwrites the
                // box with an empty string.
                String answerText = findCurrentAnswer.getAnswer(surveyQuestion.getId()).getAnswerText();
                if (StringUtils.isPresent(answerText)) {
                    EditText editText3 = this.answerEdit;
                    if (editText3 != null) {
                        editText3.setText(answerText);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            }
        }
    }

    /**
     * Asks the repository for the stored answer of the current task by its id. Both the repository
     * and the task must be set, which holds once onCreate has returned normally.
     */
    private final ChallengeAnswer findCurrentAnswer() {
        ChallengeTaskRepository repository = this.answerService;
        if (repository != null) {
            ChallengeTask challengeTask = this.challengeTask;
            if (challengeTask != null) {
                return repository.getChallengeTaskOrEmpty(challengeTask.getId());
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Returns false at once when the fragment is not attached. Otherwise it hands the work to
     * AccessGuard and still returns false, so the result does not show whether a save ran.
     */
    public final boolean saveAnswer() {
        if (!isAttached()) {
            return false;
        }
        AccessGuard.runIfAllowed(getActivity(), getLevel(), new AccessCallback() {
            @Override
            public final void onAllowed() {
                // The answer is read again on each save, so the write starts from what the
                // repository holds now; a null result throws NullPointerException.
                ChallengeAnswer currentAnswer = findCurrentAnswer();
                if (currentAnswer == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // A submitted answer is never changed; for one, the callback does nothing.
                if (!currentAnswer.isSubmitted()) {
                    JSONObject answers = currentAnswer.getAnswers();
                    SurveyQuestion surveyQuestion = question;
                    if (surveyQuestion == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // A free-text answer is stored when typed and dropped when cleared
                    if (surveyQuestion.isFreeText()) {
                        // JSONObject.put can throw JSONException; it is rethrown unchecked, which
                        // stops the save before anything is written.
                        try {
                            EditText editText = answerEdit;
                            if (editText == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            if (StringUtils.isPresent(editText.getText().toString())) {
                                JsonObjectBuilder builder = new JsonObjectBuilder();
                                EditText editText1 = answerEdit;
                                if (editText1 == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                                // Example: typing "Paris" for question id q1 stores "q1":
                                // {"answer_text": "Paris", "options": []} in answers, with options
                                // empty because free text has none.
                                builder.put("answer_text", editText1.getText().toString());
                                builder.put("options", new JSONArray());
                                JSONObject answerJson = builder.build();
                                SurveyQuestion surveyQuestion1 = question;
                                if (surveyQuestion1 == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                                answers.put(surveyQuestion1.getId(), answerJson);
                            } else {
                                SurveyQuestion surveyQuestion1 = question;
                                if (surveyQuestion1 == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                                // The key is removed only when present, so clearing the box for an
                                // unanswered question leaves answers as it was.
                                if (answers.has(surveyQuestion1.getId())) {
                                    SurveyQuestion surveyQuestion2 = question;
                                    if (surveyQuestion2 == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    answers.remove(surveyQuestion2.getId());
                                }
                            }
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // Runs for every question kind; for non-free-text questions the answers object
                    // is sent as read, with no change made in this method.
                    JsonObjectBuilder builder = new JsonObjectBuilder();
                    ChallengeTask task = challengeTask;
                    if (task == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    builder.put("challenge_task_id", task.getId());
                    // The whole answers object goes into the payload, so answers to the task's
                    // other questions are kept alongside this one.
                    builder.put("assessment_answers", answers);
                    JSONObject payload = builder.build();
                    BaseFeatureRepository repository = answerService;
                    if (repository == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // A new ChallengeAnswer is built from the payload and handed to the
                    // repository's save.
                    repository.save(new ChallengeAnswer(payload));
                }
            }
        });
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing feature_id is not checked here; it surfaces as a NullPointerException just
            // before the repository is built.
            this.featureId = arguments.getString("feature_id");
            JsonHelper instance = JsonHelper.INSTANCE;

            String string = arguments.getString("challenge_task");
            if (string != null) {
                JSONObject parseJsonObject = instance.parseJsonObject(string);
                this.challengeTask = new ChallengeTask(parseJsonObject);


                String string2 = arguments.getString("challenge");
                if (string2 != null) {
                    JSONObject parseJsonObject2 = instance.parseJsonObject(string2);
                    this.challenge = new Challenge(parseJsonObject2);
                    String string3 = arguments.getString("question_id");
                    ChallengeTask challengeTask = this.challengeTask;
                    if (challengeTask == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // question_id must be present; a null value fails this check before findById
                    // runs.
                    Intrinsics.checkExpressionValueIsNotNull((Object) string3, "questionId");
                    // If findById finds nothing, question stays null and bindQuestion throws
                    // later.
                    this.question = challengeTask.getQuestions().findById(string3);
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Intrinsics.checkExpressionValueIsNotNull((Object) activity, "activity!!");
                        String str = this.featureId;
                        if (str != null) {
                            Challenge challenge = this.challenge;
                            if (challenge != null) {
                                String identity = challenge.getIdentity();
                                OrganisationLevel level = getLevel();
                                this.answerService = new ChallengeTaskRepository(activity, str, identity, level);
                                return;
                            }
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task_quiz_question;
    }

    @Override
    protected void initViews() {
        bindQuestion();
        onContentBound();
    }

    @Override
    public void loadData() {
        View view = getView();
        if (view != null) {
            this.questionText = view.findViewById(R.id.question);
            View view2 = getView();
            if (view2 != null) {
                this.questionType = view2.findViewById(R.id.question_type);
                View view3 = getView();
                if (view3 != null) {
                    this.contentImage = view3.findViewById(R.id.content_image);
                    View view4 = getView();
                    if (view4 != null) {
                        this.optionsList = view4.findViewById(R.id.options);
                        View view5 = getView();
                        if (view5 != null) {
                            LinearLayout questionContainer = view5.findViewById(R.id.question_container);
                            View view6 = getView();
                            if (view6 != null) {
                                LinearLayout optionsContainer = view6.findViewById(R.id.options_container);
                                View view7 = getView();
                                if (view7 != null) {
                                    this.answerEdit = view7.findViewById(R.id.answer_edit);
                                    View view8 = getView();
                                    if (view8 != null) {
                                        this.questionTypeContainer = view8.findViewById(R.id.question_type_container);
                                        View view9 = getView();
                                        if (view9 != null) {
                                            this.correctAnswerBadge = view9.findViewById(R.id.correct_answer_badge);
                                            View view10 = getView();
                                            if (view10 != null) {
                                                this.correctAnswerContainer = view10.findViewById(R.id.correct_answer_container);
                                                View view11 = getView();
                                                if (view11 != null) {
                                                    this.correctAnswerLabel = view11.findViewById(R.id.correct_answer_label);
                                                    View view12 = getView();
                                                    if (view12 != null) {
                                                        TextView correctAnswer = view12.findViewById(R.id.correct_answer);
                                                    } else {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }
                                                } else {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwNpe();
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void refresh() {
        Challenge challenge = this.challenge;
        if (challenge != null) {
            // With a cover, the first URL in the cover's list becomes the background image, so
            // that list must hold at least one URL; without a cover a gradient is applied.
            if (challenge.hasCover()) {
                ThemeStyler themer = getThemer();
                View view = getView();
                if (view != null) {
                    Intrinsics.checkExpressionValueIsNotNull((Object) view, "view!!");
                    Challenge challenge2 = this.challenge;
                    if (challenge2 != null) {
                        themer.loadImageBackground(view, (String) challenge2.getCover().getUrls().get(0));
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                ThemeStyler themer2 = getThemer();
                View view2 = getView();
                if (view2 != null) {
                    Intrinsics.checkExpressionValueIsNotNull((Object) view2, "view!!");
                    themer2.applyGradientBackground(view2);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            ThemeStyler themer3 = getThemer();
            TextView textView = this.questionText;
            if (textView != null) {
                List asList = Arrays.asList(new TextView[]{textView});
                Intrinsics.checkExpressionValueIsNotNull((Object) asList, "Arrays.asList(title!!)");
                // The accent style gets the question text and an empty second list. The white
                // color is set afterwards, so it is the last color this method gives the question
                // text.
                themer3.applyAccentTextStyle(asList, new ArrayList());
                TextView textView2 = this.questionText;
                if (textView2 != null) {
                    textView2.setTextColor(themer3.getWhiteColor());
                    RelativeLayout relativeLayout = this.questionTypeContainer;
                    if (relativeLayout != null) {
                        relativeLayout.setBackgroundColor(themer3.getClearColor());
                        EditText editText = this.answerEdit;
                        if (editText == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        // answerEdit is passed as a plain TextView and gets the normal text style,
                        // not the accent style used for the question.
                        List asList2 = Arrays.asList(new TextView[]{editText});
                        Intrinsics.checkExpressionValueIsNotNull((Object) asList2, "Arrays.asList((answerEdit as TextView?)!!)");
                        themer3.applyTextStyle(asList2);
                        RelativeLayout relativeLayout2 = this.correctAnswerBadge;
                        if (relativeLayout2 != null) {
                            // The badge is green with a white label, ready for when the
                            // correct-answer container is shown.
                            relativeLayout2.setBackgroundColor(themer3.getGreenColor());
                            TextView textView3 = this.correctAnswerLabel;
                            if (textView3 != null) {
                                textView3.setTextColor(themer3.getWhiteColor());
                                TextView textView4 = this.questionType;
                                if (textView4 != null) {
                                    textView4.setTextColor(themer3.getWhiteColor());
                                    return;
                                }
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void onProgressHidden() {
    }

    @Override
    public void clearCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
