// Stands in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core; its served builds pull the
// pre-AndroidX support library): keeps the application id and whether the SDK was initialised. Nothing is
// sent to Facebook.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    @Deprecated
    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }
}
