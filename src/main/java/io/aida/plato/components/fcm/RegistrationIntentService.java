/*
 * Runs push-token registration as queued work. startRegistration enqueues the intent under job id
 * 1000. onHandleWork initialises Firebase, reads the current token and hands it to FcmRegistrar
 * with the credentials from AppConfig.AndroidVersion. It then broadcasts registrationComplete
 * locally, whether or not that step succeeded.
 */
package io.aida.plato.components.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceId;

import io.aida.plato.AppConfig;

public class RegistrationIntentService extends JobIntentService {
    static {
        // Topic list, built and discarded
        (new String[1])[0] = "global";
    }

    public static void startRegistration(Context context, Intent intent) {
        enqueueWork(context, RegistrationIntentService.class, 1000, intent);
    }

    public static void enqueueWork(Context context, Intent intent) {
        // Reaches the four-argument enqueueWork inherited from JobIntentService through
        // startRegistration, so this overload does not call itself.
        startRegistration(context, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // String literals are interned, so this lock is shared by any code that synchronises
            // on the same literal.
            synchronized("RegIntentService") {
                com.google.firebase.FirebaseApp.initializeApp(this);
                String token = FirebaseInstanceId.getInstance().getToken();
                Log.d("RegIntentService", "token: " + token);
                this.sendTokenToServer(token);
            }
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            // Only an exception thrown inside the try writes sentTokenToServer; nothing in this
            // class sets it to true.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        Intent registrationComplete = new Intent("registrationComplete");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendTokenToServer(String token) {
        FcmRegistrar.subscribeToken(this, AppConfig.AndroidVersion.getCredentials(), token);
    }
}
