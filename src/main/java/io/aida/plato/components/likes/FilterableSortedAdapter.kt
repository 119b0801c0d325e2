/*
 * A RecyclerView adapter that keeps three lists: every loaded item, the items that pass the
 * current text filter (the ones it shows), and a pending batch held back until the new-data button
 * is tapped. showNewItems fills empty lists at once, ignores data that matches the start of what
 * is loaded, and otherwise parks the data as pending and shows the button. Whole-list rebuilds
 * (reset, replace, filter) call notifyDataSetChanged, may ask the listener for another page and
 * scroll to the top. Single-item edits notify only the visible position they touch.
 */
package io.aida.plato.components.likes

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.functional.PairPredicate
import io.aida.plato.util.StringUtils

abstract class FilterableSortedAdapter<T : Comparable<T>, V : RecyclerView.ViewHolder>(private val context: Context, level: OrganisationLevel, collection: BaseList<T>?, private val listener: ItemListener, layout: View) : RecyclerView.Adapter<V>() {
    /**
     * An empty string means no filter, and the checks below test for exactly that.
     */
    private var filter = ""
    internal val newDataButton: Button?
    private val allItems: BaseList<T>
    val visibleItems: BaseList<T>
    private val pendingItems: BaseList<T>
    private val recyclerView: RecyclerView

    /**
     * This loads another page while the visible rows fit in one page, so a filter that hides most
     * items still pulls more. For example, if pageSize were 20 and 5 rows were visible, loadMore
     * runs when hasMore() is true.
     */
    private fun checkLoadMore() {
        if (visibleItems.size <= AppConfig.pageSize && listener.hasMore()) {
            listener.loadMore()
        }
    }

    /**
     * recyclerView must already be set before this runs, which is why init assigns it before
     * calling resetVisibleItems.
     */
    private fun refreshAfterChange() {
        notifyDataSetChanged()
        listener.onDataChanged()
        checkLoadMore()
        recyclerView.scrollToPosition(0)
    }

    fun filtered(): BaseList<T> = visibleItems

    fun getAllItems(): BaseList<T> {
        return allItems
    }

    /**
     * This promotes the pending batch to be the full list and rebuilds the visible list through
     * the current filter. pendingItems itself is left as it is.
     */
    fun resetVisibleItems() {
        val pending = pendingItems
        // retainAll with an empty list clears the list in place, so the same list objects stay in
        // use.
        visibleItems.retainAll(ArrayList())
        allItems.retainAll(ArrayList())
        allItems.addAll(pendingItems)
        val filteredPending = if (StringUtils.isNotEmpty(filter)) pendingItems.filterBy(filter) else pending
        visibleItems.addAll(filteredPending)
        refreshAfterChange()
    }

    fun replaceItems(newCollection: BaseList<T>) {
        visibleItems.retainAll(ArrayList())
        allItems.retainAll(ArrayList())
        allItems.addAll(newCollection)
        val filteredNew = if (StringUtils.isNotEmpty(filter)) newCollection.filterBy(filter) else newCollection
        visibleItems.addAll(filteredNew)
        refreshAfterChange()
    }

    override fun getItemCount(): Int {
        return visibleItems.size
    }

    /**
     * This returns true when allItems was empty or items is empty, because fillIfEmpty treats an
     * empty source as done. In both cases showNewItems has nothing more to do.
     */
    private fun initIfEmpty(items: BaseList<T>): Boolean {
        var itemsAdded = false
        if (fillIfEmpty(allItems, items, false)) {
            itemsAdded = true
            val filteredItems = if ("" != filter) items.filterBy(filter) else items
            fillIfEmpty(visibleItems, filteredItems, true)
        }
        return itemsAdded
    }

    fun setFilter(filter: String) {
        this.filter = filter

        visibleItems.retainAll(ArrayList())
        visibleItems.addAll(allItems.filterBy(filter))

        refreshAfterChange()
    }

    /**
     * This is true when each incoming item equals allItems at the same index; for example, 3 items
     * equal to the first 3 loaded. A list longer than allItems never counts.
     */
    private fun isPrefixOf(items: BaseList<T>): Boolean {
        if (items.size <= allItems.size) {
            var i = 0
            val max = items.size
            while (i < max) {
                if (items[i] != allItems[i]) {
                    return false
                }
                i++
            }
            return true
        }
        return false
    }

    open fun onItemsMoved(from:Int,to:Int){

    }

    /**
     * Nothing happens if either list is empty. Otherwise only the part of source that tailFrom
     * returns after target's last item is added. With a target of size 10, row 9 is reported
     * changed and the new rows are inserted from position 10.
     */
    private fun appendAfterLast(target: BaseList<T>, source: BaseList<T>, notifyChange: Boolean) {
        if (source.size > 0 && target.size > 0) {
            val lastDataPointPosition = target.size - 1
            val lastDataPoint = target[lastDataPointPosition]
            val newDataPoints = source.tailFrom(lastDataPoint)
            if (newDataPoints.size > 0) {
                target.addAll(newDataPoints)
                if (notifyChange) {
                    if (lastDataPointPosition != -1) {
                        //we need to notify the change with the last loaded item
                        notifyItemChanged(lastDataPointPosition)
                    }
                    notifyItemRangeInserted(lastDataPointPosition + 1, newDataPoints.size)
                }
            }
        }
    }

    /**
     * allItems grows without notifying, because only visibleItems is bound to rows.
     */
    fun addItems(items: BaseList<T>) {
        appendAfterLast(allItems, items, false)
        val filteredItems = if ("" != filter) items.filterBy(filter) else items
        appendAfterLast(visibleItems, filteredItems, true)
        checkLoadMore()
    }

    fun showNewItems(items: BaseList<T>) {
        if (initIfEmpty(items)) {
            return
        }
        if (isPrefixOf(items)) {
            return
        }
        pendingItems.retainAll(ArrayList())
        pendingItems.addAll(items)
        // Here the layout must contain the new_data view, or this line throws.
        newDataButton!!.visibility = View.VISIBLE
    }

    /**
     * This returns false only when source has items and target already has some; an empty source
     * leaves target untouched and still returns true.
     */
    private fun fillIfEmpty(target: BaseList<T>, source: BaseList<T>, notifyChange: Boolean): Boolean {
        val size = source.size
        if (size > 0) {
            if (target.size > 0) {
                return false
            } else {
                target.addAll(source)
                if (notifyChange) {
                    notifyItemRangeInserted(0, size)
                }
            }
        }
        return true
    }

    /**
     * The item is replaced in each list where positionOf finds it; only the visible replacement
     * triggers a row refresh.
     */
    fun updateItem(comparable: T?) {
        if (comparable == null) {
            return
        }
        val position = allItems.positionOf(comparable)
        if (position != -1) {
            allItems[position] = comparable
        }
        val pendingPosition = pendingItems.positionOf(comparable)
        if (pendingPosition != -1) {
            pendingItems[pendingPosition] = comparable
        }
        val visiblePosition = visibleItems.positionOf(comparable)
        if (visiblePosition != -1) {
            visibleItems[visiblePosition] = comparable
            notifyItemChanged(visiblePosition)
        }
    }

    // A new item goes where the list's ordering puts it, shown if it passes the filter; it replaces the item of its id
    fun insertItem(comparable: T?) {
        if (comparable == null) {
            return
        }
        // Items that are not ComponentItem give a null id, so nothing is removed for them.
        val id = (comparable as? ComponentItem)?.id
        // filter builds a separate list first, so removeItem can change allItems safely during
        // forEach. Each removal also notifies its visible row.
        allItems.filter { id != null && (it as? ComponentItem)?.id == id }.forEach { removeItem(it) }
        allItems.add(sortedPosition(allItems, comparable), comparable)
        // The new item is shown only if it is among the filterBy results of the whole list.
        if ("" == filter || allItems.filterBy(filter).contains(comparable)) {
            val position = sortedPosition(visibleItems, comparable)
            visibleItems.add(position, comparable)
            notifyItemInserted(position)
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * This scans for the first element greater than comparable, so equal items land after the
     * existing ones; for example, [1,3,5] with 3 gives position 2.
     */
    private fun sortedPosition(target: BaseList<T>, comparable: T): Int {
        var position = 0
        while (position < target.size && target[position] <= comparable) {
            position++
        }
        return position
    }

    fun removeItem(comparable: T?) {
        if (comparable == null) {
            return
        }
        val allItemsPosition = allItems.positionOf(comparable)
        if (allItemsPosition != -1) {
            allItems.removeAt(allItemsPosition)
        }
        val pendingPosition = pendingItems.positionOf(comparable)
        if (pendingPosition != -1) {
            pendingItems.removeAt(pendingPosition)
        }
        val visiblePosition = visibleItems.positionOf(comparable)
        if (visiblePosition != -1) {
            visibleItems.removeAt(visiblePosition)
            notifyItemRemoved(visiblePosition)
        }
    }

    /**
     * This works like updateItem, but the match is decided by the predicate f instead of
     * positionOf.
     */
    fun replaceItemMatching(comparable: T?, f: PairPredicate<T>) {
        if (comparable == null) {
            return
        }
        val position = allItems.indexOf(comparable, f)
        if (position != -1) {
            allItems[position] = comparable
        }
        val pendingPosition = pendingItems.indexOf(comparable, f)
        if (pendingPosition != -1) {
            pendingItems[pendingPosition] = comparable
        }
        val visiblePosition = visibleItems.indexOf(comparable, f)
        if (visiblePosition != -1) {
            visibleItems[visiblePosition] = comparable
            notifyItemChanged(visiblePosition)
        }
    }

    /**
     * A null collection is refused. Each of the three lists gets its own copy() result, and
     * resetVisibleItems then fills the full and visible lists from the pending one.
     */
    init {
        if (collection == null) {
            throw RuntimeException("Don't set null collection")
        }
        listener.register(this)
        val strings = LocalizedStrings(context, level)
        newDataButton = layout.findViewById(R.id.new_data)
        allItems = collection.copy()
        visibleItems = collection.copy()
        pendingItems = collection.copy()
        recyclerView = layout.findViewById<View>(R.id.list) as RecyclerView
        resetVisibleItems()
        newDataButton?.text = strings.getString("global.labels.new_items")
        newDataButton?.visibility = View.GONE
        // A tap hides the button and promotes the parked pending batch into view.
        newDataButton?.setOnClickListener {
            newDataButton?.visibility = View.GONE
            resetVisibleItems()
        }
    }
}
