/*
 * Parses a workflow stage from JSON: a required id, an optional title, customer and worker
 * messages, a list of job transitions, a position, a default flag and a can-add-notes flag.
 * findCurrentTransition links the stage to the transition that leads into it, which StageList uses
 * to find the transition into its default stage.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class Stage extends BaseTile<Stage> {
    @NotNull private final String id;
    
    @Nullable private final String title;
    
    @Nullable private final String customerMessage;
    
    @Nullable private final String workerMessage;
    
    @NotNull private final PostList2 jobTransitions;
    
    private final boolean isDefault;
    
    /**
     * Declared as a nullable Boolean, but filled from optBoolean with false passed as the
     * fallback.
     */
    @Nullable private final Boolean canAddNotes;
    
    @Override
    public int getPosition() {
        return this.position;
    }
    
    private final int position;

    public Stage(@NotNull final JSONObject json) {
        super(json.toString());
        String value = JsonHelper.INSTANCE.getString(json, "id");

        // id is required: a null from getString makes the constructor throw a
        // NullPointerException.
        if (value == null) {
            Intrinsics.throwNpe();
        }

        this.id = value;
        value = JsonHelper.INSTANCE.getString(json, "customer_message");
        this.customerMessage = value;
        value = JsonHelper.INSTANCE.optString(json, "title", "");
        this.title = value;
        this.jobTransitions = new PostList2(JsonHelper.INSTANCE.getJsonArray(json, "job_transitions"));
        // position is read with 0 as the fallback and is what the getPosition override returns.
        this.position = JsonHelper.INSTANCE.optInt(json, "position", 0);
        this.isDefault = JsonHelper.INSTANCE.optBoolean(json, "is_default", false);
        value = JsonHelper.INSTANCE.getString(json, "worker_message");
        this.workerMessage = value;
        Boolean canAddNotes = JsonHelper.INSTANCE.optBoolean(json, "can_add_notes", false);
        this.canAddNotes = canAddNotes;
    }
    
    @NotNull
    public final PostList2 getJobTransitions() {
        return jobTransitions;
    }

    @Nullable
    public final WorkflowTransition findCurrentTransition() {

        // Returns the first transition, in list order, whose target state id equals this stage's
        // id, or null when none does. Example: with transitions to "a" and then to this stage's id
        // "b", the second one is returned.
        for (WorkflowTransition transition : jobTransitions) {
            if (Intrinsics.areEqual(transition.getToStateId(), id)) {
                return transition;
            }
        }

        return null;
    }
    
    @Nullable
    public final String getWorkerMessage() {
        return this.workerMessage;
    }
    
    public final boolean isDefault() {
        return this.isDefault;
    }
    
    @NotNull
    public final String getId() {
        return this.id;
    }
    
    @Nullable
    public final String getTitle() {
        return this.title;
    }
    
    @Nullable
    public final Boolean canAddNotes() {
        return this.canAddNotes;
    }
    
    @Nullable
    public final String getCustomerMessage() {
        return this.customerMessage;
    }
}
