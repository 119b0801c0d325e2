/*
 * Shared singleton Runnable; calling run has no effect at all.
 */
package io.aida.plato.activities.chats;

final class NoOpRunnableD implements Runnable {
    public static final NoOpRunnableD INSTANCE = new NoOpRunnableD();

    NoOpRunnableD() {
    }

    @Override
    public final void run() {
    }
}
