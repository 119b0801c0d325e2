// Stands in for com.firebase:firebase-jobdispatcher's GooglePlayDriver (not served by the registry):
// the app's background work runs on WorkManager, so jobs are cancelled there by their tag.
package com.firebase.jobdispatcher;

import android.content.Context;

import androidx.work.WorkManager;

public final class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public int cancel(String tag) {
        WorkManager.getInstance(context).cancelAllWorkByTag(tag);
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    @Override
    public int cancelAll() {
        WorkManager.getInstance(context).cancelAllWork();
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    @Override
    public boolean isAvailable() {
        // This is always true here. The real driver reports false when Google Play services are
        // not available.
        return true;
    }
}
