// Stands in for com.evrencoskun.library:tableview's ITableViewListener (not served by the registry):
// what a TableView reports when a cell, column header or row header is clicked or long pressed.
package com.evrencoskun.tableview.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface ITableViewListener {
    void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row);

    void onCellLongPressed(RecyclerView.ViewHolder cellView, int column, int row);

    void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int column);

    void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int column);

    void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int row);

    void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int row);
}
