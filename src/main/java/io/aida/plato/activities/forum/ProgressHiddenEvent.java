package io.aida.plato.activities.forum;

import io.aida.plato.components.events.ComponentEvent;

/**
 * The refresh that follows the progress wheel going away: nobody waits for it to end.
 */
public final class ProgressHiddenEvent extends ComponentEvent {

    @Override
    public void onComplete() {
    }
}
