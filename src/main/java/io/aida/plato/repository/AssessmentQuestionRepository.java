package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.TagList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stores one question tag list per level, feature, assessment and user. The extra two keys narrow
 * both the lookup and the row that gets written.
 */
public final class AssessmentQuestionRepository extends LevelFeatureRepository<TagList> {
    private final String userId;
    private final String assessmentId;

    public AssessmentQuestionRepository(Context context, String featureId, OrganisationLevel level, String userId, String assessmentId) {
        super(context, featureId, level);
        this.userId = userId;
        this.assessmentId = assessmentId;
    }

    /**
     * The four placeholders bind by position, so this column order must stay in step with the
     * order of values in getSelectionArgs.
     */
    @Override
    protected String getSelection() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] array = new Object[]{
                getLevel().getIdColumn(),
                "feature_id",
                "assessment_id",
                "user_id"
        };
        String format = String.format("%s=? and %s=? and %s=? and %s=?", Arrays.copyOf(array, array.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
        return format;
    }

    @Override
    protected String[] getSelectionArgs() {
        // A null userId throws a NullPointerException here instead of running the query.
        String userId = this.userId;
        if (userId == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return new String[]{
                getLevel().getId(),
                getFeatureId(),
                assessmentId,
                userId
        };
    }

    @Override
    protected void addValues(ContentValues values) {
        Intrinsics.checkParameterIsNotNull(values, "values");
        super.addValues(values);
        // These keys match the columns filtered in getSelection, so a row saved here is found
        // again by the same repository.
        values.put("assessment_id", assessmentId);
        values.put("user_id", userId);
    }

    @Override
    protected TagList createDefault() {
        return new TagList();
    }

    @Override
    public TagList fromJson(String json) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        // Any element whose read throws JSONException is skipped. The rest keep their array order,
        // and an empty array gives an empty TagList.
        JSONArray array = JsonHelper.INSTANCE.parseJsonArray(json);
        TagList tagList = new TagList();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                tagList.add(array.get(i).toString());
            } catch (JSONException ignore) {

            }
        }
        return tagList;
    }

    @Override
    protected String getTableKey() {
        return "user_assessment_questions";
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
