/*
 * Loads a TagList for one assessment through the inherited DataLoader, backed by an
 * AssessmentQuestionRepository built from the attendee identity and that assessment id. getPath
 * supplies the assessment-specific results path. submitAnswers turns a list of question ids into
 * JSON array text and hands it to the inherited parse. getQuestionIds returns the inherited cached
 * value.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.AccessChecks;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.AssessmentQuestionRepository;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.models.TagList;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class AssessmentResults extends DataLoader<TagList> {
    /**
     * Set once in the constructor and embedded by getPath, so each instance is tied to a single
     * assessment.
     */
    private final String assessmentId;

    @Override
    protected String getPath() {
        // The level joins the base path with the formatted segment; for example, assessmentId "a1"
        // yields the segment "/assessments/a1/assessment_results".
        OrganisationLevel level = getLevel();
        String basePath = getBasePath();
        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
        Object[] copyOf = new Object[]{this.assessmentId};
        String format = String.format("/assessments/%s/assessment_results", Arrays.copyOf(copyOf, copyOf.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(basePath, format);
    }

    public final void submitAnswers(List<String> questionIds) {
        Intrinsics.checkParameterIsNotNull(questionIds, "questionIds");
        // Each id is added through addString in list order, and build is called once after the
        // loop.
        JsonArrayBuilder questionIdsJson = new JsonArrayBuilder();
        for (String addString : questionIds) {
            questionIdsJson.addString(addString);
        }
        String jSONArray = questionIdsJson.build().toString();
        Intrinsics.checkExpressionValueIsNotNull(jSONArray, "questionIdsJson.build().toString()");
        parse(jSONArray);
    }

    public AssessmentResults(Context context, String featureId, OrganisationLevel level, String assessmentId) {
        // Java requires the superclass call first, so the attendee identity and the repository are
        // created from these arguments before the null checks below run.
        super(context, featureId, level, new AssessmentQuestionRepository(context, featureId, level, AccessChecks.INSTANCE.getAttendeeIdentity(context, level), assessmentId));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(assessmentId, "assessmentId");
        this.assessmentId = assessmentId;
    }

    // The ids of the questions drawn for the user.
    public final TagList getQuestionIds() {
        return getCached();
    }
}
