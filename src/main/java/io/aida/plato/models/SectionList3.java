/*
 * Holds a list of PollOption objects parsed from a JSON array in array order, with no sorting, and
 * offers lookup by id. Its Object-typed contains, indexOf, lastIndexOf and remove overrides check
 * the type first, so null or a non-PollOption argument gives false or -1 without reaching
 * ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SectionList3 extends ArrayList<PollOption> {

    public boolean containsItem(PollOption l) {
        return super.contains(l);
    }

    public int indexOfItem(PollOption l) {
        return super.indexOf(l);
    }

    public int lastIndexOfItem(PollOption l) {
        return super.lastIndexOf(l);
    }

    public final boolean contains(Object o) {
        return o instanceof PollOption && containsItem((PollOption) o);
    }

    public boolean removeItem(PollOption l) {
        return super.remove(l);
    }

    public final int indexOf(Object o) {
        return o instanceof PollOption ? indexOfItem((PollOption) o) : -1;
    }

    public final int lastIndexOf(Object o) {
        return o instanceof PollOption ? lastIndexOfItem((PollOption) o) : -1;
    }

    public final boolean remove(Object o) {
        return o instanceof PollOption && removeItem((PollOption) o);
    }

    /**
     * Delegates to count, which reads ArrayList's size directly, so the two methods do not loop
     * into each other.
     */
    public final int size() {
        return count();
    }

    public SectionList3(JSONArray sections) {
        super();
        int length = sections.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(sections, i);
            // A null entry in the array fails construction with a NullPointerException.
            if (object == null) {
                Intrinsics.throwNpe();
                throw (RuntimeException) null;
            }

            this.add(new PollOption(object));
        }

    }

    public int count() {
        return super.size();
    }

    /**
     * Returns the first option whose id equals the argument, using null-safe equality, or null
     * when none matches.
     */
    public final PollOption findById(String id) {
        for (PollOption pollOption : this) {
            if (Intrinsics.areEqual(pollOption.getId(), id)) {
                return pollOption;
            }
        }
        return null;
    }
}
