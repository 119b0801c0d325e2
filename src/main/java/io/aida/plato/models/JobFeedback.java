/*
 * Flagged-item record tied to a job. The job id comes from the required "job_id" key and is
 * returned by the getItemId override; the full JSON text goes to FlaggedItem.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class JobFeedback extends FlaggedItem {

    private final String jobId;

    @Override
    public String getItemId() {
        return this.jobId;
    }

    public JobFeedback(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        String jsonString = jsonObject.toString();
        Intrinsics.checkExpressionValueIsNotNull(jsonString, "jsonObject.toString()");
        JsonHelper.INSTANCE.getString2(jsonObject, "rating");
        JsonHelper.INSTANCE.getString2(jsonObject, "feedback");
        // A null result for "job_id" makes throwNpe raise a NullPointerException, so jobId is
        // never null once constructed.
        String value = JsonHelper.INSTANCE.getString2(jsonObject, "job_id");
        if (value == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            this.jobId = value;

    }
}
}
