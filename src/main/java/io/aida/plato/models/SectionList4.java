/*
 * ArrayList of ContentCard items parsed from a JSON array and sorted by ContentCard's natural
 * order. Overrides of the Object-taking contains, indexOf, lastIndexOf and remove pass only
 * ContentCard arguments on. Any other argument, null included, gives false or -1 without
 * searching.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SectionList4 extends ArrayList<ContentCard> {

    public boolean containsCard(ContentCard section) {
        return super.contains(section);
    }

    public int indexOfCard(ContentCard section) {
        return super.indexOf(section);
    }

    public int lastIndexOfCard(ContentCard section) {
        return super.lastIndexOf(section);
    }

    public boolean removeCard(ContentCard section) {
        return super.remove(section);
    }

    /**
     * Calls ArrayList.size directly, so size() going through size2 does not loop back.
     */
    public int size2() {
        return super.size();
    }

    public SectionList4(JSONArray sections) {
        super();
        Intrinsics.checkParameterIsNotNull(sections, "sections");

        // Each entry must be a JSON object; a null entry ends construction with a
        // NullPointerException from throwNpe.
        for(int i = 0; i < sections.length(); ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(sections, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new ContentCard(object));
        }

        // Collections.sort needs ContentCard to be Comparable, or it throws ClassCastException.
        // After it, indexes follow the card order, not the array order.
        Collections.sort((List)this);
    }


    @Override
    public final boolean contains(Object obj) {
        // A null or non-card argument returns false without searching.
        return obj instanceof ContentCard ? this.containsCard((ContentCard)obj) : false;
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof ContentCard ? this.indexOfCard((ContentCard)obj) : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof ContentCard ? this.lastIndexOfCard((ContentCard)obj) : -1;
    }

    @Override
    public final boolean remove(Object obj) {
        // Only remove(Object) is overridden; remove by index still goes straight to ArrayList.
        return obj instanceof ContentCard ? this.removeCard((ContentCard)obj) : false;
    }

    @Override
    public final int size() {
        return this.size2();
    }
}
