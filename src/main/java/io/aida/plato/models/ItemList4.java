/*
 * An ArrayList of CategorizedItem whose Object-typed lookup and removal methods answer "not found"
 * (false or -1) for any argument that is not a CategorizedItem, and otherwise delegate to
 * ArrayList. copy builds a new list from the current elements.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Collection;

public final class ItemList4 extends ArrayList<CategorizedItem> {
    public boolean containsItem(CategorizedItem item) {
        return super.contains(item);
    }

    public int indexOfItem(CategorizedItem item) {
        return super.indexOf(item);
    }

    public int lastIndexOfItem(CategorizedItem item) {
        return super.lastIndexOf(item);
    }

    public boolean removeItem(CategorizedItem item) {
        return super.remove(item);
    }

    public int size4() {
        return super.size();
    }

    @Override
    public final boolean contains(Object x) {
        return x instanceof CategorizedItem ? this.containsItem((CategorizedItem)x) : false;
    }

    @Override
    public final int indexOf(Object x) {
        return x instanceof CategorizedItem ? this.indexOfItem((CategorizedItem)x) : -1;
    }

    @Override
    public final int lastIndexOf(Object x) {
        return x instanceof CategorizedItem ? this.lastIndexOfItem((CategorizedItem)x) : -1;
    }

    @Override
    public final boolean remove(Object x) {
        return x instanceof CategorizedItem ? this.removeItem((CategorizedItem)x) : false;
    }

    @Override
    public final int size() {
        return this.size4();
    }

    /**
     * Makes a shallow copy: a new list with the same item references in the same order. Later adds
     * or removes on either list do not affect the other.
     */
    public final ItemList4 copy() {
        return new ItemList4((Collection)this);
    }

    public ItemList4(Collection<CategorizedItem> collection) {
        super(collection);
        Intrinsics.checkParameterIsNotNull(collection, "collection");
    }
}
