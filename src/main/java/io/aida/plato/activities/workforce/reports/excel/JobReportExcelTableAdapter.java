/*
 * Feeds a spreadsheet-style TableView with Label models. Column headers, row headers and body
 * cells all use one holder class inflated from the same grid layout, while the corner is a
 * standalone view titled from the Label passed to the constructor. Column headers take the theme's
 * header style; row headers and cells are painted from each Label's own background and text
 * colours and show its formatted display value. Each bind stores the Label in the holder, so a tap
 * can toast that same value. The theme styler and string formatter are built once per adapter from
 * the context and organisation level, and all holders share them.
 */
package io.aida.plato.activities.workforce.reports.excel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.Label;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class JobReportExcelTableAdapter extends AbstractTableAdapter<Label, Label, Label> {

    /**
     * Builds header and cell styling for the organisation level, and also parses the colour
     * strings carried by Labels.
     */
    private final ThemeStyler columnStyler;

    private final LayoutInflater inflater;

    private final Label cornerCell;

    /**
     * Passed to Label.getDisplayValue so that bound text and tap toasts render values the same
     * way.
     */
    private final LocalizedStrings valueFormatter;

    public JobReportExcelTableAdapter(Context context, OrganisationLevel level, Label cornerColumn) {
        super(context);
        this.cornerCell = cornerColumn;
        this.inflater = LayoutInflater.from(context);
        this.columnStyler = new ThemeStyler(context, level);
        this.valueFormatter = new LocalizedStrings(context, level);
    }

    /**
     * An inner class rather than a static one, because it reads the adapter's styler, formatter
     * and context.
     */
    public final class CellViewHolder extends AbstractViewHolder {

        private Label boundCell;
        private final TextView valueView;
        private final View card;
        private final View itemView;

        public final View getCard() {
            return card;
        }

        public final Label getCell() {
            return boundCell;
        }

        public final TextView getValueView() {
            return valueView;
        }

        public CellViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.card = view.findViewById(R.id.card);
            this.valueView = view.findViewById(R.id.value);
            // The default cell style is applied once at creation, and each bind then restyles the
            // holder for its role as header or cell.
            applyStyling();
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View it) {
                    // A holder tapped before its first bind has no Label, so the click does
                    // nothing instead of dereferencing null.
                    if (CellViewHolder.this.getCell() != null) {
                        ToastUtil.show(JobReportExcelTableAdapter.this.mContext, CellViewHolder.this.getCell().getDisplayValue(JobReportExcelTableAdapter.this.valueFormatter));
                    }
                }
            });
        }

        public final void applyStyling() {
            columnStyler.applyCellStyle(card, Arrays.asList(valueView), new ArrayList());
        }

        public final void setCell(Label value) {
            this.boundCell = value;
        }
    }

    /**
     * All three create methods inflate the same layout into the same holder type, which the bind
     * methods rely on when they cast the holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int rowType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = this.inflater.inflate(R.layout.job_report_excel_column_grid, parent, false);
        Intrinsics.checkExpressionValueIsNotNull((Object) view, "inflater.inflate(R.layou\u2026lumn_grid, parent, false)");
        View itemView = view;
        return (RecyclerView.ViewHolder) new CellViewHolder(itemView);
    }

    public RecyclerView.ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int rowType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = this.inflater.inflate(R.layout.job_report_excel_column_grid, parent, false);
        Intrinsics.checkExpressionValueIsNotNull((Object) view, "inflater.inflate(R.layou\u2026lumn_grid, parent, false)");
        View itemView = view;
        return (RecyclerView.ViewHolder) new CellViewHolder(itemView);
    }

    /**
     * Every get…ItemViewType returns 0, so each section uses a single view type and recycled
     * holders are interchangeable.
     */
    public int getRowHeaderItemViewType(int row) {
        return 0;
    }

    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int row) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = this.inflater.inflate(R.layout.job_report_excel_column_grid, parent, false);
        Intrinsics.checkExpressionValueIsNotNull((Object) view, "inflater.inflate(R.layou\u2026lumn_grid, parent, false)");
        View itemView = view;
        return (RecyclerView.ViewHolder) new CellViewHolder(itemView);
    }

    /**
     * Inflated without a parent, so the layout's root layout params are not applied; it gets the
     * same header styling as the column headers.
     */
    public View onCreateCornerView() {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.job_report_excel_column_grid, null);
        TextView viewById = view.findViewById(R.id.value);
        Intrinsics.checkExpressionValueIsNotNull((Object) viewById, "viewById");
        viewById.setText(this.cornerCell.getTitle());
        this.columnStyler.applyHeaderStyle(view, Arrays.asList(viewById), new ArrayList());
        return view;
    }

    public int getColumnHeaderItemViewType(int column) {
        return 0;
    }

    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel, int column) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(columnHeaderItemModel, "columnHeaderItemModel");
        JobReportExcelTableAdapter.CellViewHolder h = (JobReportExcelTableAdapter.CellViewHolder) holder;
        // The label is read by index from the header list kept by the base adapter, not from the
        // model argument.
        Label label = this.mColumnHeaderItems.get(column);
        h.getValueView().setText(label.getTitle());
        this.columnStyler.applyHeaderStyle(h.getCard(), Arrays.asList(h.getValueView()), new ArrayList());
        h.setCell(label);
    }

    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel, int row) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(rowHeaderItemModel, "rowHeaderItemModel");
        JobReportExcelTableAdapter.CellViewHolder h = (JobReportExcelTableAdapter.CellViewHolder) holder;
        Label label = this.mRowHeaderItems.get(row);
        // Colours arrive as strings on the Label and are converted by the styler on every bind.
        h.getCard().setBackgroundColor(this.columnStyler.parseColor(label.getBackgroundColor()));
        h.getValueView().setTextColor(this.columnStyler.parseColor(label.getTextColor()));
        h.getValueView().setText(label.getDisplayValue(this.valueFormatter));
        h.setCell(label);
    }

    public int getCellItemViewType(int column) {
        return 0;
    }

    public void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int column, int row) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(cellItemModel, "cellItemModel");
        JobReportExcelTableAdapter.CellViewHolder h = (JobReportExcelTableAdapter.CellViewHolder) holder;
        // Body cells are stored as rows of columns, so the row index selects the list and the
        // column index selects the Label within it.
        Label label = this.mCellItems.get(row).get(column);
        h.getCard().setBackgroundColor(this.columnStyler.parseColor(label.getBackgroundColor()));
        h.getValueView().setTextColor(this.columnStyler.parseColor(label.getTextColor()));
        h.getValueView().setText(label.getDisplayValue(this.valueFormatter));
        h.setCell(label);
    }
}
