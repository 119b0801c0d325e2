// Stands in for com.google.firebase:firebase-messaging's RemoteMessage (Firebase push is not reachable here):
// a push message with its sender, data payload and optional notification part; made with RemoteMessage.Builder
// or from the extras of an intent (keys "from", "gcm.notification.title"/"body", everything else is data).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();
        private String from;
        private Notification notification;

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder clearData() {
            data.clear();
            return this;
        }

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder setNotification(String title, String body) {
            this.notification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, to, data, notification);
        }
    }

    private final String from;
    private final String to;
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(String from, String to, Map<String, String> data, Notification notification) {
        this.from = from;
        this.to = to;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    public RemoteMessage(Bundle extras) {
        Map<String, String> payload = new HashMap<>();
        String title = null;
        String body = null;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if ("gcm.notification.title".equals(key)) {
                title = String.valueOf(value);
            } else if ("gcm.notification.body".equals(key)) {
                body = String.valueOf(value);
            } else if (!"from".equals(key) && value != null) {
                payload.put(key, String.valueOf(value));
            }
        }
        this.from = extras.getString("from");
        this.to = null;
        this.data = Collections.unmodifiableMap(payload);
        this.notification = title != null || body != null ? new Notification(title, body) : null;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
