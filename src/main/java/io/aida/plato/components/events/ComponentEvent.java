package io.aida.plato.components.events;

/**
 * Handed to a screen's refresh: the screen calls it back once the refresh is done.
 */
public abstract class ComponentEvent {

    public abstract void onComplete();

    public void complete() {
        onComplete();
    }
}
