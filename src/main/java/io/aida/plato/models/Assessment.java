/*
 * Models a quiz parsed from JSON: its settings (question cap, shuffling, closed state, viewing and
 * answer-reveal flags), its timestamp, and a Survey question bank that backs getQuestions.
 * countCorrectAnswers scores an Assessment2 set of answers against those questions,
 * getMaxQuestions caps how many to ask, and compareTo orders assessments by time. The static
 * typeName, returned by postType and the Companion, is the fixed label "Assessment".
 */
package io.aida.plato.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class Assessment extends JsonModel implements Comparable<Assessment> {
    private final String identity;
    private final String title;
    private final int maxQuestions;
    private final boolean jumbleQuestions;
    private final boolean isClosed;
    private final Boolean canViewAfterClosed;
    private final Boolean showCorrectAnswers;
    private final Survey questionBank;
    private final Date time;
    private static String typeName;
    public static final Companion Companion;

    public static String postType() {
        return typeName;
    }

    public final QuestionList getQuestions() {
        return this.questionBank.getQuestions();
    }

    public final Boolean getShowCorrectAnswers() {
        return this.showCorrectAnswers;
    }

    public final boolean isClosed() {
        return this.isClosed;
    }

    public final boolean isJumbleQuestions() {
        return this.jumbleQuestions;
    }

    /**
     * Adds up points per question. A multiple-choice question scores 1 when the answer text
     * matches any option text, ignoring case. A type1 question scores 1 only when the chosen
     * option ids are exactly the correct ones. Type0 and type4 questions add getOptionScore for
     * each chosen option, and other types add nothing.
     */
    public final int countCorrectAnswers(Assessment2 answers) {
        Intrinsics.checkParameterIsNotNull(answers, "answers");
        int result = 0;

        Iterable questions = (Iterable)this.getQuestions();
        Iterator questionIterator = questions.iterator();
        while(questionIterator.hasNext()) {
            Object element = questionIterator.next();
            SurveyQuestion question = (SurveyQuestion)element;
            Answer answer = answers.getAnswer(question.getId());
            List answerOptions = answer.getOptions();
            String answerText = answer.getAnswerText();
            ArrayList options = question.getOptions();
            if(question.isMultipleChoice()) {
                boolean hit = false;
                Iterator optionIterator = options.iterator();

                while(optionIterator.hasNext()) {
                    Section2 option = (Section2)optionIterator.next();
                    // The match ignores case through Kotlin's StringsKt.equals(..., true), and a
                    // null answerText never matches. Because hit is a flag, several matching
                    // options still count only once.
                    if(answerText != null && StringsKt.equals(answerText, option.getOption(), true)) {
                        hit = true;
                    }
                }
                result += (hit ? 1 : 0);
            } else if(!question.isType0() && !question.isType4()) {
                if(question.isType1()) {
                    boolean incorrect = false;
                    Iterator optionIterator = options.iterator();

                    while(optionIterator.hasNext()) {
                        Section2 option = (Section2)optionIterator.next();
                        // The question fails if any option is chosen but not correct, or correct
                        // but not chosen. For example, with correct {a,b} and chosen {a}, b is a
                        // mismatch and the question scores 0.
                        if(answerOptions.contains(option.getId()) != option.isCorrectAnswer()) {
                            incorrect = true;
                        }
                    }
                    if(!incorrect) {
                        ++result;
                    }
                }
            } else {
                // This branch runs for type0 or type4 questions. Each chosen option id adds its
                // own score, so two options scoring 2 and 3 add 5.
                Iterator answerIterator = answerOptions.iterator();

                while(answerIterator.hasNext()) {
                    String answerOption = (String)answerIterator.next();
                    result += question.getOptionScore(answerOption);
                }
            }
        }

        return result;
    }

    public final Date getTime() {
        return this.time;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getIdentity() {
        return this.identity;
    }

    /**
     * An open assessment is always viewable. A closed one follows the can_view_after_closed flag,
     * which the constructor reads with a default of false.
     */
    public final boolean canView() {
        boolean ret = true;
        if (this.isClosed) {
            if (this.canViewAfterClosed == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            ret = this.canViewAfterClosed;
        }

        return ret;
    }

    /**
     * A value of -1, the default when max_questions is absent, means no cap. Otherwise the cap is
     * clamped to the question count: max 10 with 6 questions yields 6, and max 4 yields 4.
     */
    public final int getMaxQuestions() {
        return this.maxQuestions != -1 && this.maxQuestions <= this.getQuestions().size()?this.maxQuestions:this.getQuestions().size();
    }

    @Override
    public int compareTo(Assessment o) {
        Intrinsics.checkParameterIsNotNull(o, "o");
        if(!Intrinsics.areEqual(o.getClass(), Assessment.class)) {
            throw new RuntimeException("Incompatible comparison");
        } else {
            // Newer times sort first. An earlier this.time returns 1, a later one returns -1, and
            // equal times return 0, giving descending order by time.
            return Intrinsics.areEqual(this.getTime(), o.getTime())?0:(this.getTime().before(o.getTime())?1:-1);
        }
    }

    public final boolean isPassed(Assessment2 assessmentAnswers) {
        Intrinsics.checkParameterIsNotNull(assessmentAnswers, "assessmentAnswers");
        boolean ret = false;
        return ret;
    }

    /**
     * Requires a non-null identity and throws NullPointerException otherwise. A missing
     * question_bank falls back to an empty JSON object, so a Survey is always built.
     */
    public Assessment(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        String identity = JsonHelper.INSTANCE.getString2(jsonObject, "identity");
        if(identity == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        this.identity = identity;
        this.title = JsonHelper.INSTANCE.getString2(jsonObject, "title");
        JsonHelper.INSTANCE.getString2(jsonObject, "description");
        JsonHelper.INSTANCE.optString(jsonObject, "feature_selection_id", "");
        new Cover2(JsonHelper.INSTANCE.getJsonArray(jsonObject, "cover"));
        this.maxQuestions = JsonHelper.INSTANCE.optInt(jsonObject, "max_questions", -1);
        this.jumbleQuestions = JsonHelper.INSTANCE.optBoolean(jsonObject, "jumble_questions", false);
        this.isClosed = JsonHelper.INSTANCE.optBoolean(jsonObject, "is_closed", false);
        this.canViewAfterClosed = Boolean.valueOf(JsonHelper.INSTANCE.optBoolean(jsonObject, "can_view_after_closed", false));
        this.showCorrectAnswers = Boolean.valueOf(JsonHelper.INSTANCE.optBoolean(jsonObject, "show_correct_answers", false));
        this.questionBank = new Survey(JsonHelper.INSTANCE.optJsonObject(jsonObject, "question_bank", new JSONObject()));
        this.time = JsonHelper.INSTANCE.getDate(jsonObject, "time");
    }

    static {
        typeName = "Assessment";
        Companion = new Assessment.Companion(null);
        typeName = "Assessment";
    }

    public static final class Companion {

        public final String getTypeName() {
            return Assessment.typeName;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
