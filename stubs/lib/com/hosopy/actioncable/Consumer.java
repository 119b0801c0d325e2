// Stands in for com.hosopy:actioncable-client-java's Consumer (not served by the registry): one WebSocket
// (OkHttp) to the cable URL. On the server's "welcome" it subscribes every channel; "confirm_subscription",
// "reject_subscription" and channel messages go to the matching Subscription; a dropped socket is reopened
// when Options.reconnection is set.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Consumer {

    public static class Options {
        public Map<String, String> query;
        public Map<String, String> headers;
        public boolean reconnection = false;
        public int reconnectionMaxAttempts = 30;
        public int reconnectionDelay = 3;
        public int reconnectionDelayMax = 30;
    }

    private final URI uri;
    private final Options options;
    private final Subscriptions subscriptions;
    private final OkHttpClient client = new OkHttpClient();
    private WebSocket webSocket;
    private boolean open;
    private boolean explicitlyClosed;
    private int attempts;
    private Timer reconnectTimer;

    Consumer(URI uri, Options options) {
        this.uri = uri;
        this.options = options;
        this.subscriptions = new Subscriptions(this);
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    public synchronized void connect() {
        explicitlyClosed = false;
        if (webSocket != null) {
            return;
        }
        String url = uri.toString().replaceFirst("^ws", "http");
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (options.query != null) {
            for (Map.Entry<String, String> entry : options.query.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build());
        if (options.headers != null) {
            for (Map.Entry<String, String> entry : options.headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        webSocket = client.newWebSocket(request.build(), new Listener());
    }

    public synchronized void disconnect() {
        explicitlyClosed = true;
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    void subscribe(Subscription subscription) {
        send(command("subscribe", subscription.getIdentifier(), null));
    }

    synchronized boolean send(String data) {
        return open && webSocket != null && webSocket.send(data);
    }

    static String command(String command, String identifier, String data) {
        JsonObject json = new JsonObject();
        json.addProperty("command", command);
        json.addProperty("identifier", identifier);
        if (data != null) {
            json.addProperty("data", data);
        }
        return json.toString();
    }

    private void onMessage(String text) {
        JsonObject message = new JsonParser().parse(text).getAsJsonObject();
        String type = message.has("type") && !message.get("type").isJsonNull() ? message.get("type").getAsString() : null;
        String identifier = message.has("identifier") ? message.get("identifier").getAsString() : null;
        Subscription subscription = identifier != null ? subscriptions.find(identifier) : null;
        if ("welcome".equals(type)) {
            attempts = 0;
            for (Subscription each : subscriptions.all()) {
                subscribe(each);
            }
        } else if ("ping".equals(type)) {
            // keep-alive
        } else if ("disconnect".equals(type)) {
            synchronized (this) {
                if (webSocket != null) {
                    webSocket.close(1000, null);
                }
            }
        } else if ("confirm_subscription".equals(type)) {
            if (subscription != null) subscription.notifyConnected();
        } else if ("reject_subscription".equals(type)) {
            if (subscription != null) {
                subscriptions.remove(subscription);
                subscription.notifyRejected();
            }
        } else if (subscription != null && message.has("message")) {
            JsonElement data = message.get("message");
            subscription.notifyReceived(data);
        }
    }

    private void onClosed(Throwable failure) {
        synchronized (this) {
            open = false;
            webSocket = null;
        }
        for (Subscription subscription : subscriptions.all()) {
            if (failure != null) {
                subscription.notifyFailed(new ActionCableException(failure));
            } else {
                subscription.notifyDisconnected();
            }
        }
        scheduleReconnect();
    }

    private synchronized void scheduleReconnect() {
        if (explicitlyClosed || !options.reconnection || attempts >= options.reconnectionMaxAttempts) {
            return;
        }
        attempts++;
        long delay = Math.min((long) options.reconnectionDelay * attempts, options.reconnectionDelayMax) * 1000L;
        reconnectTimer = new Timer("actioncable-reconnect", true);
        reconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (Consumer.this) {
                    reconnectTimer = null;
                }
                if (!explicitlyClosed) {
                    connect();
                }
            }
        }, delay);
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (Consumer.this) {
                open = true;
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            Consumer.this.onMessage(text);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            if (socket == webSocket || webSocket == null) {
                Consumer.this.onClosed(null);
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (socket == webSocket || webSocket == null) {
                Consumer.this.onClosed(t);
            }
        }
    }
}
