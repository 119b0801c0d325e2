/*
 * Shared singleton Runnable instance with an empty run method.
 */
package io.aida.plato.activities.chats;

final class NoOpRunnableE implements Runnable {
    public static final NoOpRunnableE INSTANCE = new NoOpRunnableE();

    NoOpRunnableE() {
    }

    @Override
    public final void run() {
    }
}
