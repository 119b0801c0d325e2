/*
 * Shared singleton Runnable that performs no work when it runs.
 */
package io.aida.plato.activities.chats;

final class NoOpRunnableF implements Runnable {
    public static final NoOpRunnableF INSTANCE = new NoOpRunnableF();

    NoOpRunnableF() {
    }

    @Override
    public final void run() {
    }
}
