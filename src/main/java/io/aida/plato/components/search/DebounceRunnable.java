/*
 * Runnable that hands a debounce task's saved Editable and listener to the watcher's search
 * component.
 */
package io.aida.plato.components.search;

class DebounceRunnable implements Runnable {

    final DebounceTask task;

    DebounceRunnable(DebounceTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.watcher.searchComponent.notifyTextChanged(task.editable, task.watcher.listener);
    }
}
