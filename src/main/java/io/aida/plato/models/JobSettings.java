/*
 * Turns a job configuration object into lists of states, extra fields, field groups, default
 * fields, categories and report permissions, plus a worker flag. It then answers which of those
 * apply to a given workflow transition and audience. Each filter makes a new list in one pass over
 * a stored list, so results keep the stored order and can be changed without touching the
 * settings. The short methods near the end are alternate names that forward to those filters.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class JobSettings extends JsonModel {
    private final StageList jobStates;
    /**
     * Holds JobAdditionalField elements, filtered by the getAdditionalFieldsFor methods.
     */
    private final TaskList additionalFields;
    /**
     * Holds JobDefinition elements, filtered by getDefinitionsAllowing and
     * getDefinitionsRequiring.
     */
    private final JobDefinitionList fieldGroups;
    /**
     * Holds JobField elements; every form-field filter below starts from this list.
     */
    private final FormFieldList defaultFields;
    private final JobCategoryList categories;
    private final PermissionList jobReports;
    private final boolean worker;

    public final FormFieldList getDefaultJobFields() {
        return this.defaultFields;
    }

    /**
     * Picks the default fields that are visible to the customer, in stored order. No transition is
     * checked.
     */
    public final FormFieldList getMandatoryJobFields() {

        FormFieldList _fileds = new FormFieldList();

        List jobFields = (List) this.defaultFields;
        Iterator iterator = jobFields.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            JobField jobField = (JobField) element;

            if (jobField.isVisibleToCustomer()) {
                _fileds.add(jobField);
            }

        }


        return _fileds;

    }

    /**
     * Picks the default fields that are visible to the worker, in stored order. No transition is
     * checked.
     */
    public final FormFieldList getOptionalJobFields() {

        FormFieldList _fileds = new FormFieldList();

        List jobFields = (List) this.defaultFields;
        Iterator iterator = jobFields.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            JobField jobField = (JobField) element;

            if (jobField.isVisibleToWorker()) {
                _fileds.add(jobField);
            }

        }


        return _fileds;


    }

    public final JobCategoryList getJobCategories() {
        return this.categories;
    }

    public final PermissionList getJobReports() {
        return this.jobReports;
    }

    public final StageList getJobStates() {
        return this.jobStates;
    }

    public final boolean isWorker() {
        return this.worker;
    }

    /**
     * Field groups whose allowsTransition accepts the transition. hasFieldGroupsFor and
     * jobDefinitionsFor are built on this.
     */
    public final JobDefinitionList getDefinitionsAllowing(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");

        JobDefinitionList matching = new JobDefinitionList();

        List jobs = (List) this.fieldGroups;

        Iterator iterator = jobs.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            JobDefinition job = (JobDefinition) element;

            if (job.allowsTransition(jobTransition)) {
                matching.add(job);
            }

        }

        return matching;


    }

    /**
     * Field groups whose requiresTransition accepts the transition. hasOptionalFieldGroupsFor and
     * optionalJobDefinitionsFor are built on this.
     */
    public final JobDefinitionList getDefinitionsRequiring(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");

        JobDefinitionList matching = new JobDefinitionList();

        List jobs = (List) this.fieldGroups;

        Iterator iterator = jobs.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();


            JobDefinition job = (JobDefinition) element;

            if (job.requiresTransition(jobTransition)) {
                matching.add(job);
            }

        }

        return matching;

    }

    /**
     * A field is kept only if both tests pass, customer visibility and the transition. A field
     * visible to the customer but tied to another transition is left out.
     */
    public final TaskList getAdditionalFieldsForCustomer(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");

        TaskList result = new TaskList();

        TaskList tasks = (TaskList) this.additionalFields;

        Iterator iterator = tasks.iterator();

        while (iterator.hasNext()) {


            Object element = iterator.next();
            JobAdditionalField task = (JobAdditionalField) element;

            if (task.isVisibleToCustomer() && task.hasJobTransition(jobTransition)) {
                result.add(task);
            }

        }

        return result;
    }

    /**
     * Worker version of the extra-field filter: the worker must be able to see the field and it
     * must be tied to the transition.
     */
    public final TaskList getAdditionalFieldsForWorker(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");

        TaskList result = new TaskList();

        TaskList tasks = (TaskList) this.additionalFields;

        Iterator iterator = tasks.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            JobAdditionalField task = (JobAdditionalField) element;

            if (task.isVisibleToWorker() && task.hasJobTransition(jobTransition)) {
                result.add(task);
            }

        }

        return result;
    }

    /**
     * Default fields the customer can see that are also tied to the transition, in stored order.
     */
    public final FormFieldList getFormFieldsForCustomer(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");

        FormFieldList result = new FormFieldList();

        FormFieldList fields = (FormFieldList) this.defaultFields;

        Iterator iterator = fields.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            JobField field = (JobField) element;

            if (field.isVisibleToCustomer() && field.hasJobTransition(jobTransition)) {
                result.add(field);
            }


        }

        return result;
    }

    /**
     * Default fields the worker can see that are also tied to the transition, in stored order.
     */
    public final FormFieldList getFormFieldsForWorker(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");

        FormFieldList result = new FormFieldList();

        FormFieldList fields = (FormFieldList) this.defaultFields;

        Iterator iterator = fields.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();

            JobField field = (JobField) element;

            if (field.isVisibleToWorker() && field.hasJobTransition(jobTransition)) {
                result.add(field);
            }
        }


        return result;
    }

    public final boolean hasFieldGroupsFor(WorkflowTransition jobTransition) {


        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");
        // Builds the whole matching list just to test its size. The result is true when at least
        // one group allows the transition.
        return this.getDefinitionsAllowing(jobTransition).size() > 0;
    }

    public final boolean hasOptionalFieldGroupsFor(WorkflowTransition jobTransition) {
        Intrinsics.checkParameterIsNotNull(jobTransition, "jobTransition");
        // True when at least one group requires the transition.
        return this.getDefinitionsRequiring(jobTransition).size() > 0;
    }

    // The fields of a transition as the job screens ask for them: the worker's ones, and the customer's
    // ("optional") ones
    public final TaskList taskListFor(WorkflowTransition jobTransition) {
        return getAdditionalFieldsForWorker(jobTransition);
    }

    public final TaskList optionalTaskListFor(WorkflowTransition jobTransition) {
        return getAdditionalFieldsForCustomer(jobTransition);
    }

    /**
     * Gives the same customer list as optionalTaskListFor.
     */
    public final TaskList additionalFieldsFor(WorkflowTransition jobTransition) {
        return getAdditionalFieldsForCustomer(jobTransition);
    }

    public final JobDefinitionList jobDefinitionsFor(WorkflowTransition jobTransition) {
        return getDefinitionsAllowing(jobTransition);
    }

    public final JobDefinitionList optionalJobDefinitionsFor(WorkflowTransition jobTransition) {
        return getDefinitionsRequiring(jobTransition);
    }

    /**
     * userFieldsFor gives the worker's form fields. optionalUserFieldsFor and jobFieldsFor both
     * give the customer's.
     */
    public final FormFieldList userFieldsFor(WorkflowTransition jobTransition) {
        return getFormFieldsForWorker(jobTransition);
    }

    public final FormFieldList optionalUserFieldsFor(WorkflowTransition jobTransition) {
        return getFormFieldsForCustomer(jobTransition);
    }

    public final FormFieldList jobFieldsFor(WorkflowTransition jobTransition) {
        return getFormFieldsForCustomer(jobTransition);
    }

    // The job types to choose from
    public final JobCategoryList getAdditionalOptions() {
        return getJobCategories();
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter what the
     * filters see.
     */
    public final JobDefinitionList getFieldGroups() {
        return this.fieldGroups;
    }

    /**
     * Also returns the stored list itself.
     */
    public final TaskList getAdditionalFields() {
        return this.additionalFields;
    }

    public JobSettings(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.jobStates = new StageList(JsonHelper.INSTANCE.getJsonArray(json, "job_states"));
        this.additionalFields = new TaskList(JsonHelper.INSTANCE.getJsonArray(json, "additional_job_fields"));
        this.fieldGroups = new JobDefinitionList(JsonHelper.INSTANCE.getJsonArray(json, "additional_job_field_groups"));
        this.defaultFields = new FormFieldList(JsonHelper.INSTANCE.getJsonArray(json, "default_job_fields"));
        this.categories = new JobCategoryList(JsonHelper.INSTANCE.getJsonArray(json, "job_categories"));
        new PostList3(JsonHelper.INSTANCE.getJsonArray(json, "workforce_stores"));
        this.jobReports = new PermissionList(JsonHelper.INSTANCE.getJsonArray(json, "job_reports"));
        // The worker flag is false when "is_worker" is missing.
        this.worker = JsonHelper.INSTANCE.optBoolean(json, "is_worker", false);
    }
}
