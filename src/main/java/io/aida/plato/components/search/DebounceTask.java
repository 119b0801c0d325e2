/*
 * Timer task that holds the watcher and the Editable from one text change. The timer runs it on
 * its own background thread, so it posts a DebounceRunnable to the main looper and the search
 * component is notified on the UI thread.
 */
package io.aida.plato.components.search;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;

import java.util.TimerTask;

class DebounceTask extends TimerTask {
    final SearchTextWatcher watcher;
    final Editable editable;

    DebounceTask(SearchTextWatcher watcher, Editable editable) {
        this.watcher = watcher;
        this.editable = editable;
    }

    @Override
    public void run() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable notifyChange = new DebounceRunnable(this);
        mainHandler.post(notifyChange);

    }
}
