/*
 * Describes one job form field read from JSON: its name, whether it is mandatory, who may see it,
 * and the job states and transitions it applies to. The field's kind is known only from its exact
 * name, matched against fixed labels. getTypeCode and getKey turn that kind into a numeric code
 * and a snake_case key. hasJobState and hasJobTransition match by id against the lists read at
 * construction.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class JobField extends JsonModel {

    //region: Member variables

    private final String name;
    private final boolean mandatory;
    private final boolean visibleToWorker;
    private final boolean visibleToCustomer;
    private final PostList2 jobTransitions;
    private final StageList jobStates;

    //endregion

    //region: Constructor

    public JobField(@NotNull JSONObject json) {
        super(json.toString());

        String id = JsonHelper.INSTANCE.getString2(json, "id");
        // id is only checked for presence and is not stored. A missing id throws a
        // NullPointerException.
        if (id == null) {
            throw new NullPointerException();
        } else {
            // name defaults to an empty string, which matches none of the label checks, so getKey
            // then gives an empty string and getTypeCode gives 0.
            this.name = JsonHelper.INSTANCE.optString(json, "name", "");
            this.mandatory = JsonHelper.INSTANCE.optBoolean(json, "mandatory", false);
            // The field is visible to both worker and customer unless the JSON says otherwise, and
            // mandatory defaults to false.
            this.visibleToWorker = JsonHelper.INSTANCE.optBoolean(json, "visible_to_worker", true);
            this.visibleToCustomer = JsonHelper.INSTANCE.optBoolean(json, "visible_to_customer", true);
            this.jobTransitions = new PostList2(JsonHelper.INSTANCE.getJsonArray(json, "job_transitions"));
            this.jobStates = new StageList(JsonHelper.INSTANCE.getJsonArray(json, "job_states"));
        }
    }

    //endregion

    //region: Accessors

    public final String getName() {
        return this.name;
    }

    public final boolean isAmount() {
        // Intrinsics.areEqual is a null-safe equals, so the match is exact and case-sensitive:
        // "amount" does not match "Amount".
        return Intrinsics.areEqual(this.name, "Amount");
    }

    public final boolean isCustomerEmail() {
        return Intrinsics.areEqual(this.name, "Customer Email");
    }

    public final boolean isCustomerName() {
        return Intrinsics.areEqual(this.name, "Customer Name");
    }

    public final boolean isCustomerPhone() {
        return Intrinsics.areEqual(this.name, "Customer Phone");
    }

    public final boolean isDescription() {
        return Intrinsics.areEqual(this.name, "Description");
    }

    public final boolean isJobType() {
        return Intrinsics.areEqual(this.name, "Job Type");
    }

    public final boolean isCustomerLocation() {
        return Intrinsics.areEqual(this.name, "Customer Location");
    }

    public final boolean isMandatory() {
        return this.mandatory;
    }

    public final boolean isScheduledTime() {
        return Intrinsics.areEqual(this.name, "Scheduled Time");
    }

    public final boolean isCustomerSignature() {
        return Intrinsics.areEqual(this.name, "Customer Signature");
    }

    public final boolean isVisibleToCustomer() {
        return this.visibleToCustomer;
    }

    public final boolean isVisibleToWorker() {
        return this.visibleToWorker;
    }

    public final boolean hasJobState(@NotNull Stage state) {
        for (Stage job_state : this.jobStates) {
            // Matches by id only, so a different Stage object with the same id still counts as
            // present.
            if (Intrinsics.areEqual(job_state.getId(), state.getId())) {
                return true;
            }
        }
        return false;
    }

    public final int getTypeCode() {
        // Only four kinds get a code: Job Type gives 1, Amount 4, Customer Location 7 and
        // Scheduled Time 11. Every other name, including Customer Name, gives 0.
        if (isJobType()) {
            return 1;
        }
        if (isAmount()) {
            return 4;
        }
        if (isCustomerLocation()) {
            return 7;
        }
        return isScheduledTime() ? 11 : 0;
    }

    public final String getKey() {
        // Maps each of the nine known names to a snake_case key, for example Customer Phone to
        // customer_phone. An unknown name gives an empty string rather than null.
        if (isCustomerName()) {
            return "customer_name";
        }
        if (isCustomerEmail()) {
            return "customer_email";
        }
        if (isCustomerPhone()) {
            return "customer_phone";
        }
        if (isAmount()) {
            return "amount";
        }
        if (isCustomerLocation()) {
            return "customer_location";
        }
        if (isJobType()) {
            return "job_type";
        }
        if (isDescription()) {
            return "description";
        }
        if (isScheduledTime()) {
            return "scheduled_time";
        }
        return isCustomerSignature() ? "customer_signature" : "";
    }

    public final boolean hasJobTransition(@NotNull WorkflowTransition jobTransition) {
        for (WorkflowTransition workflowTransition : this.jobTransitions) {
            // Uses the same id comparison as hasJobState, applied to the job_transitions list.
            if (Intrinsics.areEqual(workflowTransition.getId(), jobTransition.getId())) {
                return true;
            }
        }
        return false;
    }

    //endregion
}
