// Stands in for com.firebase:firebase-jobdispatcher's Driver (not served by the registry):
// the scheduler that jobs are handed to and cancelled from.
package com.firebase.jobdispatcher;

public interface Driver {
    int cancel(String tag);

    int cancelAll();

    boolean isAvailable();
}
