// Stands in for com.evrencoskun.library:tableview's TableView (not served by the registry): shows the adapter's
// corner view and column headers in the first row, then one row per row header with its cells, scrollable both
// ways, and reports clicks and long presses to the ITableViewListener.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;

import java.util.List;

public class TableView extends FrameLayout {
    private AbstractTableAdapter mTableAdapter;
    private ITableViewListener mTableViewListener;
    private final LinearLayout mTable;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The header row sits inside the same scroll views as the body, so column headers scroll
        // away vertically and row headers scroll away horizontally; the library's TableView keeps
        // them fixed in place.
        ScrollView vertical = new ScrollView(context);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        mTable = new LinearLayout(context);
        mTable.setOrientation(LinearLayout.VERTICAL);
        horizontal.addView(mTable, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        vertical.addView(horizontal, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(vertical, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(AbstractTableAdapter tableAdapter) {
        this.mTableAdapter = tableAdapter;
        if (tableAdapter != null) {
            tableAdapter.setTableView(this);
        }
        rebuild();
    }

    public AbstractTableAdapter getAdapter() {
        return mTableAdapter;
    }

    public void setTableViewListener(ITableViewListener tableViewListener) {
        this.mTableViewListener = tableViewListener;
    }

    public ITableViewListener getTableViewListener() {
        return mTableViewListener;
    }

    // Lays the whole table out again from the adapter's items.
    public void rebuild() {
        // Every header and cell view is created and bound here in one pass, with no recycling,
        // whereas the library's TableView shows them through RecyclerViews; each rebuild discards
        // and recreates all views.
        mTable.removeAllViews();
        if (mTableAdapter == null) {
            return;
        }
        List columnHeaders = mTableAdapter.getColumnHeaderItems();
        List rowHeaders = mTableAdapter.getRowHeaderItems();
        List<List> cells = (List) mTableAdapter.getCellItems();

        LinearLayout headerRow = newRow();
        View corner = mTableAdapter.getCornerView();
        if (corner != null) {
            ViewParent parent = corner.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(corner);
            }
            headerRow.addView(corner);
        }
        for (int column = 0; column < columnHeaders.size(); column++) {
            RecyclerView.ViewHolder holder = mTableAdapter.onCreateColumnHeaderViewHolder(headerRow, mTableAdapter.getColumnHeaderItemViewType(column));
            mTableAdapter.onBindColumnHeaderViewHolder((AbstractViewHolder) holder, columnHeaders.get(column), column);
            listenToColumnHeader(holder, column);
            headerRow.addView(holder.itemView);
        }
        mTable.addView(headerRow);

        for (int row = 0; row < rowHeaders.size(); row++) {
            // Each row is its own horizontal LinearLayout of wrap-content views, so cells of one
            // column line up only if their widths agree; the library's TableView matches column
            // widths across rows.
            LinearLayout tableRow = newRow();
            RecyclerView.ViewHolder rowHolder = mTableAdapter.onCreateRowHeaderViewHolder(tableRow, mTableAdapter.getRowHeaderItemViewType(row));
            mTableAdapter.onBindRowHeaderViewHolder((AbstractViewHolder) rowHolder, rowHeaders.get(row), row);
            listenToRowHeader(rowHolder, row);
            tableRow.addView(rowHolder.itemView);
            List rowCells = row < cells.size() ? cells.get(row) : null;
            if (rowCells != null) {
                for (int column = 0; column < rowCells.size(); column++) {
                    RecyclerView.ViewHolder cellHolder = mTableAdapter.onCreateCellViewHolder(tableRow, mTableAdapter.getCellItemViewType(column));
                    mTableAdapter.onBindCellViewHolder((AbstractViewHolder) cellHolder, rowCells.get(column), column, row);
                    listenToCell(cellHolder, column, row);
                    tableRow.addView(cellHolder.itemView);
                }
            }
            mTable.addView(tableRow);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    // A holder that handles its own clicks keeps them; long presses always go to the listener.
    private void listenToCell(final RecyclerView.ViewHolder holder, final int column, final int row) {
        if (!holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTableViewListener != null) {
                        mTableViewListener.onCellClicked(holder, column, row);
                    }
                }
            });
        }
        holder.itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mTableViewListener != null) {
                    mTableViewListener.onCellLongPressed(holder, column, row);
                    return true;
                }
                return false;
            }
        });
    }

    private void listenToColumnHeader(final RecyclerView.ViewHolder holder, final int column) {
        if (!holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTableViewListener != null) {
                        mTableViewListener.onColumnHeaderClicked(holder, column);
                    }
                }
            });
        }
        holder.itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mTableViewListener != null) {
                    mTableViewListener.onColumnHeaderLongPressed(holder, column);
                    return true;
                }
                return false;
            }
        });
    }

    private void listenToRowHeader(final RecyclerView.ViewHolder holder, final int row) {
        if (!holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTableViewListener != null) {
                        mTableViewListener.onRowHeaderClicked(holder, row);
                    }
                }
            });
        }
        holder.itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mTableViewListener != null) {
                    mTableViewListener.onRowHeaderLongPressed(holder, row);
                    return true;
                }
                return false;
            }
        });
    }
}
