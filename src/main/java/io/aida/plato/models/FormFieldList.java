/*
 * Holds the JobField definitions of a job form, parsed from a JSON array, and answers which
 * built-in fields apply in a given Stage or on a given WorkflowTransition. Most checks scan the
 * fields for one whose name matches a fixed label, ignoring case, such as Customer Phone. They
 * then ask that field whether it belongs to the stage or transition. The is...Visible methods and
 * hasFieldsFor are thin aliases over those scans, and getActiveFields builds a new list of the
 * fields the worker sees. A field with a null name makes any name-based scan that reaches it throw
 * a NullPointerException.
 */
package io.aida.plato.models;

import kotlin.text.StringsKt;
import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class FormFieldList
        extends ArrayList<JobField> {
    public FormFieldList() {
    }

    public int getFieldCount() {
        // Calls super.size because size is answered through this method.
        return super.size();
    }

    public boolean containsField(JobField field) {
        return super.contains(field);
    }

    public final boolean contains(Object element) {
        // A non-JobField argument, null included, gives false without a search.
        return element instanceof JobField ? this.containsField((JobField) element) : false;
    }

    public boolean removeField(JobField field) {
        return super.remove(field);
    }

    public final boolean remove(Object element) {
        return element instanceof JobField ? this.removeField((JobField) element) : false;
    }

    public final int size() {
        return this.getFieldCount();
    }

    public int indexOfField(JobField field) {
        return super.indexOf(field);
    }

    public final int indexOf(Object element) {
        return element instanceof JobField ? this.indexOfField((JobField) element) : -1;
    }

    public int lastIndexOfField(JobField field) {
        return super.lastIndexOf(field);
    }

    public final int lastIndexOf(Object element) {
        return element instanceof JobField ? this.lastIndexOfField((JobField) element) : -1;
    }

    /**
     * Each array element becomes a JobField, in order. A null object at any index throws a
     * NullPointerException before the list is complete.
     */
    public FormFieldList(@NotNull JSONArray jsonArray) {
        int length = jsonArray.length();
        for (int i = 0; i < length; ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(jsonArray, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new JobField(object));
        }
    }

    @NotNull
    // Which default fields a job shows in a state, and whether a transition asks for one
    public final boolean isCustomerEmailVisible(Stage state) {
        return hasCustomerEmail(state);
    }

    public final boolean isCustomerNameVisible(Stage state) {
        return hasCustomerName(state);
    }

    public final boolean isCustomerPhoneVisible(Stage state) {
        return hasCustomerPhone(state);
    }

    public final boolean isAmountVisible(Stage state) {
        return hasAmount(state);
    }

    public final boolean isNotesVisible(Stage state) {
        // Notes visibility is decided by the field named Description, not by a field called Notes.
        return hasDescription(state);
    }

    public final boolean isLocationVisible(Stage state) {
        // Location visibility follows the Customer Location field.
        return hasCustomerLocation(state);
    }

    public final boolean isSignatureVisible(Stage state) {
        // Signature visibility uses the field's isCustomerSignature flag rather than its name.
        return hasCustomerSignature(state);
    }

    public final boolean hasFieldsFor(WorkflowTransition jobTransition) {
        // True when some field the worker sees is tied to the transition, whatever its name.
        return hasActiveTransition(jobTransition);
    }

    public final FormFieldList getActiveFields() {
        // Builds a fresh list of the fields whose isVisibleToWorker is true, in their original
        // order. This list is left unchanged, and when nothing matches the result is an empty
        // list, not null.
        FormFieldList jobFields = new FormFieldList();

        for (JobField field: this) {

            if (field.isVisibleToWorker())
                jobFields.add(field);

        }

        return jobFields;

    }

    public final boolean hasScheduledTime(@NotNull Stage stage) {
        Iterator iterator = this.iterator();

        JobField field;
        // Keeps advancing until one field both is named Scheduled Time, ignoring case, and has the
        // stage. A field with that name that lacks the stage does not stop the scan, so a later
        // field with the same name can still match. Reaching the end gives false.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            field = (JobField)iterator.next();
            if (field.getName() == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        } while(!StringsKt.equals(field.getName(),"Scheduled Time",true) || !field.hasJobState(stage));

        return true;
    }

    public final boolean hasCustomerSignature(@NotNull Stage stage) {
        Iterator iterator = this.iterator();

        JobField field;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            field = (JobField)iterator.next();
        } while(!field.isCustomerSignature() || !field.hasJobState(stage));

        return true;
    }

    public final boolean hasActiveTransition(@NotNull WorkflowTransition jobTransition) {

        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {

            JobField field = (JobField) iterator.next();

            // Unlike the name-based checks, any field counts here as long as the worker sees it
            // and it has the transition.
            if (field.isVisibleToWorker() && field.hasJobTransition(jobTransition))
                return true;

        }

        return false;

    }

    public final boolean hasRequiredField(@NotNull WorkflowTransition jobTransition) {

        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {

            JobField field = (JobField) iterator.next();

            // Counts a field when the customer can see it and it belongs to the transition.
            // Whether the worker sees it plays no part.
            if (field.isVisibleToCustomer() && field.hasJobTransition(jobTransition))
                return true;

        }

        return false;

    }

    public final boolean hasScheduledTimeTransition(@NotNull WorkflowTransition workflowTransition) {

        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {

            JobField field = (JobField) iterator.next();

            if (field.getName() == null) {
                Intrinsics.throwNpe();
            }

            // The name match, ignoring case, and the transition must both hold for the same field.
            if (StringsKt.equals(field.getName(), "Scheduled Time", true) && field.hasJobTransition(workflowTransition)) {
                return true;
            }

        }

        return false;
    }


    public final boolean hasCustomerPhone(@NotNull Stage stage) {
        Iterator iterator = this.iterator();

        JobField field;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            field = (JobField)iterator.next();
            if (field.getName() == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        } while(!StringsKt.equals(field.getName(),"Customer Phone",true) || !field.hasJobState(stage));

        return true;
    }


    public final boolean hasStateFlag(@NotNull Stage state) {

        // Reads the flag from the stage alone and ignores the fields in this list. A null flag
        // throws a NullPointerException rather than counting as false.
        Boolean canAddNotes = state.canAddNotes();
        if (canAddNotes == null) {

            Intrinsics.throwNpe();

        }

        return canAddNotes;
    }


    public final boolean hasJobTypeTransition(@NotNull WorkflowTransition jobTransition) {

        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {

            JobField field = (JobField) iterator.next();

            if (field.getName() == null) {

                Intrinsics.throwNpe();

            }

            if (StringsKt.equals(field.getName(), "Job Type", true) && field.hasJobTransition(jobTransition)) {

                return true;

            }
        }

        return false;
    }

    /**
     * Stage counterpart of hasJobTypeTransition: the field named Job Type must list this stage.
     */
    public final boolean hasJobType(@NotNull Stage state) {
        Iterator iterator = this.iterator();

        JobField field;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            field = (JobField)iterator.next();
            if (field.getName() == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        } while(!StringsKt.equals(field.getName(),"Job Type",true) || !field.hasJobState(state));

        return true;
    }

    public final boolean hasCustomerEmailTransition(@NotNull WorkflowTransition jobTransition) {

        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {

            JobField field = (JobField) iterator.next();

            if (field.getName() == null) {

                Intrinsics.throwNpe();

            }

            if (StringsKt.equals(field.getName(), "Customer Email", true) && field.hasJobTransition(jobTransition)) {

                return true;

            }
        }

        return false;
    }

    public final boolean hasCustomerEmail(@NotNull Stage state) {
        Iterator iterator = this.iterator();

        JobField field;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            field = (JobField)iterator.next();
            if (field.getName() == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        } while(!StringsKt.equals(field.getName(),"Customer Email",true)|| !field.hasJobState(state));

        return true;
    }

    public final boolean hasCustomerNameTransition(@NotNull WorkflowTransition jobTransition) {

        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {

            JobField field = (JobField) iterator.next();

            if (field.getName() == null) {

                Intrinsics.throwNpe();

            }

            if (StringsKt.equals(field.getName(), "Customer Name", true) && field.hasJobTransition(jobTransition)) {
                return true;
            }
        }

        return false;
    }

    public final boolean hasCustomerName(@NotNull Stage stage) {
        Iterator iterator = this.iterator();

        JobField field;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            field = (JobField)iterator.next();
            if (field.getName() == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        } while(!StringsKt.equals(field.getName(),"Customer Name",true) || !field.hasJobState(stage));

        return true;
    }

    public final boolean hasDescriptionTransition(@NotNull WorkflowTransition jobTransition) {

        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {

            JobField field = (JobField) iterator.next();

            if (field.getName() == null) {

                Intrinsics.throwNpe();

            }

            if (StringsKt.equals(field.getName(), "Description", true) && field.hasJobTransition(jobTransition)) {

                return true;

            }
        }

        return false;

    }

    /**
     * Name and stage must match on one field. With an Amount field on stage S1 and a Description
     * field on stage S2, hasAmount(S2) is false and hasDescription(S2) is true.
     */
    public final boolean hasAmount(@NotNull Stage stage) {
        Iterator iterator = this.iterator();

        JobField field;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            field = (JobField)iterator.next();
            if (field.getName() == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        } while(!StringsKt.equals(field.getName(),"Amount",true) || !field.hasJobState(stage));

        return true;
    }

    public final boolean hasDescription(@NotNull Stage stage) {
        Iterator iterator = this.iterator();

        JobField field;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            field = (JobField)iterator.next();
            if (field.getName() == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        } while(!StringsKt.equals(field.getName(),"Description", true) || !field.hasJobState(stage));

        return true;
    }

    public final boolean hasCustomerLocationTransition(@NotNull WorkflowTransition jobTransition) {

        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {

            JobField field = (JobField) iterator.next();

            if (field.getName() == null) {

                Intrinsics.throwNpe();

            }

            if (StringsKt.equals(field.getName(), "Customer Location", true) && field.hasJobTransition(jobTransition)) {

                return true;

            }

        }

        return false;
    }

    public final boolean hasCustomerLocation(@NotNull Stage stage) {
        Iterator iterator = this.iterator();

        JobField field;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            field = (JobField)iterator.next();
            if (field.getName() == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        } while(!StringsKt.equals(field.getName(),"Customer Location",true) || !field.hasJobState(stage));

        return true;
    }

    public final boolean hasCustomerPhoneTransition(@NotNull WorkflowTransition jobTransition) {

        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {

            JobField field = (JobField) iterator.next();

            if (field.getName() == null) {

                Intrinsics.throwNpe();

            }

            if (StringsKt.equals(field.getName(), "Customer Phone", true) && field.hasJobTransition(jobTransition)) {

                return true;

            }
        }

        return false;

    }



}
