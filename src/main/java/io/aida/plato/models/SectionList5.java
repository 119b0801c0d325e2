/*
 * Holds Section3 models parsed from a JSON array, in array order; its only constructor takes that
 * array. The Object-typed List methods route through typed helpers. Any argument that is not a
 * Section3, null included, gets false or -1 without the list being touched.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

// A list of sections
public final class SectionList5 extends ArrayList<Section3> {
    public boolean removeSection(Section3 element) {
        return super.remove(element);
    }

    @Override
    public final boolean remove(Object element) {
        // The type test comes first, so a foreign object never reaches ArrayList. removeSection
        // calls super.remove directly and never re-enters this override.
        return element instanceof Section3 ? this.removeSection((Section3) element) : false;
    }

    @Override
    public final int size() {
        // size() goes to count(), and count() has to keep calling super.size(); if it called
        // size() the two would recurse without end.
        return this.count();
    }

    public boolean containsSection(Section3 element) {
        return super.contains(element);
    }

    public int count() {
        return super.size();
    }

    public int indexOfSection(Section3 element) {
        return super.indexOf(element);
    }

    public int lastIndexOfSection(Section3 element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final boolean contains(Object element) {
        return element instanceof Section3 ? this.containsSection((Section3) element) : false;
    }

    @Override
    public final int indexOf(Object element) {
        // -1 is the same "not found" answer that ArrayList gives, so a wrong type and an absent
        // section look alike to callers.
        return element instanceof Section3 ? this.indexOfSection((Section3) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return element instanceof Section3 ? this.lastIndexOfSection((Section3) element) : -1;
    }

    public SectionList5(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int i = 0;

        for (int length = post.length(); i < length; ++i) {
            JSONObject sectionJson = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null element stops the whole parse with a NullPointerException.
            if (sectionJson == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new Section3(sectionJson));
        }

    }
}
