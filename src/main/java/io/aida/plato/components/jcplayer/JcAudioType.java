package io.aida.plato.components.jcplayer;

/**
 * Where a JcAudio's path points: a web address or a file on the device.
 */
public enum JcAudioType {
    URL,
    FILE_PATH
}
