/*
 * A completion event whose onComplete does nothing, passed to onRefresh when no caller needs to
 * react.
 */
package io.aida.plato.activities.polls;

import io.aida.plato.components.events.ComponentEvent;

public final class PollsEmptyCallback extends ComponentEvent {
   @Override
   public void onComplete() {
   }

   PollsEmptyCallback() {
   }
}
