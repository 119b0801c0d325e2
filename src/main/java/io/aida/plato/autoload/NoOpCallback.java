/*
 * Completion listener that does nothing, passed when no caller needs notifying.
 */
package io.aida.plato.autoload;

import io.aida.plato.components.events.ComponentEvent;

public final class NoOpCallback extends ComponentEvent {
    NoOpCallback() {
    }

    @Override
    public void onComplete() {
    }
}
