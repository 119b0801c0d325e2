/*
 * ArrayList of JobDefinition parsed from a JSON array, with filters that keep the definitions
 * having fields for a given stage. The Object-typed contains, indexOf, lastIndexOf and remove turn
 * away arguments that are not JobDefinition and pass the rest to typed variants that call
 * ArrayList. size goes through count, which reads the ArrayList size.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;

public final class JobDefinitionList extends ArrayList<JobDefinition> {

    public JobDefinitionList() {
    }

    public boolean containsJob(JobDefinition element) {
        return super.contains(element);
    }

    public int indexOfJob(JobDefinition element) {
        return super.indexOf(element);
    }

    public int lastIndexOfJob(JobDefinition element) {
        return super.lastIndexOf(element);
    }

    public boolean removeJob(JobDefinition element) {
        return super.remove(element);
    }

    @Override
    public final boolean contains(Object element) {
        // A non-JobDefinition argument gives false here, and -1 from the index lookups below,
        // without reaching ArrayList.
        return (element instanceof JobDefinition) ? containsJob((JobDefinition) element) : false;
    }

    @Override
    public final int indexOf(Object element) {
        return (element instanceof JobDefinition) ? indexOfJob((JobDefinition) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return (element instanceof JobDefinition) ? lastIndexOfJob((JobDefinition) element) : -1;
    }

    @Override
    public final boolean remove(Object element) {
        return (element instanceof JobDefinition) ? removeJob((JobDefinition) element) : false;
    }

    @Override
    public final int size() {
        return count();
    }

    public final JobDefinitionList forState(Stage jobState) {
        // forState gives the same result as filterWithFields.
        return filterWithFields(jobState);
    }

    public final JobDefinitionList filterWithFields(Stage jobState) {
        Intrinsics.checkParameterIsNotNull(jobState, "jobState");
        JobDefinitionList filtered = new JobDefinitionList();
        for (JobDefinition it : this) {
            // A definition stays only if it has at least one field for the stage; each check
            // builds a fresh field list through getFieldsForState.
            if (it.getFieldsForState(jobState).size() > 0) {
                filtered.add(it);
            }
        }
        return filtered;
    }

    public final JobDefinitionList filterWithOptionalFields(Stage jobState) {
        Intrinsics.checkParameterIsNotNull(jobState, "jobState");
        JobDefinitionList filtered = new JobDefinitionList();
        for (JobDefinition it : this) {
            // Same rule as filterWithFields, but it counts the optional fields for the stage.
            if (it.getOptionalFieldsForState(jobState).size() > 0) {
                filtered.add(it);
            }
        }
        return filtered;
    }

    /**
     * count must keep calling super.size(), because size calls count and the two would otherwise
     * recurse without end.
     */
    public int count() {
        return super.size();
    }

    public JobDefinitionList(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        int n = post.length();
        for (int i = 0; i < n; i++) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // Any null element aborts parsing of the whole array with a NullPointerException.
            if (jsonObject == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.add(new JobDefinition(jsonObject));
        }
    }

}
