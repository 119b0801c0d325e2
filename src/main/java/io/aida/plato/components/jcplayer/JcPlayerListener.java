/*
 * Callbacks that JcPlayerView makes as playback changes. Each one except onPlaylistCompleted
 * receives a JcStatus snapshot, and onTimeChanged arrives about once a second during playback.
 */
package io.aida.plato.components.jcplayer;

/**
 * Hears what the JcPlayerView's player does.
 */
public interface JcPlayerListener {

    void onPlaylistCompleted();

    void onPlaying(JcStatus jcStatus);

    void onPrepared(JcStatus jcStatus);

    void onPaused(JcStatus jcStatus);

    void onContinued(JcStatus jcStatus);

    void onStopped(JcStatus jcStatus);

    void onTimeChanged(JcStatus jcStatus);
}
