/*
 * Immutable snapshot of the player's state passed around as one value: each field is final and set
 * only by the constructor, so a holder keeps what was true when the snapshot was made, and a new
 * position or state needs a new instance.
 */
package io.aida.plato.components.jcplayer;

/**
 * What the player is doing: the track, its duration, the play position (milliseconds) and the play state.
 */
public class JcStatus {

    public enum PlayState {
        PREPARING, PLAYING, PAUSE, CONTINUE, STOP
    }

    private final JcAudio jcAudio;
    private final long duration;
    private final long currentPosition;
    private final PlayState playState;

    public JcStatus(JcAudio jcAudio, long duration, long currentPosition, PlayState playState) {
        this.jcAudio = jcAudio;
        this.duration = duration;
        this.currentPosition = currentPosition;
        this.playState = playState;
    }

    public JcAudio getJcAudio() {
        return jcAudio;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public PlayState getPlayState() {
        return playState;
    }
}
