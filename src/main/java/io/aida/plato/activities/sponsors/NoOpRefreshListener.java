/*
 * Supplies a ComponentEvent whose onComplete does nothing, for refreshes needing no completion
 * handling.
 */
package io.aida.plato.activities.sponsors;

import io.aida.plato.components.events.ComponentEvent;

public final class NoOpRefreshListener extends ComponentEvent {
    NoOpRefreshListener() {
    }

    @Override
    public void onComplete() {
        // Nothing to do
    }
}
