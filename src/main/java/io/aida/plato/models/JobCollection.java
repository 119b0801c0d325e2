/*
 * A typed list of Job built on BaseList, whose copy() hands the current contents to the collection
 * constructor so the copy keeps the JobCollection type.
 */
package io.aida.plato.models;

import java.util.Collection;

import io.aida.plato.components.likes.BaseList;

// The jobs a customer requested
public class JobCollection extends BaseList<Job> {

    public JobCollection() {
    }

    public JobCollection(Collection<Job> collection) {
        super(collection);
    }

    @Override
    public JobCollection copy() {
        return new JobCollection(this);
    }
}
