/*
 * Parses survey questions from a JSON array and sorts them by their natural order once, at
 * construction. Lookups then work on that sorted order. findIndexById gives a position, findById
 * gives the question or null, and getIdsUpTo or selectIds give the ids of a leading run. The
 * Object overrides route only SurveyQuestion arguments to the typed ArrayList calls and answer
 * false or -1 otherwise.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class QuestionList extends ArrayList<SurveyQuestion> {
    public int count() {
        return super.size();
    }

    public boolean contains(SurveyQuestion element) {
        return super.contains(element); }

    public int indexOf(SurveyQuestion id) {
        return super.indexOf(id); }

    public int lastIndexOf(SurveyQuestion id) {
        return super.lastIndexOf(id); }

    public boolean remove(SurveyQuestion id) {
        return super.remove(id); }

    public QuestionList(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        int length = post.length();

        for (int i = 0; i < length; ++i) {
            JSONObject question = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null array element stops the parse with NullPointerException.
            if (question == null) {
                Intrinsics.throwNpe();
                throw new NullPointerException();
            }

            this.add(new SurveyQuestion(question));
        }

        // Uses SurveyQuestion's own ordering, so every index returned later refers to sorted
        // positions, not JSON order.
        Collections.sort((List)((List)this));
    }

    // Falls back to the first position when no question matches.
    public final int findIndexById(String questionId) {
        // Returns the first match after sorting. With ids [a, b, c], "b" gives 1, while both "a"
        // and an unknown id give 0, so callers cannot tell a miss from the first question.
        Intrinsics.checkParameterIsNotNull(questionId, "questionId");
        int index = 0;

        for (int i = 0; i < this.size(); ++i) {
            SurveyQuestion question = (SurveyQuestion)this.get(i);
            Intrinsics.checkExpressionValueIsNotNull(question, "this[i]");
            if (Intrinsics.areEqual((Object)question.getId(), (Object)questionId)) {
                index = i;
                break;
            }
        }

        return index;
    }

    // The ids of the first count questions
    public final TagList selectIds(int count) {
        return getIdsUpTo(count);
    }

    /**
     * Takes ids from position 0 up to, but not including, index. An index of 0 or less gives an
     * empty list. An index above size() throws IndexOutOfBoundsException from get.
     */
    public final TagList getIdsUpTo(int index) {
        TagList toRet = new TagList();

        for(int i = 0; i < index; ++i) {
            SurveyQuestion question = (SurveyQuestion)this.get(i);
            Intrinsics.checkExpressionValueIsNotNull(question, "this[i]");
            toRet.add(question.getId());
        }

        return toRet;
    }

    /**
     * Walks the list in sorted order and returns the first question with an equal id, or null when
     * none matches.
     */
    public final SurveyQuestion findById(String questionId) {
        Intrinsics.checkParameterIsNotNull(questionId, "questionId");
        Iterator iterator = ((Iterable)this).iterator();

        SurveyQuestion question;
        do {
            if (!iterator.hasNext()) return null;
            question = (SurveyQuestion)iterator.next();
        } while(!Intrinsics.areEqual((Object)question.getId(), (Object)questionId));

        return question;
    }

    @Override
    public final boolean contains(Object element) {
        boolean contains;
        if (element instanceof SurveyQuestion) {
            contains = this.contains((SurveyQuestion)element);
        } else {
            contains = false;
        }

        return contains;
    }

    @Override
    public final int indexOf(Object element) {
        int indexOf;
        if (element instanceof SurveyQuestion) {
            indexOf = this.indexOf((SurveyQuestion)element);
        } else {
            indexOf = -1;
        }

        return indexOf;
    }

    @Override
    public final int lastIndexOf(Object element) {
        int lastIndexOf;
        if (element instanceof SurveyQuestion) {
            lastIndexOf = this.lastIndexOf((SurveyQuestion)element);
        } else {
            lastIndexOf = -1;
        }

        return lastIndexOf;
    }

    @Override
    public final boolean remove(Object element) {
        boolean remove;
        if (element instanceof SurveyQuestion) {
            remove = this.remove((SurveyQuestion)element);
        } else {
            remove = false;
        }

        return remove;
    }

    @Override
    public final int size() {
        return count();
    }
}
