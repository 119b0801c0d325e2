// Stands in for nl.changer.audiowife:audiowife (AudioWife, not served by the registry): plays one audio Uri with
// android.media.MediaPlayer and drives a play/pause button, a seek bar and the run/total time texts; useDefaultUi()
// builds those controls inside the given container.
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps one MediaPlayer and whichever control views have been set. Each set...View or setSeekBar
 * call, and init(), re-syncs them through initViews(), so controls may be attached before or after
 * init(). While the player is playing, a main-looper Runnable refreshes the seek bar and the run
 * time every 100 ms, both in milliseconds. Completion and play and pause clicks are also passed on
 * to the added listeners.
 */
public class AudioWife {
    private static final String TAG = "AudioWife";
    private static final long UPDATE_INTERVAL_MS = 100;
    private static AudioWife audioWife;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MediaPlayer.OnCompletionListener> completionListeners = new ArrayList<>();
    private final List<View.OnClickListener> playListeners = new ArrayList<>();
    private final List<View.OnClickListener> pauseListeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private View playButton;
    private View pauseButton;
    private SeekBar seekBar;
    private TextView runTime;
    private TextView totalTime;

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            updateRuntime();
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public static AudioWife getInstance() {
        if (audioWife == null) {
            audioWife = new AudioWife();
        }
        return audioWife;
    }

    public AudioWife init(Context context, Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("Uri cannot be null");
        }
        release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
        } catch (Exception e) {
            Log.e(TAG, "Cannot load " + uri, e);
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(updateProgress);
                updateRuntime();
                showPlay();
                for (MediaPlayer.OnCompletionListener listener : completionListeners) {
                    listener.onCompletion(mp);
                }
            }
        });
        initViews();
        return this;
    }

    public AudioWife setPlayView(View play) {
        playButton = play;
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
                for (View.OnClickListener listener : playListeners) {
                    listener.onClick(v);
                }
            }
        });
        initViews();
        return this;
    }

    public AudioWife setPauseView(View pause) {
        pauseButton = pause;
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                for (View.OnClickListener listener : pauseListeners) {
                    listener.onClick(v);
                }
            }
        });
        initViews();
        return this;
    }

    public AudioWife setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    updateRuntime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        initViews();
        return this;
    }

    public AudioWife setRuntimeView(TextView runTime) {
        this.runTime = runTime;
        initViews();
        return this;
    }

    public AudioWife setTotalTimeView(TextView totalTime) {
        this.totalTime = totalTime;
        initViews();
        return this;
    }

    public AudioWife addOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListeners.add(listener);
        return this;
    }

    public AudioWife addOnPlayClickListener(View.OnClickListener listener) {
        playListeners.add(listener);
        return this;
    }

    public AudioWife addOnPauseClickListener(View.OnClickListener listener) {
        pauseListeners.add(listener);
        return this;
    }

    /**
     * The library inflates its own player layout into the container. This stub uses the inflater
     * only for the null check and builds the row in code with the platform's play and pause icons,
     * so the library layout's look and view ids are absent.
     */
    public AudioWife useDefaultUi(ViewGroup playerContainer, LayoutInflater inflater) {
        if (playerContainer == null) {
            throw new IllegalArgumentException("Player container cannot be null");
        }
        if (inflater == null) {
            throw new IllegalArgumentException("Inflater cannot be null");
        }
        Context context = playerContainer.getContext();
        LinearLayout player = new LinearLayout(context);
        player.setOrientation(LinearLayout.HORIZONTAL);
        player.setGravity(Gravity.CENTER_VERTICAL);

        ImageButton play = new ImageButton(context);
        play.setImageResource(android.R.drawable.ic_media_play);
        ImageButton pause = new ImageButton(context);
        pause.setImageResource(android.R.drawable.ic_media_pause);
        TextView run = new TextView(context);
        SeekBar bar = new SeekBar(context);
        TextView total = new TextView(context);

        player.addView(play);
        player.addView(pause);
        player.addView(run);
        player.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        player.addView(total);
        playerContainer.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setPlayView(play);
        setPauseView(pause);
        setSeekBar(bar);
        setRuntimeView(run);
        setTotalTimeView(total);
        return this;
    }

    public void play() {
        if (mediaPlayer == null) {
            throw new IllegalStateException("Call init() before calling this method");
        }
        if (mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.start();
        showPause();
        handler.removeCallbacks(updateProgress);
        handler.post(updateProgress);
    }

    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(updateProgress);
        showPlay();
    }

    public void release() {
        handler.removeCallbacks(updateProgress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private void initViews() {
        if (mediaPlayer == null) {
            return;
        }
        if (seekBar != null) {
            seekBar.setMax(safeDuration());
            seekBar.setProgress(0);
        }
        if (totalTime != null) {
            totalTime.setText(format(safeDuration()));
        }
        updateRuntime();
        if (mediaPlayer.isPlaying()) {
            showPause();
        } else {
            showPlay();
        }
    }

    private void updateRuntime() {
        int position = safePosition();
        if (seekBar != null) {
            seekBar.setProgress(position);
        }
        if (runTime != null) {
            runTime.setText(format(position));
        }
    }

    private int safeDuration() {
        try {
            return Math.max(0, mediaPlayer.getDuration());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    private int safePosition() {
        try {
            return Math.max(0, mediaPlayer.getCurrentPosition());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    private void showPlay() {
        if (playButton != null) playButton.setVisibility(View.VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(View.GONE);
    }

    private void showPause() {
        if (playButton != null) playButton.setVisibility(View.GONE);
        if (pauseButton != null) pauseButton.setVisibility(View.VISIBLE);
    }

    private static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
