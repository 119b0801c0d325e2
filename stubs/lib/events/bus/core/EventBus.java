// Stands in for the made-up events.bus.core.EventBus. The code posts through it both events that EventBus 2
// subscribers (onEvent) wait for and events that EventBus 3 subscribers (@Subscribe) wait for, so a post
// goes to the default bus of each.
package events.bus.core;

public final class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
