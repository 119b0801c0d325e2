/*
 * Holds Label objects parsed from a JSON array, in array order. The Object-typed lookups and
 * removal reach the ArrayList versions only for Label arguments; any other argument gets false or
 * -1.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class RecordList
        extends ArrayList<Label> {
    /**
     * Reads super.size because size delegates here.
     */
    public int getRecordCount() {
        return super.size();
    }

    public boolean containsRecord(Label field) {
        return super.contains(field);
    }

    public final boolean contains(Object element) {
        return element instanceof Label ? this.containsRecord((Label) element) : false;
    }

    public boolean removeRecord(Label record) {
        return super.remove(record);
    }

    public final boolean remove(Object element) {
        return element instanceof Label ? this.removeRecord((Label) element) : false;
    }

    public final int size() {
        return this.getRecordCount();
    }

    public int indexOfRecord(Label record) {
        return super.indexOf(record);
    }

    public final int indexOf(Object element) {
        return element instanceof Label ? this.indexOfRecord((Label) element) : -1;
    }

    public int lastIndexOfRecord(Label record) {
        return super.lastIndexOf(record);
    }

    public final int lastIndexOf(Object element) {
        return element instanceof Label ? this.lastIndexOfRecord((Label) element) : -1;
    }

    /**
     * Each element becomes a Label. A null object at any index throws a NullPointerException and
     * stops parsing.
     */
    public RecordList(@NotNull JSONArray jsonPost) {
        int length = jsonPost.length();
        for (int i = 0; i < length; ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(jsonPost, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new Label(object));
        }
    }
}
