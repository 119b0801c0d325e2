/*
 * ArrayList of appointments parsed from JSON, with queries over them: an all-have-status check,
 * grouping by date, distinct sorted dates and filtering by year and month. groupByDate folds the
 * list through SlotGrouper into a TreeMap keyed by date, so the keys come out in ascending date
 * order. The Object-typed lookups pass only Appointment arguments on to ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.functional.CollectionOps;
import io.aida.plato.util.json.JsonHelper;

public final class SlotList extends ArrayList<Appointment> {

    public SlotList() {
    }

    @Override
    public final boolean contains(Object element) {
        return (element instanceof Appointment) ? containsSlot((Appointment) element) : false;
    }

    @Override
    public final int indexOf(Object element) {
        return (element instanceof Appointment) ? indexOfSlot((Appointment) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return (element instanceof Appointment) ? lastIndexOfSlot((Appointment) element) : -1;
    }

    @Override
    public final boolean remove(Object element) {
        return (element instanceof Appointment) ? removeSlot((Appointment) element) : false;
    }

    @Override
    public final int size() {
        // size goes through count, which reads the ArrayList size; count must not call size or the
        // two would recurse.
        return count();
    }

    public boolean containsSlot(Appointment element) {
        return super.contains(element);
    }

    public int indexOfSlot(Appointment element) {
        return super.indexOf(element);
    }

    public int lastIndexOfSlot(Appointment element) {
        return super.lastIndexOf(element);
    }

    public boolean removeSlot(Appointment element) {
        return super.remove(element);
    }

    public int count() {
        return super.size();
    }

    public final boolean allAvailable() {
        for (Appointment it : this) {
            // Returns false at the first appointment without a status; an empty list gives true.
            if (!it.hasStatus()) {
                return false;
            }
        }
        return true;
    }

    public final TreeMap<Date, SlotList> groupByDate() {
        // The fold starts from an empty TreeMap, so an empty list returns an empty map.
        Object object = CollectionOps.fold(this, new SlotGrouper(), new TreeMap());
        Intrinsics.checkExpressionValueIsNotNull(object, "Functional.reduce(this, \u2026  }\n        }, TreeMap())");
        return (TreeMap<Date, SlotList>) object;
    }

    public final ArrayList<Date> getDistinctDates() {
        ArrayList<Date> result = new ArrayList<>();
        for (Appointment slot : this) {
            Date date = slot.getDate();
            // contains uses Date equality, so two slots at the same instant give one entry, while
            // two at different times on the same day give two.
            if (!result.contains(date)) {
                result.add(date);
            }
        }
        // The dates are sorted ascending after duplicates are dropped.
        Collections.sort(result);
        return result;
    }

    public final SlotList filterByDay(Date day) {
        Intrinsics.checkParameterIsNotNull(day, "day");
        SlotList filtered = new SlotList();
        for (Appointment it : this) {
            // Matches on year and month only, so for day set to any date in a month, every slot in
            // that month is kept.
            if (it.getDate().getYear() == day.getYear() && it.getDate().getMonth() == day.getMonth()) {
                filtered.add(it);
            }
        }
        return filtered;
    }

    public SlotList(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        int n = post.length();
        for (int i = 0; i < n; i++) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null element object aborts construction with a NullPointerException.
            if (jsonObject == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.add(new Appointment(jsonObject));
        }
    }

}
