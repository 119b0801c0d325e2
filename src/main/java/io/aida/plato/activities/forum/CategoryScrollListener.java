/*
 * Scroll listener for the category grid: its loadMore is empty, so reaching the end of the list
 * requests nothing further.
 */
package io.aida.plato.activities.forum;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.aida.plato.components.likes.ItemListener;

public final class CategoryScrollListener extends ItemListener {
    @Override
    public void loadMore() {
    }

    CategoryScrollListener(GridLayoutManager gridManager, LinearLayoutManager manager) {
        super(manager);
    }
}
