// Stands in for com.evrencoskun.library:tableview's AbstractTableAdapter (not served by the registry):
// holds the column headers, row headers and cells, and creates and binds their view holders for the TableView.
package com.evrencoskun.tableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTableAdapter<CH, RH, C> {
    protected Context mContext;
    protected List<CH> mColumnHeaderItems = new ArrayList<>();
    protected List<RH> mRowHeaderItems = new ArrayList<>();
    protected List<List<C>> mCellItems = new ArrayList<>();
    private View mCornerView;
    private TableView mTableView;

    public AbstractTableAdapter(Context context) {
        this.mContext = context;
    }

    public void setTableView(TableView tableView) {
        this.mTableView = tableView;
    }

    public TableView getTableView() {
        return mTableView;
    }

    public void setColumnHeaderItems(List<CH> columnHeaderItems) {
        this.mColumnHeaderItems = columnHeaderItems != null ? columnHeaderItems : new ArrayList<CH>();
        notifyDataSetChanged();
    }

    public void setRowHeaderItems(List<RH> rowHeaderItems) {
        this.mRowHeaderItems = rowHeaderItems != null ? rowHeaderItems : new ArrayList<RH>();
        notifyDataSetChanged();
    }

    public void setCellItems(List<List<C>> cellItems) {
        this.mCellItems = cellItems != null ? cellItems : new ArrayList<List<C>>();
        notifyDataSetChanged();
    }

    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        this.mColumnHeaderItems = columnHeaderItems != null ? columnHeaderItems : new ArrayList<CH>();
        this.mRowHeaderItems = rowHeaderItems != null ? rowHeaderItems : new ArrayList<RH>();
        this.mCellItems = cellItems != null ? cellItems : new ArrayList<List<C>>();
        notifyDataSetChanged();
    }

    public List<CH> getColumnHeaderItems() {
        return mColumnHeaderItems;
    }

    public List<RH> getRowHeaderItems() {
        return mRowHeaderItems;
    }

    public List<List<C>> getCellItems() {
        return mCellItems;
    }

    // As the library's setAllItems: the corner is made only once there are column headers, row headers and cells
    public View getCornerView() {
        if (mCornerView == null && !mColumnHeaderItems.isEmpty() && !mRowHeaderItems.isEmpty() && !mCellItems.isEmpty()) {
            mCornerView = onCreateCornerView();
        }
        return mCornerView;
    }

    public void notifyDataSetChanged() {
        if (mTableView != null) {
            mTableView.rebuild();
        }
    }

    public int getColumnHeaderItemViewType(int position) {
        return 0;
    }

    public int getRowHeaderItemViewType(int position) {
        return 0;
    }

    public int getCellItemViewType(int position) {
        return 0;
    }

    public abstract RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition);

    public abstract RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel, int columnPosition);

    public abstract RecyclerView.ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel, int rowPosition);

    public abstract View onCreateCornerView();
}
