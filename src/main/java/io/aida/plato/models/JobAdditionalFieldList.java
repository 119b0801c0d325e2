/*
 * Parses a job's additional fields from a JSON array and answers workflow questions by scanning
 * every field: which fields a state shows, split into mandatory and optional, and whether a
 * transition asks for input or requires it.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The additional fields of a job definition
public final class JobAdditionalFieldList extends TaskList {

    public JobAdditionalFieldList() {
    }

    public JobAdditionalFieldList(JSONArray fields) {
        Intrinsics.checkParameterIsNotNull(fields, "fields");
        int length = fields.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(fields, i);
            if (json == null) {
                // An element that is not an object stops the parse with a NullPointerException.
                Intrinsics.throwNpe();
            }
            add(new JobAdditionalField(json));
        }
    }

    // The mandatory fields shown in a job state
    public final JobAdditionalFieldList getFieldsForState(Stage jobState) {
        Intrinsics.checkParameterIsNotNull(jobState, "jobState");
        // Results are new lists in the original order; with A mandatory in S, B optional in S and
        // C mandatory in T, state S gives [A] here and [B] from the optional variant.
        JobAdditionalFieldList result = new JobAdditionalFieldList();
        for (JobAdditionalField field : this) {
            if (field.hasJobState(jobState) && field.isMandatory()) {
                result.add(field);
            }
        }
        return result;
    }

    // The optional fields shown in a job state
    public final JobAdditionalFieldList getOptionalFieldsForState(Stage jobState) {
        Intrinsics.checkParameterIsNotNull(jobState, "jobState");
        JobAdditionalFieldList result = new JobAdditionalFieldList();
        for (JobAdditionalField field : this) {
            if (field.hasJobState(jobState) && !field.isMandatory()) {
                result.add(field);
            }
        }
        return result;
    }

    // Whether any field asks for input on the transition
    public final boolean allowsTransition(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");
        for (JobAdditionalField field : this) {
            // Stops at the first field tied to the transition; an empty list gives false.
            if (field.hasJobTransition(jobTransition)) {
                return true;
            }
        }
        return false;
    }

    // Whether a mandatory field must be filled in on the transition
    public final boolean requiresTransition(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");
        for (JobAdditionalField field : this) {
            // Stricter than allowsTransition: whenever this is true that one is true as well, but
            // an optional field on its own makes only allowsTransition true.
            if (field.hasJobTransition(jobTransition) && field.isMandatory()) {
                return true;
            }
        }
        return false;
    }
}
