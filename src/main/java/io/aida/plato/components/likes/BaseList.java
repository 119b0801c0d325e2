/*
 * An ArrayList base for comparable items that adds text filtering, lookup by equality or by a
 * caller predicate, a slice delegated to ListSlicer, and a paging cursor taken from the last
 * element. The Object-typed indexOf, lastIndexOf, remove and contains are final. They accept only
 * Comparable arguments and otherwise return -1 or false. They forward to the overridable
 * ...Comparable methods, which call the ArrayList versions. size is likewise routed through the
 * overridable count.
 */
package io.aida.plato.components.likes;

import io.aida.plato.models.ListSlicer;
import io.aida.plato.models.Job;
import io.aida.plato.models.Orderable;
import io.aida.plato.models.Post;
import io.aida.plato.models.StringMatcher;
import io.aida.plato.models.TimelineItem;
import io.aida.plato.functional.PairPredicate;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseList<T extends Comparable<? super T>> extends ArrayList<T> {

    public BaseList(Collection<? extends T> collection) {
        super(collection);
        Intrinsics.checkParameterIsNotNull(collection, "collection");
    }

    /**
     * Keeps items whose StringMatcher.matches accepts the text. As soon as any item is not a
     * StringMatcher, the method returns this list itself, unfiltered, and drops the matches
     * gathered so far. An empty list yields the emptied result.
     */
    public final BaseList<T> filter(String filterBy) {
        Intrinsics.checkParameterIsNotNull(filterBy, "filter");
        BaseList<T> ret = this.createEmpty();
        ArrayList col = new ArrayList();
        // retainAll with an empty collection removes every element, so ret starts empty whatever
        // createEmpty returned.
        ret.retainAll(col);

        for (T item : this) {
            if (!(item instanceof StringMatcher)) {
                return this;
            }

            if (((StringMatcher) item).matches(filterBy)) {
                ret.add(item);
            }
        }

        return ret;
    }

    public final BaseList<T> filterBy(String filterBy) {
        return filter(filterBy);
    }

    public BaseList<T> createEmpty() {
        // Obtains a list of the same runtime type through copy, then retainAll with an empty list
        // clears it.
        BaseList<T> ret = this.copy();
        ret.retainAll(new ArrayList());
        return ret;
    }

    public BaseList<T> copy() {
        // Builds on createEmpty, then adds every element of this list in order.
        BaseList<T> ret = this.createEmpty();
        ret.addAll(this);
        return ret;
    }

    /**
     * Delegates to ListSlicer.tailFrom with this list and the item; tailFrom below is an alias.
     */
    public final ArrayList<T> filterEqual(T item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        ListSlicer<T> slicer = new ListSlicer<>();
        return slicer.tailFrom(this, item);
    }

    public final ArrayList<T> tailFrom(T item) {
        return filterEqual(item);
    }

    public final int positionOf(T item) {
        return indexOfSorted(item);
    }

    /**
     * A linear scan using Intrinsics.areEqual (null-safe equals), not a binary search, so list
     * order has no effect. Returns the first equal index, or -1.
     */
    public final int indexOfSorted(T item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        int size = this.size();

        for (int i = 0; i < size; i++) {
            if (Intrinsics.areEqual(item, (Comparable) this.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the index of the first element for which f.test(item, element) holds, with the item
     * as first argument. Returns -1 when none matches or the list is empty.
     */
    public final int indexOfBy(T item, PairPredicate<T> f) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        Intrinsics.checkParameterIsNotNull(f, "f");
        int size = this.size();

        for (int i = 0; i < size; i++) {
            T element = this.get(i);
            Intrinsics.checkExpressionValueIsNotNull(element, "get(i)");
            if (f.test(item, element)) {
                return i;
            }
        }

        return -1;
    }

    public final int indexOf(T item, PairPredicate<T> f) {
        return indexOfBy(item, f);
    }

    @Override
    public final boolean contains(Object v) {
        return v instanceof Comparable ? this.containsItem((Comparable) v) : false;
    }

    public int indexOfComparable(Comparable v) {
        return super.indexOf(v);
    }

    public int lastIndexOfComparable(Comparable v) {
        return super.lastIndexOf(v);
    }

    public boolean removeComparable(Comparable v) {
        return super.remove(v);
    }

    @Override
    public final int indexOf(Object v) {
        return v instanceof Comparable ? this.indexOfComparable((Comparable)v) : -1;
    }

    @Override
    public final int lastIndexOf(Object v) {
        return v instanceof Comparable ? this.lastIndexOfComparable((Comparable)v) : -1;
    }

    @Override
    public final boolean remove(Object v) {
        return v instanceof Comparable ? this.removeComparable((Comparable)v) : false;
    }

    public boolean containsItem(Comparable v) {
        return super.contains(v);
    }

    public int count() {
        return super.size();
    }

    /**
     * The index loops and getPagingCursor read size(), so a subclass that overrides count changes
     * what they see.
     */
    @Override
    public final int size() {
        return count();
    }

    public BaseList() {
    }

    // Cursor for the next page, taken from the last item of the list
    public final String getPagingCursor() {
        if (this.size() > 0) {
            Object item = this.get(this.size() - 1);
            Intrinsics.checkExpressionValueIsNotNull(item, "get(size - 1)");
            // Dates are turned into whole seconds by integer division; for example, 1,234,567 ms
            // gives "1234". A Job adds one second, giving "1235". An Orderable gives its order
            // value. Checks run in this order, so an item of several types takes the first match.
            // An empty list or an unrecognized last item returns null.
            if (item instanceof TimelineItem) {
                return String.valueOf(((TimelineItem) item).getDate().getTime() / (long)1000);
            }

            if (item instanceof Post) {
                return String.valueOf(((Post) item).getDate().getTime() / (long)1000);
            }

            if (item instanceof Job) {
                return String.valueOf(((Job) item).getDate().getTime() / (long)1000 + (long)1);
            }

            if (item instanceof Orderable) {
                return String.valueOf(((Orderable) item).getOrder());
            }
        }

        return null;
    }
}
