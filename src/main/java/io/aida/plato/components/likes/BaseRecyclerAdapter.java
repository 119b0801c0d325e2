/*
 * Backs a RecyclerView adapter with a caller-supplied list that is kept sorted on insert. The list
 * reference is stored as given, so outside changes show in getItemCount. updateItem replaces the
 * first equal element and notifies that position. Null items, and items not in the list, are
 * ignored.
 */
package io.aida.plato.components.likes;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

abstract public class BaseRecyclerAdapter<T extends Comparable, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    protected final List<T> items;

    protected BaseRecyclerAdapter(List<T> items) {
        this.items = items;
    }

    public int indexOfItem(T item) {
        for(int i = 0; i < items.size(); i++) {
            if (item.equals(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public void updateItem(T item) {
        if (item == null) {
            return;
        }
        int index = this.indexOfItem(item);
        if (index != -1) {
            items.set(index, item);
            notifyItemChanged(index);
        }
    }

    // Inserts the item where the list's ordering puts it
    public void addItem(T item) {
        if (item == null) {
            return;
        }
        int index = 0;
        // Skips every element that compares less than or equal, so a new item goes after its
        // equals. Inserting 5 into [1, 5, 7] stops at index 2, giving [1, 5, 5, 7].
        while (index < items.size() && items.get(index).compareTo(item) <= 0) {
            index++;
        }
        items.add(index, item);
        notifyItemInserted(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
