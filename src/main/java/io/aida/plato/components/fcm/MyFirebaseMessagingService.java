/*
 * Turns incoming data messages into notifications. onMessageReceived reads title, message,
 * image_url, link_url and id from the data payload and passes them to showNotification; a
 * notification payload is only logged. showNotification uses the link's scheme tail to pick the
 * organisation level. It then loads that organisation's App and shows the notification through
 * ActivityItem.notifier under its app id.
 */
package io.aida.plato.components.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.models.ActivityItem;
import io.aida.plato.models.App;
import io.aida.plato.models.ParsedUrl;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.SafeRunner;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        String message;
        String image;
        String link;
        String id;
        // A message with no data payload shows nothing, and any key missing from the map yields
        // null.
        if(remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            message = data.get("message");
            final String title = data.get("title");
            image = data.get("image_url");
            link = data.get("link_url");
            id = data.get("id");
            Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
            Log.d("MyFirebaseMsgService", "Message: " + message);
            Log.d("MyFirebaseMsgService", "Image: " + image);
            Log.d("MyFirebaseMsgService", "Link: " + link);
            Log.d("MyFirebaseMsgService", "Notification Id: " + id);
            this.showNotification(title, message, image, link, id);
        }

        if(remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    private void showNotification(final String title, final String message, final String image, final String link, String id) {
        // Computed outside the Refreshable, which reads it as an effectively final local.
        String schemeTail = (new ParsedUrl(link)).getSchemeTail();
        SafeRunner.runSafely(new Refreshable() {
            @Override
            public void refresh() {
                // The scheme tail is the only non-empty argument to getDrafts, so it alone selects
                // the level whose organisation is loaded.
                OrganisationService service = new OrganisationService(MyFirebaseMessagingService.this, OrganisationLevel.factory.getDrafts("", "", schemeTail));
                App organisation = service.getOrganisation();
                ActivityItem.notifier.show(MyFirebaseMessagingService.this, organisation.getAppId(), title, message, image, link, null, id);
            }
        });
    }
}
