/*
 * On each token refresh, logs the new token and queues RegistrationIntentService, which reads the
 * token again and sends it to the server.
 */
package io.aida.plato.components.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        RegistrationIntentService.startRegistration(this, new Intent(this, RegistrationIntentService.class));
    }
}
