/*
 * Reads a video location from the fragment arguments and plays it in the layout's player view.
 * initViews builds the ExoPlayer, binds it to the view and starts playback once it is prepared,
 * and it relies on loadData having already found playerView. onPause only pauses. onDestroyView
 * detaches and releases the player and nulls it, so the null checks in both callbacks skip once no
 * player exists.
 */
package io.aida.plato.components.camera;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;

/**
 * Plays one video (a file path or a web address, argument "video_path") full screen, with the player's controls.
 */
public class VideoPlaybackFragment extends BaseFragment {

    private String videoPath;
    private PlayerView playerView;
    private SimpleExoPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing key leaves videoPath null, which
        // initViews treats as nothing to play.
        videoPath = getArguments().getString("video_path");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_playback;
    }

    @Override
    public void loadData() {
        // The cast holds only if the layout's video_player view is a PlayerView.
        playerView = (PlayerView) getView().findViewById(R.id.video_player);
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void initViews() {
        player = new SimpleExoPlayer.Builder(getActivity()).build();
        playerView.setPlayer(player);
        if (videoPath != null) {
            // Uri.parse accepts both a file path and a web address; "plato" is passed to
            // DefaultDataSourceFactory as the user agent for network requests.
            player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getActivity(), "plato"))
                    .createMediaSource(MediaItem.fromUri(Uri.parse(videoPath))));
            player.prepare();
            // With playWhenReady set, playback starts by itself once preparation has buffered
            // enough, so no further start call is needed.
            player.setPlayWhenReady(true);
        }
        // The progress wheel is hidden even when videoPath is null and nothing plays.
        hideProgressWheel();
    }

    @Override
    public void onPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            // The view is detached before release so it stops drawing from a released player;
            // nulling the field makes a second call do nothing.
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onDestroyView();
    }
}
