/*
 * Describes a job type read from JSON: a required id, a name that defaults to empty, and a list of
 * additional fields. State and transition queries pass straight to that field list.
 * getRequiredFieldsFor and getOptionalFieldsFor filter the list here by a visibility flag and a
 * transition. Each filter returns a new list and leaves the stored list unchanged.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;

public final class JobDefinition extends JsonModel {
    private final String id;
    private final String name;
    private final JobAdditionalFieldList additionalFields;

    public final JobAdditionalFieldList getFieldsForState(Stage jobState) {
        Intrinsics.checkParameterIsNotNull(jobState, "jobState");
        return this.additionalFields.getFieldsForState(jobState);
    }

    public final JobAdditionalFieldList getOptionalFieldsForState(Stage jobState) {
        Intrinsics.checkParameterIsNotNull(jobState, "jobState");
        return this.additionalFields.getOptionalFieldsForState(jobState);
    }

    public final boolean allowsTransition(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");
        return this.additionalFields.allowsTransition(jobTransition);
    }

    public final boolean requiresTransition(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");
        return this.additionalFields.requiresTransition(jobTransition);
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Keeps fields that are visible to the customer and linked to the given transition. For
     * example, of three fields where only one passes both checks, the result has size one.
     */
    public final JobAdditionalFieldList getRequiredFieldsFor(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");
        JobAdditionalFieldList filtered = new JobAdditionalFieldList();
        for (JobAdditionalField field : this.additionalFields) {
            if (field.isVisibleToCustomer() && field.hasJobTransition(jobTransition)) {
                filtered.add(field);
            }
        }
        return filtered;
    }

    /**
     * Same filter as getRequiredFieldsFor but on the worker visibility flag, so a field can appear
     * in one result, both results or neither.
     */
    public final JobAdditionalFieldList getOptionalFieldsFor(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");
        JobAdditionalFieldList filtered = new JobAdditionalFieldList();
        for (JobAdditionalField field : this.additionalFields) {
            if (field.isVisibleToWorker() && field.hasJobTransition(jobTransition)) {
                filtered.add(field);
            }
        }
        return filtered;
    }

    public JobDefinition(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        String string = JsonHelper.INSTANCE.getString2(json, "id");
        // A missing id throws a NullPointerException, while name falls back to an empty string.
        if (string == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            this.id = string;
            this.name = JsonHelper.INSTANCE.optString(json, "name", "");
            JsonHelper.INSTANCE.optInt(json, "data_type", 0);
            // The additional_job_fields array becomes the field list that every state and
            // transition query in this class reads.
            this.additionalFields = new JobAdditionalFieldList(JsonHelper.INSTANCE.getJsonArray(json, "additional_job_fields"));
        }
    }

}
