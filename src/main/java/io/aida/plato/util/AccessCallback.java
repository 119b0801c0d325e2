package io.aida.plato.util;

// What AccessGuard runs once access is granted; implementers override onAccessGranted() or onAllowed().
public interface AccessCallback extends Refreshable {

    default void onAccessGranted() {
        onAllowed();
    }

    default void onAllowed() {
        onAccessGranted();
    }

    @Override
    default void refresh() {
        onAccessGranted();
    }
}
