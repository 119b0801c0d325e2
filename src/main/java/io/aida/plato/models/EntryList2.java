/*
 * Holds an ordered list of Lesson objects built from a JSON array and offers lookups by id.
 * Lessons are sorted once, at construction. The footer, action and node finders ask each lesson in
 * list order and return the first non-null hit, so an id shared by two lessons resolves to the
 * earlier one.
 */
package io.aida.plato.models;

import java.util.Collections;
import java.util.Iterator;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public class EntryList2 extends BaseList<Lesson> {


    public EntryList2() {
    }

    /**
     * Intrinsics.areEqual is null-safe, so a null itemId matches a lesson whose id is null; with
     * no match the result is null.
     */
    public final Lesson findById(String itemId) {
        for (Lesson lesson : this) {
            if (Intrinsics.areEqual(lesson.getId(), itemId)) {
                return lesson;
            }
        }
        return null;
    }

    @Override
    public BaseList<Lesson> copy() {
        // The copy holds the same lesson references in the current order and is not re-sorted.
        EntryList2 list  = new EntryList2();
        list.addAll(this);
        return list;
    }

    public final Presentation findFooterById(String id) {
        Iterator<Lesson> iterator = this.iterator();

        while (iterator.hasNext()) {
            Presentation s = iterator.next().findFooterById(id);
            if (s != null) return s;
        }
        return null;
    }
    
    public final Survey2 findActionById(String id) {
        Iterator<Lesson> iterator = this.iterator();

        while (iterator.hasNext()) {
            Survey2 survey = iterator.next().findActionById(id);
            if (survey != null) return survey;
        }
        return null;
    }

    /**
     * Each array entry must be a JSON object; a null entry makes the constructor fail with a
     * NullPointerException, because throwNpe throws before the following statement runs.
     */
    public EntryList2(JSONArray contents) {
        super();
        int length = contents.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(contents, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw (RuntimeException) null;
            }

            Lesson lesson = new Lesson(object);
            this.add(lesson);
        }

        // The sort uses Lesson's own compareTo, so the order after parsing depends on that
        // comparison and not on the array order.
        Collections.sort(this);
    }

    public final Assessment findNodeById(String id) {
        Iterator<Lesson> iterator = this.iterator();

        while (iterator.hasNext()) {
            Assessment node = iterator.next().findNodeById(id);
            if (node != null) return node;
        }
        return null;
    }
}
