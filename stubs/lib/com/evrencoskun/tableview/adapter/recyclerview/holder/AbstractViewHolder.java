// Stands in for com.evrencoskun.library:tableview's AbstractViewHolder (not served by the registry):
// the view holder of every cell, column header and row header of a TableView.
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
