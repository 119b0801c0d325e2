/*
 * Holds profile categories in their natural order and treats them as one flat run of profiles,
 * first category after first category. countItems adds up the profile counts. getItemAt and
 * findCategoryIndex walk the categories with a running offset to map a flat position to a profile,
 * or to the index of the category that holds it. Both filling constructors sort after loading, so
 * flat positions always follow the sorted order.
 */
package io.aida.plato.models;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryList3 extends BaseList<ProfileCategory> {

    /**
     * Total profiles across all categories. The loop adds each category's count in its update
     * step, which runs after the cast in the body. An empty list gives 0.
     */
    public final int countItems() {
        int count = 0;



        ProfileCategory category;
        for(Iterator iterator = this.iterator(); iterator.hasNext(); count += category.getProfiles().size()) {
            Object element = iterator.next();
            category = (ProfileCategory)element;
        }

        return count;


    }



    /**
     * Maps a flat position to a profile. Example: with categories of 2 and 3 profiles, position 3
     * gives relativePosition 3 in the first category, which is not below 2, so offset becomes 2.
     * In the second category relativePosition is 1, below 3, so the second profile there is
     * returned. A position at or past the total returns null.
     */
    public final WorkProfile getItemAt(final int position) {



        int offset = 0;


        List list = (List)this;

        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            ProfileCategory category = (ProfileCategory)element;


            int relativePosition = position - offset;

            if (relativePosition < category.getProfiles().size()) {
                return category.getProfiles().get(relativePosition);
            }

            offset += category.getProfiles().size();

        }


        return null;

    }



    /**
     * Same walk as getItemAt, but it returns the category's index. catIndex is the running profile
     * offset and pos counts categories. With sizes 2 and 3, position 3 returns 1, and a position
     * at or past the total returns -1.
     */
    public final int findCategoryIndex(int position) {



        int catIndex = 0;
        int pos = 0;



        List list = (List)this;

        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            ProfileCategory s = (ProfileCategory)element;


            if (position - catIndex < s.getProfiles().size()) {
                return pos;
            }

            catIndex += s.getProfiles().size();
            ++pos;

        }

        return -1;

    }



    @Override
    public BaseList<ProfileCategory> copy() {
        // The copy goes through the collection constructor, so it is sorted again.
        return (new CategoryList3(this));
    }

    public CategoryList3(Collection<ProfileCategory> collection) {
        super(collection);
        Intrinsics.checkParameterIsNotNull(collection, "collection");
        // Sorting uses ProfileCategory's natural ordering, so the elements must be Comparable.
        Collections.sort((List)this);
    }

    public CategoryList3(JSONArray categories) {
        super();
        Intrinsics.checkParameterIsNotNull(categories, "categories");

        // Each array entry must be a JSON object. A null from getJsonObjectAt makes throwNpe raise
        // a NullPointerException, and construction stops.
        for(int i = 0; i < categories.length(); ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(categories, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new ProfileCategory(object));
        }

        Collections.sort((List)this);
    }

    public CategoryList3() {
    }
}
