package io.aida.plato.components.jcplayer;

/**
 * One track of the player's playlist: its title, path, kind of path, id and place in the playlist.
 */
public class JcAudio {
    private final String title;
    private final String path;
    private final JcAudioType origin;
    private final String id;
    private int position = -1;

    public JcAudio(String title, String path, JcAudioType origin, String id) {
        this.title = title;
        this.path = path;
        this.origin = origin;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public JcAudioType getOrigin() {
        return origin;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
