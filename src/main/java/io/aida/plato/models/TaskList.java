/*
 * Holds the job additional fields parsed from a JSON array and answers which of them apply to a
 * given workflow transition or stage. Fields count only when they are visible to the side being
 * asked about, worker or customer. forState and hasFieldsFor are worker-side shortcuts. The
 * filters build new TaskLists and keep the original order, leaving this list unchanged. The Object
 * overrides pass only JobAdditionalField arguments on to ArrayList and answer false or -1 for
 * anything else.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public class TaskList extends ArrayList<JobAdditionalField> {
    /**
     * True at the first field that is both visible to workers and attached to the transition; an
     * empty list gives false.
     */
    public final boolean hasWorkerTransition(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");
        for (JobAdditionalField field : this) {
            if (field.isVisibleToWorker() && field.hasJobTransition(jobTransition)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The customer-side form of hasWorkerTransition: a field must be visible to customers and
     * attached to the transition.
     */
    public final boolean hasCustomerTransition(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");
        for (JobAdditionalField field : this) {
            if (field.isVisibleToCustomer() && field.hasJobTransition(jobTransition)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The same as filterWorkerState; there is no customer-side shortcut for this.
     */
    public final TaskList forState(Stage jobState) {
        return filterWorkerState(jobState);
    }

    public final boolean hasFieldsFor(WorkflowTransition jobTransition) {
        return hasWorkerTransition(jobTransition);
    }

    /**
     * Collects the worker-visible fields that belong to the stage into a new list. For example,
     * with fields [A worker+stage, B customer only, C worker other stage], only A is returned.
     */
    public final TaskList filterWorkerState(final Stage jobState) {
        Intrinsics.checkParameterIsNotNull(jobState, "jobState");
        TaskList result = new TaskList();

        for (JobAdditionalField field : this) {
            if (field.isVisibleToWorker() && field.hasJobState(jobState)) {
                result.add(field);
            }
        }

        return result;
    }

    /**
     * Collects the customer-visible fields that belong to the stage into a new list, keeping their
     * order.
     */
    public final TaskList filterCustomerState(final Stage jobState) {
        Intrinsics.checkParameterIsNotNull(jobState, "jobState");
        TaskList result = new TaskList();

        for (JobAdditionalField field : this) {
            if (field.isVisibleToCustomer() && field.hasJobState(jobState)) {
                result.add(field);
            }
        }

        return result;
    }

    public TaskList() {
    }

    public int count() {
        return super.size();
    }

    public boolean contains(JobAdditionalField element) {
        return super.contains(element);
    }

    public int indexOf(JobAdditionalField element) {
        return super.indexOf(element);
    }

    public int lastIndexOf(JobAdditionalField element) {
        return super.lastIndexOf(element);
    }

    public boolean remove(JobAdditionalField element) {
        return super.remove(element);
    }

    @Override
    public final boolean contains(Object element) {
        boolean contains;
        if (element instanceof JobAdditionalField) {
            contains = this.contains((JobAdditionalField)element);
        } else {
            contains = false;
        }

        return contains;
    }

    @Override
    public final int indexOf(Object element) {
        int indexOf;
        if (element instanceof JobAdditionalField) {
            indexOf = this.indexOf((JobAdditionalField)element);
        } else {
            indexOf = -1;
        }

        return indexOf;
    }

    @Override
    public final int lastIndexOf(Object element) {
        int lastIndexOf;
        if (element instanceof JobAdditionalField) {
            lastIndexOf = this.lastIndexOf((JobAdditionalField)element);
        } else {
            lastIndexOf = -1;
        }

        return lastIndexOf;
    }

    @Override
    public final boolean remove(Object element) {
        boolean remove;
        if (element instanceof JobAdditionalField) {
            // The cast selects the typed overload, which calls super.remove; this avoids recursing
            // into this override.
            remove = this.remove((JobAdditionalField)element);
        } else {
            remove = false;
        }

        return remove;
    }

    @Override
    public final int size() {
        return count();
    }

    public TaskList(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        int length = post.length();

        for (int i = 0; i < length; ++i) {
            JSONObject question = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A non-object array element makes getJsonObjectAt return null and stops parsing with
            // NullPointerException.
            if (question == null) {
                Intrinsics.throwNpe();
                throw new NullPointerException();
            }

            this.add(new JobAdditionalField(question));
        }
    }
}
