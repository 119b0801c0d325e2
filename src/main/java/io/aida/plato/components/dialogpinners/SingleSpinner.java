/*
 * A text view that works as a single-choice picker. setAdapter stores a SpinnerAdapter and a
 * listener, then installs a click handler that opens an AlertDialog listing each item's toString.
 * The chosen index lives in the shared selected field. Radio clicks write it at once, Cancel rolls
 * it back, and OK shows it through updateText before calling the listener. setSelected sets the
 * index from code and refreshes the text without calling the listener.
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

public class SingleSpinner extends AppCompatTextView {
    private SpinnerAdapter adapter;
    private OnItemsSelectedListener itemsSelectedListener;
    /**
     * Index into the adapter, or null when nothing is chosen; setAdapter resets it to null.
     */
    private Integer selected;
    /**
     * Only stored and returned by its accessors; nothing in this class displays it.
     */
    private String defaultText;

    public SingleSpinner(Context context) {
        super(context);
    }

    public SpinnerAdapter getAdapter() {
        return this.adapter;
    }

    public String getDefaultText() {
        return this.defaultText;
    }

    public Integer getSelected() {
        return this.selected;
    }

    public void setDefaultText(String s) {
        this.defaultText = s;
    }

    public void setOnItemsSelectedListener(OnItemsSelectedListener listener) {
        this.itemsSelectedListener = listener;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
        this.updateText();
    }

    public SingleSpinner(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.spinnerStyle);
    }

    /**
     * Shows the item at the selected index. The text becomes empty when selected is null, no
     * adapter is set, or the index is outside 0..count-1. For example, selected 5 with 3 items
     * ends the loop without a match and clears the text.
     */
    private void updateText() {
        if(this.adapter != null) {
            for(int i = 0; i < this.adapter.getCount(); ++i) {
                if(this.selected != null && this.selected == i) {
                    this.setText(this.adapter.getItem(i).toString());
                    return;
                }
            }
        }

        this.setText("");
    }

    public SingleSpinner(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setAdapter(SpinnerAdapter spinnerAdapter, OnItemsSelectedListener listener) {
        // The old handler is removed first, so a null adapter leaves the view with no dialog at
        // all.
        this.setOnClickListener(null);
        this.adapter = spinnerAdapter;
        this.itemsSelectedListener = listener;
        this.selected = null;
        this.updateText();
        if(this.adapter != null) {
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SingleSpinner.this.getContext());
                    // Labels are rebuilt on every click, so the dialog reflects the adapter's
                    // contents at that moment.
                    String[] items = new String[SingleSpinner.this.adapter.getCount()];
                    // Captured because radio clicks overwrite selected before OK or Cancel is
                    // pressed.
                    final Integer selectedBefore = SingleSpinner.this.selected;

                    for(int i = 0; i < items.length; ++i) {
                        items[i] = SingleSpinner.this.adapter.getItem(i).toString();
                    }

                    // -1 leaves every item unchecked when nothing has been chosen.
                    builder.setSingleChoiceItems(items, SingleSpinner.this.selected == null?-1:SingleSpinner.this.selected.intValue(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            SingleSpinner.this.selected = i;
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Restore the selection from before the dialog was opened
                            SingleSpinner.this.selected = selectedBefore;
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // With no item chosen, OK leaves the text unchanged and does not call
                            // the listener.
                            if(SingleSpinner.this.selected != null) {
                                SingleSpinner.this.updateText();
                                SingleSpinner.this.itemsSelectedListener.onItemSelected(SingleSpinner.this.selected);
                                dialog.dismiss();
                            }

                        }
                    });
                    builder.show();
                }
            });
        }

    }

    /**
     * Same as setAdapter; OnItemSelectedListener adds nothing to OnItemsSelectedListener, so
     * either type is accepted.
     */
    public void setItems(SpinnerAdapter spinnerAdapter, OnItemSelectedListener listener) {
        setAdapter(spinnerAdapter, listener);
    }

    public interface OnItemsSelectedListener {
        void onItemSelected(int i);
    }

    public interface OnItemSelectedListener extends OnItemsSelectedListener {
    }
}
