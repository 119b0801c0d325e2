// Stands in for com.hosopy:actioncable-client-java's Subscription (not served by the registry): the callbacks of
// one channel subscription (called on the socket's thread) and perform() to send an action to the channel.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Subscription {

    public interface ConnectedCallback {
        void call();
    }

    public interface DisconnectedCallback {
        void call();
    }

    public interface FailedCallback {
        void call(ActionCableException e);
    }

    public interface RejectedCallback {
        void call();
    }

    public interface ReceivedCallback {
        void call(JsonElement data);
    }

    private final Consumer consumer;
    private final String identifier;
    private ConnectedCallback onConnected;
    private DisconnectedCallback onDisconnected;
    private FailedCallback onFailed;
    private RejectedCallback onRejected;
    private ReceivedCallback onReceived;

    Subscription(Consumer consumer, Channel channel) {
        this.consumer = consumer;
        this.identifier = channel.toIdentifier();
    }

    public String getIdentifier() {
        return identifier;
    }

    public Subscription onConnected(ConnectedCallback callback) {
        this.onConnected = callback;
        return this;
    }

    public Subscription onDisconnected(DisconnectedCallback callback) {
        this.onDisconnected = callback;
        return this;
    }

    public Subscription onFailed(FailedCallback callback) {
        this.onFailed = callback;
        return this;
    }

    public Subscription onRejected(RejectedCallback callback) {
        this.onRejected = callback;
        return this;
    }

    public Subscription onReceived(ReceivedCallback callback) {
        this.onReceived = callback;
        return this;
    }

    public void perform(String action) {
        perform(action, new JsonObject());
    }

    public void perform(String action, JsonObject params) {
        JsonObject data = params.deepCopy();
        data.addProperty("action", action);
        consumer.send(Consumer.command("message", identifier, data.toString()));
    }

    void notifyConnected() {
        if (onConnected != null) onConnected.call();
    }

    void notifyDisconnected() {
        if (onDisconnected != null) onDisconnected.call();
    }

    void notifyFailed(ActionCableException e) {
        if (onFailed != null) onFailed.call(e);
    }

    void notifyRejected() {
        if (onRejected != null) onRejected.call();
    }

    void notifyReceived(JsonElement data) {
        if (onReceived != null) onReceived.call(data);
    }
}
