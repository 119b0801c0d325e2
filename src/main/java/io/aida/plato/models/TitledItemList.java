/*
 * An ArrayList of TitledItem values whose Object-typed contains, indexOf, lastIndexOf and remove
 * first check that the argument is a TitledItem and then call typed helpers that go straight to
 * ArrayList. Null or any other type gives false or -1. size goes through count, which reads
 * ArrayList's size directly, so the two never call each other.
 */
package io.aida.plato.models;

import java.util.ArrayList;

public class TitledItemList<T extends TitledItem> extends ArrayList<TitledItem> {
    public boolean containsItem(TitledItem n) {
        return super.contains(n);
    }

    public int indexOfItem(TitledItem n) {
        return super.indexOf(n);
    }

    public int lastIndexOfItem(TitledItem n) {
        return super.lastIndexOf(n);
    }

    public final boolean contains(Object o) {
        return o instanceof TitledItem && containsItem((TitledItem) o);
    }

    public boolean removeItem(TitledItem n) {
        return super.remove(n);
    }

    public final int indexOf(Object o) {
        return o instanceof TitledItem ? indexOfItem((TitledItem) o) : -1;
    }

    public final int lastIndexOf(Object o) {
        return o instanceof TitledItem ? lastIndexOfItem((TitledItem) o) : -1;
    }

    /**
     * Only removal by object is narrowed; remove(int) still removes by position.
     */
    public final boolean remove(Object o) {
        return o instanceof TitledItem && removeItem((TitledItem) o);
    }

    public final int size() {
        return count();
    }

    public int count() {
        return super.size();
    }
}
