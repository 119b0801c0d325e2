/*
 * Shows the chosen items of a SpinnerAdapter as comma-separated text and, on click, opens a
 * multiple-choice dialog over the same items. One boolean array, indexed like the adapter, holds
 * the selection. setItems sizes and fills it, and the dialog ticks it live. Cancel restores the
 * snapshot taken when the dialog opened, while OK redraws the text and hands the listener a copy.
 */
package io.aida.plato.components.dialogpinners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.thoughtworks.live2018.R;

/**
 * A spinner-looking text that opens a multiple-choice dialog of its adapter's items and shows the chosen ones,
 * comma separated.
 */
public class MultiSpinner extends AppCompatTextView {
    private SpinnerAdapter adapter;
    private OnSelectionChangedListener listener;
    /**
     * One flag per adapter item; stays empty until setItems is given an adapter.
     */
    private boolean[] selected = new boolean[0];

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.spinnerStyle);
    }

    public MultiSpinner(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setItems(SpinnerAdapter spinnerAdapter, boolean selectAll, OnSelectionChangedListener listener) {
        this.adapter = spinnerAdapter;
        this.listener = listener;
        // Sized to the adapter's count at this call, with every flag set to selectAll, so any
        // earlier selection is dropped.
        this.selected = new boolean[spinnerAdapter == null ? 0 : spinnerAdapter.getCount()];
        for (int i = 0; i < selected.length; ++i) {
            selected[i] = selectAll;
        }
        this.updateText();
        // Without an adapter no click listener is set, since showDialog reads the adapter.
        this.setOnClickListener(spinnerAdapter == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    public void setAdapter(SpinnerAdapter spinnerAdapter, boolean selectAll, OnSelectionChangedListener listener) {
        setItems(spinnerAdapter, selectAll, listener);
    }

    public void setOptions(SpinnerAdapter spinnerAdapter, boolean selectAll, OnSelectionChangedListener listener) {
        setItems(spinnerAdapter, selectAll, listener);
    }

    public boolean[] getSelected() {
        return this.selected;
    }

    public void setSelected(boolean[] selection) {
        for (int i = 0; i < this.selected.length; ++i) {
            // Writes into the existing array and keeps its length: flags past the end of
            // selection, or all flags when selection is null, become false.
            this.selected[i] = selection != null && i < selection.length && selection[i];
        }
        this.updateText();
    }

    private void showDialog() {
        String[] items = new String[this.adapter.getCount()];
        for (int i = 0; i < items.length; ++i) {
            items[i] = this.adapter.getItem(i).toString();
        }
        // Snapshot of the selection at opening, needed because the tick handler writes straight
        // into the live array.
        final boolean[] selectedBefore = this.selected.clone();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMultiChoiceItems(items, this.selected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                MultiSpinner.this.selected[which] = isChecked;
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Restore the selection from before the dialog was opened
                System.arraycopy(selectedBefore, 0, MultiSpinner.this.selected, 0, selectedBefore.length);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                MultiSpinner.this.updateText();
                if (MultiSpinner.this.listener != null) {
                    // Passes a copy, so the listener cannot change the spinner's selection through
                    // the array.
                    MultiSpinner.this.listener.onSelectionChanged(MultiSpinner.this.selected.clone());
                }
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A back press or a touch outside the dialog also undoes the ticks made in it.
                System.arraycopy(selectedBefore, 0, MultiSpinner.this.selected, 0, selectedBefore.length);
            }
        });
        builder.show();
    }

    private void updateText() {
        StringBuilder text = new StringBuilder();
        // Labels come from each item's toString in adapter order. For example, items A, B, C with
        // flags true, false, true show "A, C". With nothing selected or no adapter, the text is
        // empty.
        for (int i = 0; this.adapter != null && i < this.selected.length; ++i) {
            if (this.selected[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(this.adapter.getItem(i).toString());
            }
        }
        this.setText(text.toString());
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(boolean[] newSelections);
    }
}
