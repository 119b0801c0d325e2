package io.aida.plato.activities.workforce;

// Asks the job form to rebuild its list of fields.
public final class FormRefreshEvent {
}
