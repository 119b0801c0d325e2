// Stands in for com.firebase:firebase-jobdispatcher's FirebaseJobDispatcher (not served by the registry):
// hands cancel requests to its Driver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final int CANCEL_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_UNKNOWN_ERROR = 1;
    public static final int CANCEL_RESULT_NO_DRIVER_AVAILABLE = 2;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public int cancel(String tag) {
        if (!driver.isAvailable()) {
            return CANCEL_RESULT_NO_DRIVER_AVAILABLE;
        }
        return driver.cancel(tag);
    }

    public int cancelAll() {
        if (!driver.isAvailable()) {
            return CANCEL_RESULT_NO_DRIVER_AVAILABLE;
        }
        return driver.cancelAll();
    }
}
