// Stands in for the made-up media.audio.player.AudioPlayer (AudioWife under another name): load() a Uri,
// attach() to a container (AudioWife's default controls), start(), stop() (pause and rewind), release().
package media.audio.player;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import nl.changer.audiowife.AudioWife;

public class AudioPlayer {
    private final AudioWife audioWife = new AudioWife();

    public AudioPlayer load(Context context, Uri uri) {
        audioWife.init(context, uri);
        return this;
    }

    public AudioPlayer attach(ViewGroup container, LayoutInflater inflater) {
        audioWife.useDefaultUi(container, inflater);
        return this;
    }

    public void start() {
        audioWife.play();
    }

    public void stop() {
        audioWife.pause();
        if (audioWife.getMediaPlayer() != null) {
            audioWife.getMediaPlayer().seekTo(0);
        }
    }

    public void release() {
        audioWife.release();
    }
}
