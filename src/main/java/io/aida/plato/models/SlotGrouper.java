/*
 * Reducer step that groups appointments by date. Each call adds one appointment to the SlotList
 * stored under its date in the accumulator TreeMap and returns that same map.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.functional.Reducer;

public final class SlotGrouper extends Reducer {

    SlotGrouper() {
    }

    @Override
    public Object apply(Object v1, Object v2) {
        // apply casts its arguments, so v1 must be an Appointment and v2 the accumulator map.
        return this.addSlot((io.aida.plato.models.Appointment) v1, (java.util.TreeMap) v2);
    }

    public TreeMap<Date, SlotList> addSlot(Appointment slot, TreeMap<Date, SlotList> acc) {
        Intrinsics.checkParameterIsNotNull(slot, "slot");
        Intrinsics.checkParameterIsNotNull(acc, "acc");
        ArrayList it = acc.get(slot.getDate());
        // The first appointment for a date starts a new SlotList; later ones are appended in fold
        // order.
        if (it == null) {
            it = new SlotList();
        }
        SlotList slotsInList = (SlotList) it;
        slotsInList.add(slot);
        acc.put(slot.getDate(), slotsInList);
        return acc;
    }

}
