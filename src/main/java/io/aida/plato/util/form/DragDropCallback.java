/*
 * Turns ItemTouchHelper gestures into CollectionAdapter calls: vertical drags become moveItem, and
 * swipes, when allowed, either become removeItem or just rebind the row. All three flags are fixed
 * at construction.
 */
package io.aida.plato.util.form;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

// Lets the user reorder a collection field's entries by long-press dragging and, when enabled, swipe them away.
public class DragDropCallback extends ItemTouchHelper.Callback {

    private final CollectionAdapter adapter;
    private final boolean longPressDragEnabled;
    private final boolean swipeEnabled;
    private final boolean swipeRemoves;

    public DragDropCallback(CollectionAdapter adapter, boolean longPressDragEnabled, boolean swipeEnabled, boolean swipeRemoves) {
        this.adapter = adapter;
        this.longPressDragEnabled = longPressDragEnabled;
        this.swipeEnabled = swipeEnabled;
        this.swipeRemoves = swipeRemoves;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging up and down is always allowed; horizontal swipe flags are given only when
        // swiping is enabled.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move happened; moveItem has already notified
        // the adapter.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (swipeRemoves) {
            adapter.removeItem(viewHolder.getAdapterPosition());
        } else {
            // Rebinding the swiped position brings the row back into view when a swipe should not
            // remove it.
            adapter.notifyItemChanged(viewHolder.getAdapterPosition());
        }
    }
}
