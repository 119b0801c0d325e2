/*
 * Models one challenge task read from JSON. The title and id are required, while other fields take
 * defaults or stay null when their nested object is missing. The numeric challenge_type is exposed
 * through the isType checks. Only type 2 changes scoring: the task's points are shared out by the
 * fraction of questions from the nested question bank that were answered correctly. Companion
 * exposes the static tag string and returns the same string as the model type.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class ChallengeTask extends BaseTile<ChallengeTask> {
    public static final Companion Companion = new Companion();
    /**
     * Returned by Companion.getTag and also by Companion.getModelType.
     */
    private static String TAG = "ChallengeTask";
    private final int challengeType;
    private final String description;
    private final String id;
    private final Location location;
    private final int points;
    private final int position;
    private final Puzzle puzzle;
    private final String qrCodeText;
    private final Survey questionBank;
    private final int radius;
    private final String title;

    public static final class Companion {
        private Companion() {
        }

        public final String getTag() {
            return ChallengeTask.TAG;
        }

        public final String getModelType() {
            return getTag();
        }
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getRadius() {
        return this.radius;
    }

    public final int getCheckinRadius() {
        // Returns the same value as getRadius, taken from checkin_radius with a default of 10.
        return getRadius();
    }

    public final String getId() {
        return this.id;
    }

    public final Location getLocation() {
        return this.location;
    }

    public final Puzzle getPuzzle() {
        return this.puzzle;
    }

    public final String getQrCodeText() {
        return this.qrCodeText;
    }

    public final QuestionList getQuestions() {
        Survey survey = this.questionBank;
        // Throws NullPointerException when the JSON had no question_bank object, so getQuestions,
        // getQuestionCount and type-2 scoring work only on tasks that carry one.
        if (survey == null) {
            throw new NullPointerException();
        }
        return survey.getQuestions();
    }

    public final int getQuestionCount() {
        return getQuestions().size();
    }

    public final int calculateScore(@NotNull ChallengeAnswer challengeTaskAnswers) {
        // Any type other than 2 earns the full points, whatever the answers are.
        if (!isTypeTwo()) {
            return this.points;
        }
        int correctAnswers = 0;
        QuestionList questions = getQuestions();
        for (SurveyQuestion question : questions) {
            // Each question is looked up in the answers by its id and counted when isCorrectAnswer
            // accepts that answer.
            if (question.isCorrectAnswer(challengeTaskAnswers.getAnswer(question.getId()))) {
                correctAnswers++;
            }
        }
        // Uses float division and then rounding. For example, 10 points with 3 of 4 correct gives
        // 7.5, which rounds to 8, and 10 points with 1 of 3 correct gives 3.33, which rounds to 3.
        // An empty question list makes 0/0 a NaN, which Math.round turns into 0.
        return (int) Math.round((double) ((float) this.points * correctAnswers / questions.size()));
    }

    public final boolean isTypeZero() {
        return this.challengeType == 0;
    }

    public final boolean isTypeOne() {
        return this.challengeType == 1;
    }

    public final boolean isTypeTwo() {
        return this.challengeType == 2;
    }

    public final boolean isTypeThree() {
        return this.challengeType == 3;
    }

    public final boolean isTypeFour() {
        return this.challengeType == 4;
    }

    public final boolean hasPoints() {
        // Also true for negative points, because only zero counts as having no points.
        return this.points != 0;
    }

    public ChallengeTask(@NotNull JSONObject json) {
        super(json.toString());
        // title and id must be present. If either is missing, construction ends with a
        // NullPointerException.
        String title = JsonHelper.INSTANCE.getString2(json, "title");
        if (title == null) {
            throw new NullPointerException();
        }
        this.title = title;
        this.description = JsonHelper.INSTANCE.optString(json, "description", "");
        this.challengeType = JsonHelper.INSTANCE.optInt(json, "challenge_type", 0);
        String id = JsonHelper.INSTANCE.getString2(json, "id");
        if (id == null) {
            throw new NullPointerException();
        }
        this.id = id;
        // The puzzle, location and question bank are built only when their nested object exists,
        // and are otherwise left null. qr_code_text may also be null.
        this.puzzle = JsonHelper.INSTANCE.getJsonObject(json, "puzzle") != null ? new Puzzle(JsonHelper.INSTANCE.getJsonObject(json, "puzzle")) : null;
        this.location = JsonHelper.INSTANCE.getJsonObject(json, "location") != null ? new Location(JsonHelper.INSTANCE.getJsonObject(json, "location")) : null;
        this.qrCodeText = JsonHelper.INSTANCE.getString2(json, "qr_code_text");
        this.questionBank = JsonHelper.INSTANCE.getJsonObject(json, "question_bank") != null ? new Survey(JsonHelper.INSTANCE.getJsonObject(json, "question_bank")) : null;
        // The defaults are a radius of 10, a position of 0 and 0 points.
        this.radius = JsonHelper.INSTANCE.optInt(json, "checkin_radius", 10);
        this.position = JsonHelper.INSTANCE.optInt(json, "position", 0);
        this.points = JsonHelper.INSTANCE.optInt(json, "points", 0);
    }
}
