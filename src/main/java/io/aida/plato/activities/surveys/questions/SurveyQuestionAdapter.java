/*
 * Shows each question of a survey as one row of a RecyclerView: text questions get a free-text
 * box, and single- or multi-select questions get a nested list driven by an OptionsAdapter. The
 * constructor loads any stored response for the survey once, and binding uses it to prefill the
 * text box. Each view holder registers one TextWatcher when it is created. When the survey does
 * not allow anonymous answers, an edit is written through SurveyRepository as an incomplete
 * response and announced with a PostEvent. When anonymous answers are allowed and the survey is
 * open, the edit is posted as a QuestionAnswer event instead. The shared binding flag marks text
 * changes made by the adapter so the watcher ignores them.
 */
package io.aida.plato.activities.surveys.questions;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import com.thoughtworks.live2018.R;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.activities.surveys.OptionsAdapter;
import io.aida.plato.activities.surveys.QuestionAnswer;
import io.aida.plato.feature.SurveyRepository;
import io.aida.plato.models.Survey2;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.models.SurveyResponse;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.AccessCallback;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SurveyQuestionAdapter extends RecyclerView.Adapter<SurveyQuestionAdapter.QuestionViewHolder> {

    private final Context context;

    private final Survey2 survey;

    private final OrganisationLevel level;

    private final LayoutInflater inflater;

    private final SurveyRepository repository;

    private final ThemeStyler styler;

    private final LocalizedStrings translator;

    private final String featureId;

    /**
     * Response loaded in the constructor; binding reads it to prefill text answers and the watcher
     * starts each save from its answers JSON. Only the constructor assigns it here.
     */
    private SurveyResponse answers;

    /**
     * True only while onBindViewHolder writes into the answer box; afterTextChanged returns at
     * once while it is set, so prefilling or clearing a recycled row is not saved or posted as if
     * the user had typed it.
     */
    private boolean binding;

    /**
     * Every argument must be non-null, because each Intrinsics check throws on null. The styler,
     * translator and repository are all built from the same context and level, and the repository
     * is also keyed by featureId.
     */
    public SurveyQuestionAdapter(Context context, Survey2 survey, OrganisationLevel level, String featureId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(survey, "survey");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        this.context = context;
        this.survey = survey;
        this.level = level;
        this.featureId = featureId;
        LayoutInflater from = LayoutInflater.from(this.context);
        Intrinsics.checkExpressionValueIsNotNull((Object) from, "LayoutInflater.from(context)");
        this.inflater = from;
        this.styler = new ThemeStyler(this.context, this.level);
        this.translator = new LocalizedStrings(this.context, this.level);
        this.repository = new SurveyRepository(this.context, this.featureId, this.level);
        // Looked up by the survey's id. Whatever comes back is the base for both prefilling and
        // later edits.
        this.answers = this.repository.getSurveyOrEmpty(this.survey.getId());
    }

    @Override
    public int getItemCount() {
        // One row per question; a row position is used directly as the index into
        // survey.getQuestions().
        return this.survey.getQuestionCount();
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        TextView textView = (TextView) holder.getView().findViewById(ViewIds.question_number);
        if (textView != null) {
            // Numbering is 1-based against the total; for example, position 0 in a five-question
            // survey shows "1 of 5".
            textView.setText(String.valueOf(position + 1) + " of " + this.survey.getQuestionCount());
            // A new manager is made on each bind because a LayoutManager can be attached to only
            // one RecyclerView at a time, and recycled rows may get a fresh options list setup.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
            Object obj = this.survey.getQuestions().get(position);
            Intrinsics.checkExpressionValueIsNotNull(obj, "survey.questions[position]");
            SurveyQuestion surveyQuestion = (SurveyQuestion) obj;
            // The watcher reads the holder's current question, so updating it here keeps edits on
            // a recycled holder mapped to the question now on screen.
            holder.setQuestion(surveyQuestion);
            TextView textView2 = (TextView) holder.getView().findViewById(ViewIds.question);
            if (textView2 != null) {
                textView2.setText(surveyQuestion.getText());
                // Text question: show the edit box, hide the options list and use the localised
                // text label.
                if (surveyQuestion.isTextQuestion()) {
                    EditText editText = (EditText) holder.getView().findViewById(ViewIds.answer_edit);
                    if (editText != null) {
                        editText.setVisibility(View.VISIBLE);
                        RecyclerView recyclerView = (RecyclerView) holder.getView().findViewById(ViewIds.options);
                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.GONE);
                            TextView textView3 = (TextView) holder.getView().findViewById(ViewIds.question_type);
                            if (textView3 != null) {
                                textView3.setText(this.translator.getString("assessment.labels.text"));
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
                    // Select questions get a single- or multi-select label; either way the
                    // free-text box is hidden below and the options list is shown.
                    if (surveyQuestion.isSingleSelect()) {
                        TextView textView4 = (TextView) holder.getView().findViewById(ViewIds.question_type);
                        if (textView4 != null) {
                            textView4.setText(this.translator.getString("assessment.labels.single_select"));
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } else if (surveyQuestion.isMultiSelect()) {
                        TextView textView5 = (TextView) holder.getView().findViewById(ViewIds.question_type);
                        if (textView5 != null) {
                            textView5.setText(this.translator.getString("assessment.labels.multi_select"));
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }
                    EditText editText2 = (EditText) holder.getView().findViewById(ViewIds.answer_edit);
                    if (editText2 != null) {
                        editText2.setVisibility(View.GONE);
                        // A new OptionsAdapter is built for every bind and kept on the holder, so
                        // the options list always reflects the question just bound.
                        holder.setOptionsAdapter(new OptionsAdapter(this.context, this.level, this.featureId, this.survey, surveyQuestion));
                        RecyclerView recyclerView2 = (RecyclerView) holder.getView().findViewById(ViewIds.options);
                        if (recyclerView2 != null) {
                            recyclerView2.setVisibility(View.VISIBLE);
                            RecyclerView recyclerView3 = (RecyclerView) holder.getView().findViewById(ViewIds.options);
                            if (recyclerView3 != null) {
                                recyclerView3.setLayoutManager(layoutManager);
                                RecyclerView recyclerView4 = (RecyclerView) holder.getView().findViewById(ViewIds.options);
                                if (recyclerView4 != null) {
                                    // Tells the RecyclerView that its own size does not depend on
                                    // the adapter's contents, so adapter changes do not force a
                                    // relayout of the list's bounds.
                                    recyclerView4.setHasFixedSize(true);
                                    RecyclerView recyclerView5 = (RecyclerView) holder.getView().findViewById(ViewIds.options);
                                    if (recyclerView5 != null) {
                                        recyclerView5.setAdapter(holder.getOptionsAdapter());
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
                // Prefill a previously saved text answer, or clear text left from a recycled row
                String answerText = null;
                // The saved answer is read only when AccessGuard.isAllowed passes for this context
                // and level and a response is loaded; otherwise answerText stays null and the box
                // is cleared below. The getAnswer result is used without a null check.
                if (AccessGuard.isAllowed(this.context, this.level) && this.answers != null) {
                    answerText = this.answers.getAnswer(surveyQuestion.getId()).getAnswerText();
                }
                EditText editText3 = (EditText) holder.getView().findViewById(ViewIds.answer_edit);
                if (editText3 != null) {
                    // Suppresses the watcher for the programmatic changes that follow; it is reset
                    // right after so real typing is handled again.
                    binding = true;
                    if (answerText != null && StringUtils.hasText(answerText)) {
                        editText3.setText(answerText);
                    } else if (editText3.length() > 0) {
                        editText3.setText("");
                    }
                    binding = false;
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
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because the RecyclerView adds rows itself; the parent is still
        // passed so the layout's params are resolved.
        View view = this.inflater.inflate(R.layout.survey_questions_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull((Object) view, "inflater.inflate(R.layou…ions_item, parent, false)");
        return new QuestionViewHolder(view);
    }

    /**
     * Holds one row's view, the question currently bound to it and, for select questions, its
     * options adapter. The question and adapter are replaced on every bind.
     */
    public final class QuestionViewHolder extends BaseViewHolder {
        private OptionsAdapter optionsAdapter;

        private SurveyQuestion question;

        private View view;

        public final OptionsAdapter getOptionsAdapter() {
            return this.optionsAdapter;
        }

        public final SurveyQuestion getQuestion() {
            return this.question;
        }

        public final View getView() {
            return this.view;
        }

        /**
         * Called once, from the constructor. It applies the card background to the whole row, card
         * style to the question container with the question text, a background to the options
         * container, the clear color to the type container and text style to the answer box. It
         * throws a NullPointerException if question, question_type_container or answer_edit is
         * missing.
         */
        public void styleViews() {
            SurveyQuestionAdapter.this.styler.applyCardBackground(this.itemView);
            ThemeStyler themeStyler = SurveyQuestionAdapter.this.styler;
            LinearLayout linearLayout = (LinearLayout) this.view.findViewById(ViewIds.question_container);
            Intrinsics.checkExpressionValueIsNotNull((Object) linearLayout, "view.question_container");
            // A one-element array gives applyCardStyle a list holding only the question text; an
            // empty list is passed as its third argument.
            TextView[] viewArr = new TextView[1];
            TextView textView = (TextView) this.view.findViewById(ViewIds.question);
            if (textView != null) {
                viewArr[0] = textView;
                List asList = Arrays.asList(viewArr);
                Intrinsics.checkExpressionValueIsNotNull((Object) asList, "Arrays.asList(view.question!!)");
                themeStyler.applyCardStyle(linearLayout, asList, new ArrayList());
                ThemeStyler themeStyler2 = SurveyQuestionAdapter.this.styler;
                LinearLayout linearLayout2 = (LinearLayout) this.view.findViewById(ViewIds.options_container);
                Intrinsics.checkExpressionValueIsNotNull((Object) linearLayout2, "view.options_container");
                themeStyler2.applyCardBackground(linearLayout2);
                RelativeLayout relativeLayout = (RelativeLayout) this.view.findViewById(ViewIds.question_type_container);
                if (relativeLayout != null) {
                    relativeLayout.setBackgroundColor(SurveyQuestionAdapter.this.styler.getClearColor());
                    ThemeStyler themeStyler3 = SurveyQuestionAdapter.this.styler;
                    TextView[] viewArr2 = new TextView[1];
                    EditText editText = (EditText) this.view.findViewById(ViewIds.answer_edit);
                    if (editText != null) {
                        viewArr2[0] = editText;
                        List asList2 = Arrays.asList(viewArr2);
                        Intrinsics.checkExpressionValueIsNotNull((Object) asList2, "Arrays.asList((view.answer_edit as TextView?)!!)");
                        themeStyler3.applyTextStyle(asList2);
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

        public final void setOptionsAdapter(OptionsAdapter optionsAdapter) {
            this.optionsAdapter = optionsAdapter;
        }

        public final void setQuestion(SurveyQuestion surveyQuestion) {
            this.question = surveyQuestion;
        }

        /**
         * The watcher is added here, once per holder, rather than in onBindViewHolder, so a
         * recycled holder never has more than one watcher on its answer box.
         */
        public QuestionViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.view = view;
            EditText editText = (EditText) this.view.findViewById(ViewIds.answer_edit);
            if (editText != null) {
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        Intrinsics.checkParameterIsNotNull(charSequence, "s");
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        Intrinsics.checkParameterIsNotNull(charSequence, "s");
                    }

                    // Chooses between three outcomes. A non-anonymous survey saves a draft through
                    // the access guard. An anonymous, open survey posts a QuestionAnswer event. An
                    // anonymous, closed survey does nothing.
                    @Override
                    public void afterTextChanged(Editable editable) {
                        Intrinsics.checkParameterIsNotNull(editable, "s");
                        if (SurveyQuestionAdapter.this.binding) {
                            return;
                        }
                        if (!SurveyQuestionAdapter.access$getSurvey$p(SurveyQuestionAdapter.this).isAnonymousAllowed()) {
                            // The save is handed to AccessGuard.withAccess as a callback instead
                            // of running directly.
                            AccessGuard.withAccess(SurveyQuestionAdapter.access$getContext$p(SurveyQuestionAdapter.this), SurveyQuestionAdapter.access$getLevel$p(SurveyQuestionAdapter.this), new AccessCallback() {
                                // Stores the edited text answer in the locally saved, incomplete response
                                @Override
                                public final void onAccessGranted() {
                                    SurveyResponse response = SurveyQuestionAdapter.access$getAnswers$p(SurveyQuestionAdapter.this);
                                    // Nothing is written or posted unless the survey reports that
                                    // this response can still be edited.
                                    if (SurveyQuestionAdapter.access$getSurvey$p(SurveyQuestionAdapter.this).canEdit(response)) {
                                        // The answers JSON from the loaded response is edited,
                                        // then wrapped in a new response object for saving.
                                        JSONObject answersJson = response.getAnswersJson();
                                        SurveyQuestion currentQuestion = QuestionViewHolder.this.getQuestion();
                                        if (currentQuestion == null) {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }
                                        // Only text questions change the answers map here; for any
                                        // other question the map is saved again as it is.
                                        if (currentQuestion.isTextQuestion()) {
                                            try {
                                                EditText answerEdit = (EditText) QuestionViewHolder.this.getView().findViewById(ViewIds.answer_edit);
                                                if (answerEdit == null) {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }
                                                // Non-blank text is stored under the question id as
                                                // {"answer_text": text, "options": []}. For example,
                                                // typing "yes" on question q1 stores q1 ->
                                                // {"answer_text":"yes","options":[]}. Deleting the
                                                // text back to blank removes the q1 entry if one
                                                // exists, so an empty answer is never kept.
                                                if (StringUtils.hasText(answerEdit.getText().toString())) {
                                                    JsonObjectBuilder answerBuilder = new JsonObjectBuilder();
                                                    EditText answerEdit2 = (EditText) QuestionViewHolder.this.getView().findViewById(ViewIds.answer_edit);
                                                    if (answerEdit2 == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }
                                                    answerBuilder.put("answer_text", answerEdit2.getText().toString());
                                                    answerBuilder.put("options", new JSONArray());
                                                    JSONObject answerJson = answerBuilder.build();
                                                    SurveyQuestion answeredQuestion = QuestionViewHolder.this.getQuestion();
                                                    if (answeredQuestion == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }
                                                    answersJson.put(answeredQuestion.getId(), answerJson);
                                                } else {
                                                    SurveyQuestion answeredQuestion = QuestionViewHolder.this.getQuestion();
                                                    if (answeredQuestion == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }
                                                    if (answersJson.has(answeredQuestion.getId())) {
                                                        SurveyQuestion clearedQuestion = QuestionViewHolder.this.getQuestion();
                                                        if (clearedQuestion == null) {
                                                            Intrinsics.throwNpe();
                                                            throw null;
                                                        }
                                                        answersJson.remove(clearedQuestion.getId());
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                // A JSON failure is rethrown unchecked, so it
                                                // propagates out of the text-change callback.
                                                throw new RuntimeException(e);
                                            }
                                        }
                                        // Builds {"survey_id", "survey_answers", "is_complete":
                                        // false}. Each accepted keystroke saves the whole response
                                        // again as incomplete.
                                        JsonObjectBuilder responseBuilder = new JsonObjectBuilder();
                                        responseBuilder.put("survey_id", SurveyQuestionAdapter.access$getSurvey$p(SurveyQuestionAdapter.this).getId());
                                        responseBuilder.put("survey_answers", answersJson);
                                        responseBuilder.put("is_complete", Boolean.valueOf(false));
                                        JSONObject responseJson = responseBuilder.build();
                                        SurveyQuestionAdapter.access$getRepository$p(SurveyQuestionAdapter.this).saveResponse(new SurveyResponse(responseJson));
                                        // Announces the change on the de.greenrobot default bus,
                                        // using the survey's string form and the Survey2 type.
                                        EventBus.getDefault().post(new PostEvent(SurveyQuestionAdapter.access$getSurvey$p(SurveyQuestionAdapter.this).toString(),
                                                Survey2.Companion.getType()));
                                    }
                                }
                            });
                        } else if (!SurveyQuestionAdapter.access$getSurvey$p(SurveyQuestionAdapter.this).isClosed()) {
                            SurveyQuestion currentQuestion = QuestionViewHolder.this.getQuestion();
                            if (currentQuestion == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            if (currentQuestion.isTextQuestion()) {
                                org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
                                SurveyQuestion answeredQuestion = QuestionViewHolder.this.getQuestion();
                                if (answeredQuestion == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                                String id = answeredQuestion.getId();
                                EditText editText = (EditText) QuestionViewHolder.this.getView().findViewById(ViewIds.answer_edit);
                                if (editText != null) {
                                    String answerText = editText.getText().toString();
                                    // The event carries the question id and the raw text, and is
                                    // posted on the org.greenrobot default bus.
                                    bus.post(new QuestionAnswer(id, answerText));
                                    return;
                                }
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }
                    }
                });
                // Styling runs only after the watcher is registered, and only when the answer box
                // exists; a missing box throws before styling.
                styleViews();
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * These static accessors let the view holder and its anonymous callbacks read the adapter's
     * private fields.
     */
    public static final /* synthetic */ Context access$getContext$p(SurveyQuestionAdapter surveyQuestionAdapter) {
        return surveyQuestionAdapter.context;
    }

    public static final /* synthetic */ OrganisationLevel access$getLevel$p(SurveyQuestionAdapter surveyQuestionAdapter) {
        return surveyQuestionAdapter.level;
    }

    public static final /* synthetic */ Survey2 access$getSurvey$p(SurveyQuestionAdapter surveyQuestionAdapter) {
        return surveyQuestionAdapter.survey;
    }

    public static final /* synthetic */ SurveyResponse access$getAnswers$p(SurveyQuestionAdapter surveyQuestionAdapter) {
        return surveyQuestionAdapter.answers;
    }

    public static final /* synthetic */ SurveyRepository access$getRepository$p(SurveyQuestionAdapter surveyQuestionAdapter) {
        return surveyQuestionAdapter.repository;
    }

    public static final /* synthetic */ ThemeStyler access$getStyler$p(SurveyQuestionAdapter surveyQuestionAdapter) {
        return surveyQuestionAdapter.styler;
    }
}
