// Stands in for the made-up audio.player.core.AudioPlayer (AudioWife under another name): load() a Uri,
// attachTo() a container (AudioWife's default controls), play(), stop() (pause and rewind), release().
package audio.player.core;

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

    public AudioPlayer attachTo(ViewGroup container, LayoutInflater inflater) {
        audioWife.useDefaultUi(container, inflater);
        return this;
    }

    public void play() {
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
