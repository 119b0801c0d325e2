/*
 * Shared singleton Runnable whose run method does nothing when it is invoked.
 */
package io.aida.plato.activities.chats;

final class NoOpRunnableC implements Runnable {
    public static final NoOpRunnableC INSTANCE = new NoOpRunnableC();

    NoOpRunnableC() {
    }

    @Override
    public final void run() {
    }
}
