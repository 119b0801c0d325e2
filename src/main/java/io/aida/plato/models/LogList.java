/*
 * Holds check-in event records parsed from a JSON array and totals the guests they carry. The
 * Object-typed contains, indexOf, lastIndexOf and remove overrides forward only EventRecord
 * arguments to the typed helpers, which call ArrayList; any other type yields false or -1. size()
 * goes through count() to super.size(). The sums fold over all records from 0, and the two group
 * methods split the list into new LogLists keyed by location or ticket id.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.functional.Functional;
import io.aida.plato.functional.Reducer;
import io.aida.plato.util.json.JsonHelper;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LogList extends ArrayList<EventRecord> {
  public LogList() {
  }

  public boolean containsLog(EventRecord log) {
    return super.contains(log);
  }

  public int indexOfLog(EventRecord log) {
    return super.indexOf(log);
  }

  public int lastIndexOfLog(EventRecord log) {
    return super.lastIndexOf(log);
  }

  public final boolean contains(Object element) {
    if (element instanceof EventRecord) {
      return this.containsLog((EventRecord)element);
    } else {
      return false;
    }
  }

  public boolean removeLog(EventRecord log) {
    return super.remove(log);
  }

  // The guests checked in with the logged tickets
  public final int getCheckedInAdults() {
    // Adults live in sumDuration. For records (2 adults, 1 kid) and (3 adults, 0 kids) this is 5.
    return this.sumDuration();
  }

  public final int getCheckedInKids() {
    // Kids live in sumPoints. The same two records give 1.
    return this.sumPoints();
  }

  public final int getCheckedInCount() {
    return this.sumAll();
  }

  public final int sumAll() {
    // Adults plus kids. The example above gives 5 + 1 = 6.
    return this.sumDuration() + this.sumPoints();
  }

  public final int sumPoints() {
    // An empty list returns 0 without reducing. Otherwise each record's kids count is added to a
    // running total seeded with 0.
    return this.size() != 0 ? ((Number)Functional.reduce(this, new Reducer<EventRecord, Integer>() {
      /**
       * @param input Current input value;
       * @param total Previous output value.
       */
      @Override
      public Integer apply(EventRecord input, Integer total) {
        Intrinsics.checkParameterIsNotNull(input, "input");
        if (total == null) {
          Intrinsics.throwNpe();
        }
        Integer kids = input.getKids();
        // A record whose kids value is null throws a NullPointerException for the whole sum, not a
        // skipped record.
        if (kids == null) {
          Intrinsics.throwNpe();
        }
        return total + kids;
      }
    }, 0)).intValue() : 0;
  }

  public final int indexOf(Object element) {
    return element instanceof EventRecord ? this.indexOfLog((EventRecord)element) : -1;
  }

  public final int lastIndexOf(Object element) {
    return element instanceof EventRecord ? this.lastIndexOfLog((EventRecord)element) : -1;
  }

  public final boolean remove(Object element) {
    return element instanceof EventRecord ? this.removeLog((EventRecord)element) : false;
  }

  public final int size() {
    // count() must call super.size(). Calling size() there would recurse without end.
    return this.count();
  }

  public LogList(@NotNull JSONArray logs) {
    super();
    Intrinsics.checkParameterIsNotNull(logs, "logs");
    int index = 0;

    for(int length = logs.length(); index < length; ++index) {
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      JSONObject object = jsonHelper.getJsonObjectAt(logs, index);
      if (object == null) {
        // A non-object element stops parsing with a NullPointerException, and earlier elements
        // stay added.
        Intrinsics.throwNpe();
      }

      this.add(new EventRecord(object));
    }

  }

  public int count() {
    return super.size();
  }

  @NotNull
  public final HashMap<String, LogList> groupByLocation() {
    // Records keep their list order inside each group. A null location id is a legal HashMap key
    // and forms its own group.
    HashMap<String, LogList> grouped = new HashMap<>();
    Iterator<EventRecord> iterator = this.iterator();

    while(iterator.hasNext()) {
      EventRecord log = iterator.next();
      if (!grouped.containsKey(log.getLocationId())) {
        grouped.put(log.getLocationId(), new LogList());
      }

      // Always present here because the key was added just above when missing.
      LogList group = grouped.get(log.getLocationId());
      if (group == null) {
        Intrinsics.throwNpe();
      }

      group.add(log);
    }

    return grouped;
  }

  @NotNull
  public final HashMap<String, LogList> groupByTicket() {
    // Same grouping as groupByLocation, keyed by ticket id. Each record lands in exactly one
    // group.
    HashMap<String, LogList> grouped = new HashMap<>();
    Iterator<EventRecord> iterator = this.iterator();

    while(iterator.hasNext()) {
      EventRecord log = iterator.next();
      if (!grouped.containsKey(log.getTicketId())) {
        grouped.put(log.getTicketId(), new LogList());
      }

      LogList group = grouped.get(log.getTicketId());
      if (group == null) {
        Intrinsics.throwNpe();
      }

      group.add(log);
    }

    return grouped;
  }

  public final int sumDuration() {
    // Despite the name, this adds each record's adults count, starting from 0. An empty list
    // returns 0.
    return this.size() != 0 ? ((Number)Functional.reduce(this, new Reducer<EventRecord, Integer>() {
      /**
       * @param input Current input value;
       * @param total Previous output value.
       */
      @Override
      public Integer apply(EventRecord input, Integer total) {
        Intrinsics.checkParameterIsNotNull(input, "input");
        if (total == null) {
          Intrinsics.throwNpe();
        }
        Integer adults = input.getAdults();
        // A null adults value aborts the sum with a NullPointerException.
        if (adults == null) {
          Intrinsics.throwNpe();
        }
        return total + adults;
      }
    }, 0)).intValue() : 0;
  }
}
