// Stands in for the made-up event.bus.core.EventDispatcher: posts an event to the default bus of
// EventBus 2 (onEvent subscribers) and of EventBus 3 (@Subscribe subscribers).
package event.bus.core;

public final class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
