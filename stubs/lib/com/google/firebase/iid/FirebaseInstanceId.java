// Stands in for com.google.firebase:firebase-iid's FirebaseInstanceId (Firebase push is not reachable here):
// the instance id and push token are made on this device once and kept in its shared preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.android.gms.appid";
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public String getId() {
        return stored("id", UUID.randomUUID().toString().replace("-", "").substring(0, 11));
    }

    /**
     * Made on the device and never null here, whereas the library gets the token from Firebase and
     * can return null until one is issued.
     */
    public String getToken() {
        return stored("token", getId() + ":" + UUID.randomUUID().toString().replace("-", ""));
    }

    public void deleteInstanceId() {
        preferences().edit().clear().apply();
    }

    private synchronized String stored(String key, String fresh) {
        SharedPreferences preferences = preferences();
        String value = preferences.getString(key, null);
        if (value == null) {
            value = fresh;
            preferences.edit().putString(key, value).apply();
        }
        return value;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
