package io.aida.plato.activities.profile

import io.aida.plato.components.dialogpinners.MultiSpinner

/**
 * Listener of the regions spinner on the edit-profile form: the spinner shows the picked regions itself and
 * the form reads them from it when the profile is saved, so a change needs no further work.
 */
object SpinnerPrompt : MultiSpinner.OnSelectionChangedListener {
    override fun onSelectionChanged(newSelections: BooleanArray) {
    }
}
