/*
 * Holds an ordered list of form groups and treats their visible fields as one flat, numbered
 * sequence for a given user. The number of visible fields in each group, taken in list order,
 * decides which group a flat index falls in and at what offset. findGroupIndex and
 * getVisibleFieldAt walk the groups the same way, so they agree on the mapping. The getGroups,
 * getCategories and getSections aliases return this same list, not a copy.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Iterator;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FormItemList extends BaseList<FormItem> {

    public FormItemList() {
    }

    /**
     * Sums the visible fields over all groups, which is the length of the flat sequence that the
     * index methods accept.
     */
    public final int countVisibleFields(User user) {
        int count = 0;
            Iterator<FormItem> iterator = this.iterator();
            while (iterator.hasNext()) {
                count += iterator.next().countVisibleFields(user);
            }
            return count;
    }

    /**
     * Maps a flat field index to the index of its group. With visible counts 2 and 3, indices 0–1
     * give 0, indices 2–4 give 1, and 5 gives -1. A negative index already satisfies the first
     * comparison, so it returns 0.
     */
    public final int findGroupIndex(int fieldIndex, User user) {
        int counted = 0;
        int counter = 0;
        Iterator<FormItem> iterator = this.iterator();
        while (iterator.hasNext()) {
            FormItem group = iterator.next();
            int remaining = fieldIndex - counted;
            if (remaining < group.countVisibleFields(user)) return counter;
            // The visible count is computed a second time here, so each group is filtered twice
            // per step.
            counted += group.countVisibleFields(user);
            ++counter;
        }
        return -1;
    }

    /**
     * Same walk as findGroupIndex, but it returns the field itself. With counts 2 and 3, index 3
     * leaves remaining 1 in the second group, so that group's second visible field is returned. An
     * index past the end gives null.
     */
    public final AdditionalField getVisibleFieldAt(int index, User user) {
        int counted = 0;
            Iterator<FormItem> iterator = this.iterator();

            while (iterator.hasNext()) {
                FormItem group = iterator.next();
                int remaining = index - counted;
                if (remaining < group.getVisibleFields(user).size()) return group.getVisibleFields(user).get(remaining);
                counted += group.getVisibleFields(user).size();
            }

        return null;
    }

    @Override
    public BaseList<FormItem> copy() {
        return new FormItemList(this);
    }

    /**
     * Keeps only groups that have at least one secondary field; primary fields play no part in
     * this check.
     */
    public final FormItemList filterNonEmpty() {
        FormItemList filteredList = new FormItemList();
        Iterator<FormItem> iterator = this.iterator();

        while(iterator.hasNext()) {
            FormItem item = iterator.next();
            if (item.getSecondaryFields().size() > 0) filteredList.add(item);
        }

        return filteredList;
    }

    // The groups, as the ticket screens name them
    public final FormItemList getGroups() {
        // Returns the receiver itself, so changes made through any alias show up in all of them.
        return this;
    }

    public final FormItemList getCategories() {
        return this;
    }

    public final FormItemList getSections() {
        return this;
    }

    public FormItemList(Collection<FormItem> collection) {
        super(collection);
    }

    /**
     * A null array entry fails the constructor with a NullPointerException. The items keep the
     * array order, with no sorting.
     */
    public FormItemList(JSONArray contents) {
        super();
        int length = contents.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(contents, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw (RuntimeException) null;
            }

            FormItem item = new FormItem(object);
            this.add(item);
        }
    }
}
