/*
 * A list of QuestionItem parsed from a JSON array and sorted newest first by
 * QuestionItem.compareTo. The Object-typed contains, indexOf, lastIndexOf and remove answer false
 * or -1 for anything that is not a QuestionItem, null included, and otherwise defer to ArrayList
 * through the typed helpers.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class QuestionList2 extends ArrayList<QuestionItem> {
    public QuestionList2() {
    }

    public boolean containsQuestion(QuestionItem element) {
        return super.contains(element);
    }

    public int indexOfQuestion(QuestionItem element) {
        return super.indexOf(element);
    }

    public int lastIndexOfQuestion(QuestionItem element) {
        return super.lastIndexOf(element);
    }

    public final boolean contains(final Object element) {
        if (!(element instanceof QuestionItem)) {
            return false;
        }
        return containsQuestion((QuestionItem) element);
    }

    public int count() {
        return super.size();
    }

    public final int indexOf(final Object element) {
        if (!(element instanceof QuestionItem)) {
            return -1;
        }
        return indexOfQuestion((QuestionItem) element);
    }

    public final int lastIndexOf(final Object element) {
        if (!(element instanceof QuestionItem)) {
            return -1;
        }
        return lastIndexOfQuestion((QuestionItem) element);
    }

    public boolean removeQuestion(QuestionItem element) {
        return super.remove(element);
    }

    public final boolean remove(final Object element) {
        if (!(element instanceof QuestionItem)) {
            return false;
        }
        return removeQuestion((QuestionItem) element);
    }

    @Override
    public final int size() {
        // count reads ArrayList's size directly, so routing size through it does not recurse.
        return count();
    }

    public QuestionList2(@NotNull JSONArray post) {
        super();
        int size = post.length();

        for(int i = 0; i < size; ++i) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null or non-object element aborts the parse with an exception.
            if (jsonObject == null) {
                Intrinsics.throwNpe();
            }

            this.add(new QuestionItem(jsonObject));
        }

        // Sorting once after all items are added orders the list by creation time, latest first;
        // items added later are not re-sorted.
        Collections.sort(this);
    }
}
