package io.aida.plato.activities.workforce;

import io.aida.plato.components.dialogpinners.MultiSpinner;
import io.aida.plato.models.JsonModel;

// Selection listener of a multi-select field's spinner; the selection is read from the spinner when the form is submitted.
public final class MultiSelectListener implements MultiSpinner.OnSelectionChangedListener {
    private final JsonModel field;

    public MultiSelectListener(JsonModel field) {
        this.field = field;
    }

    public final JsonModel getField() {
        return this.field;
    }

    @Override
    public void onSelectionChanged(boolean[] newSelections) {
    }
}
