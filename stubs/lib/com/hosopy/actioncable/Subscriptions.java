// Stands in for com.hosopy:actioncable-client-java's Subscriptions (not served by the registry): the consumer's
// channel subscriptions; a subscription made while connected is sent to the server at once.
package com.hosopy.actioncable;

import java.util.ArrayList;
import java.util.List;

public class Subscriptions {
    private final Consumer consumer;
    private final List<Subscription> subscriptions = new ArrayList<>();

    Subscriptions(Consumer consumer) {
        this.consumer = consumer;
    }

    public Subscription create(Channel channel) {
        Subscription subscription = new Subscription(consumer, channel);
        synchronized (subscriptions) {
            subscriptions.add(subscription);
        }
        consumer.subscribe(subscription);
        return subscription;
    }

    public void remove(Subscription subscription) {
        synchronized (subscriptions) {
            subscriptions.remove(subscription);
        }
        consumer.send(Consumer.command("unsubscribe", subscription.getIdentifier(), null));
    }

    public boolean contains(Subscription subscription) {
        synchronized (subscriptions) {
            return subscriptions.contains(subscription);
        }
    }

    List<Subscription> all() {
        synchronized (subscriptions) {
            return new ArrayList<>(subscriptions);
        }
    }

    Subscription find(String identifier) {
        for (Subscription subscription : all()) {
            if (subscription.getIdentifier().equals(identifier)) {
                return subscription;
            }
        }
        return null;
    }
}
