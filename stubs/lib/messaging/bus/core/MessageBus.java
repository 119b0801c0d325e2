// Stands in for the made-up messaging.bus.core.MessageBus: EventBus 2 (de.greenrobot.event), whose
// onEvent(...) handlers the application registers; it hands out EventBus 2's default bus.
package messaging.bus.core;

import de.greenrobot.event.EventBus;

public final class MessageBus {

    private MessageBus() {
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
