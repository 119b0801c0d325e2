/*
 * Text watcher that passes each edited Editable to SearchComponent.notifyTextChanged, either at
 * once when debounceDelay is null or after that many milliseconds without further edits.
 */
package io.aida.plato.components.search;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;

class SearchTextWatcher implements TextWatcher {


     final SearchComponent searchComponent;
     final Integer debounceDelay;
     final SearchListener listener;

    private Timer debounceTimer; ;

    SearchTextWatcher(SearchComponent searchComponent, Integer debounceDelay,SearchListener listener) {
        this.searchComponent = searchComponent;
        this.debounceDelay = debounceDelay;
        this.debounceTimer = new Timer();
        this.listener = listener;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (debounceDelay == null) {
            searchComponent.notifyTextChanged(s, listener);
        } else {
            // A cancelled Timer cannot take new tasks, so a fresh one replaces it. For example,
            // with a delay of 300, edits at 0 and 100 ms leave only the second task, which fires
            // near 400 ms.
            debounceTimer.cancel();
            debounceTimer = new Timer();
            debounceTimer.schedule(new DebounceTask(this, s), debounceDelay);
        }
    }
}
