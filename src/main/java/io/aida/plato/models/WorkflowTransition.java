/*
 * Reads a workflow transition JSON object: its id, target state, title, worker and customer
 * notices, and four flags for who sees it and whether a workforce store must be picked. Both state
 * ids must be present, or construction throws NullPointerException, but only the target state id
 * is kept.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class WorkflowTransition extends JsonModel {
    private final String title;

    private final  String workerNotice;
    private final boolean selectWorkforceStore;

    public final String getWorkerNotice() {
        return this.workerNotice;
    }

    public final boolean isSelectWorkforceStore() {
        return this.selectWorkforceStore;
    }


    private final String transitionId;

    private final String customerNotice;

    private final String toStateId;

    public final String getCustomerNotice() {
        return this.customerNotice;
    }

    public final boolean isVisibleToCustomer() {
        return this.visibleToCustomer;
    }

    private final boolean visibleToCustomer;

    public final boolean isVisibleOnlyIfAssigned() {
        return this.visibleOnlyIfAssigned;
    }

    private final boolean visibleOnlyIfAssigned;

    private final boolean visibleToWorker;



    public final String getId() {
        return this.transitionId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getToStateId() {
        return toStateId;
    }

    public final boolean isVisibleToWorker() {
        return this.visibleToWorker;
    }


    public WorkflowTransition(JSONObject json) {
        super(json.toString());
        // Unlike the state ids, the id gets no null check.
        this.transitionId = JsonHelper.INSTANCE.getString2(json, "id");
        // from_state_id only has to exist; after the check the same variable is reused for the
        // target state.
        String stateId = JsonHelper.INSTANCE.getString2(json, "from_state_id");
        if (stateId == null) {
            throw new NullPointerException();
        }

        stateId = JsonHelper.INSTANCE.getString2(json, "to_state_id");
        if (stateId == null) {
            throw new NullPointerException();
        }

        this.toStateId = stateId;
        this.title = JsonHelper.INSTANCE.getString2(json, "title");
        this.workerNotice = JsonHelper.INSTANCE.getString2(json, "worker_notice");
        this.customerNotice = JsonHelper.INSTANCE.getString2(json, "customer_notice");
        // Worker and customer visibility default to false, so the transition stays hidden unless
        // these keys are set.
        this.visibleToWorker = JsonHelper.INSTANCE.optBoolean(json, "visible_to_worker", false);
        this.visibleToCustomer = JsonHelper.INSTANCE.optBoolean(json, "visible_to_customer", false);
        // Unlike the other flags this defaults to true, so a transition without the key is shown
        // only when assigned.
        this.visibleOnlyIfAssigned = JsonHelper.INSTANCE.optBoolean(json, "visible_only_if_assigned", true);
        this.selectWorkforceStore = JsonHelper.INSTANCE.optBoolean(json, "select_workforce_store", false);
    }
}
