/*
 * A list of Language objects parsed one per element from a JSON array, or empty from the
 * no-argument constructor. The Object-typed contains, indexOf, lastIndexOf and remove accept only
 * a Language and give false or -1 for anything else. Otherwise they go through the typed section
 * methods to the inherited ArrayList ones.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SectionList2 extends ArrayList<Language> {


    public boolean containsSection(Language language) {
        return super.contains(language);
    }

    public int indexOfSection(Language language) {
        return super.indexOf(language);
    }

    public int lastIndexOfSection(Language language) {
        return super.lastIndexOf(language);
    }

    public final boolean contains(final Object o) {
        return o instanceof Language && this.containsSection((Language)o);
    }

    public boolean removeSection(Language language) {
        return super.remove(language);
    }

    public final int indexOf(final Object o) {
        if (o instanceof Language) {
            return this.indexOfSection((Language)o);
        }
        return -1;
    }

    public final int lastIndexOf(final Object o) {
        if (o instanceof Language) {
            return this.lastIndexOfSection((Language)o);
        }
        return -1;
    }

    /**
     * remove(int) by index is not affected by this override.
     */
    public final boolean remove(final Object o) {
        return o instanceof Language && this.removeSection((Language)o);
    }

    public final int size() {
        return this.count();
    }

    public SectionList2(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        for (int length = post.length(), i = 0; i < length; ++i) {
            final JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (jsonObjectAt == null) {
                // If getJsonObjectAt yields null for an element, the whole parse fails with a
                // NullPointerException.
                Intrinsics.throwNpe();
            }
            this.add(new Language(jsonObjectAt));
        }
    }

    public SectionList2() {
    }

    /**
     * Calls super.size() because size() delegates here; calling size() would recurse without end.
     */
    public int count() {
        return super.size();
    }
}
