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

    @Override
    protected void onHandleWork(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            synchronized("RegIntentService") {
                f.g.c.c_2.a(this);
                String token = FirebaseInstanceId.i().b();
                Log.d("RegIntentService", "token: " + token);
                this.sendTokenToServer(token);
            }
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        Intent registrationComplete = new Intent("registrationComplete");
        c.o.a.a_2.a(this).a(registrationComplete);
    }

    private void sendTokenToServer(String token) {
        FcmRegistrar.subscribeToken(this, AppConfig.AndroidVersion.getCredentials(), token);
    }
}
