package io.aida.plato.activities.workforce;

import io.aida.plato.components.dialogpinners.SingleSpinner;

// Selection listener of a single-select field's spinner; the selection is read from the spinner when the form is submitted.
final class SingleSelectLambda implements SingleSpinner.OnItemsSelectedListener {
    @Override
    public void onItemSelected(int position) {
    }
}
