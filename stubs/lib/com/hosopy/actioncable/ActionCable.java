// Stands in for com.hosopy:actioncable-client-java (not served by the registry): an Action Cable client that
// talks the Rails Action Cable protocol over an OkHttp WebSocket, with Gson for the JSON.
package com.hosopy.actioncable;

import java.net.URI;

public class ActionCable {

    public static Consumer createConsumer(URI uri) {
        return new Consumer(uri, new Consumer.Options());
    }

    public static Consumer createConsumer(URI uri, Consumer.Options options) {
        return new Consumer(uri, options);
    }
}
