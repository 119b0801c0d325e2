/*
 * A plain list of strings whose Object-typed List methods (remove, contains, indexOf, lastIndexOf)
 * accept only String arguments and answer false or -1 for anything else, null included. Unlike the
 * other lists it has no JSON constructor and is not final, though its overrides are.
 */
package io.aida.plato.models;

import java.util.ArrayList;

public class TagList extends ArrayList<String> {
    public boolean removeString(String element) {
        return super.remove(element);
    }

    @Override
    public final boolean remove(Object element) {
        // removeString calls super.remove directly, so a subclass that overrides removeString
        // still cannot loop back through this final method.
        return element instanceof String ? this.removeString((String) element) : false;
    }

    @Override
    public final int size() {
        // size() goes to count(), and count() has to keep calling super.size(); if it called
        // size() the two would recurse without end.
        return this.count();
    }

    public boolean containsString(String element) {
        return super.contains(element);
    }

    public int count() {
        return super.size();
    }

    public int indexOfString(String element) {
        return super.indexOf(element);
    }

    public int lastIndexOfString(String element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final boolean contains(Object element) {
        return element instanceof String ? this.containsString((String) element) : false;
    }

    @Override
    public final int indexOf(Object element) {
        return element instanceof String ? this.indexOfString((String) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return element instanceof String ? this.lastIndexOfString((String) element) : -1;
    }
}
