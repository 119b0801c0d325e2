/*
 * Parses a job's section data from JSON. It builds a SectionList5 from the "sections" array and
 * reads the job_id string and an is_footer flag that defaults to false, while the raw JSON is kept
 * by the JsonModel parent.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class JobSections extends JsonModel {
    private final SectionList5 sections;
    private final String jobId;
    private final boolean isFooter;

    public final boolean isFooter() {
        return this.isFooter;
    }

    public final String getJobId() {
        return this.jobId;
    }

    public final SectionList5 getSections() {
        return this.sections;
    }

    public JobSections(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.sections = new SectionList5(JsonHelper.INSTANCE.getJsonArray(json, "sections"));
        this.jobId = JsonHelper.INSTANCE.getString2(json, "job_id");
        this.isFooter = JsonHelper.INSTANCE.optBoolean(json, "is_footer", false);
    }
}
