/*
 * An audio player bar that builds its title, progress row and control row in code and keeps a
 * playlist whose items carry their own index. playAudio replaces any current MediaPlayer with a
 * new one and prepares it asynchronously. onPrepared then starts playback, sets the seek bar range
 * and starts timeUpdater, which refreshes the position once a second while audio plays. When a
 * track completes, the player moves to the next position; after the last track it releases the
 * player and reports the playlist complete. The buttons, seek bar, stopAudio and detachment all
 * work through playAudio, togglePlay and release, which share mediaPlayer, prepared and
 * currentAudio.
 */
package io.aida.plato.components.jcplayer;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An audio player bar: the playing track's title, a seek bar with the play position and duration, and
 * previous / play-pause / next buttons over a playlist of JcAudio tracks (played with MediaPlayer).
 * createNotification() shows the playing track in a notification that opens the screen it was started from.
 */
public class JcPlayerView extends LinearLayout {
    private static final String TAG = "JcPlayerView";
    private static final String CHANNEL_ID = "jcplayer";
    private static final int NOTIFICATION_ID = 100;

    /**
     * The handler uses the main looper, so timeUpdater updates the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * next, previous and the completion handler read each JcAudio's position as its index in this
     * list, so the two must match.
     */
    private final List<JcAudio> playlist = new ArrayList<>();
    private final TextView titleView;
    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar seekBar;
    private final ImageButton previousButton;
    private final ImageButton playButton;
    private final ImageButton nextButton;

    private MediaPlayer mediaPlayer;
    private JcAudio currentAudio;
    /**
     * prepared is false from the creation of a MediaPlayer until onPrepared, and it guards every
     * seek and every read of position or duration.
     */
    private boolean prepared;
    private JcPlayerListener listener;
    private Activity activity;
    private OrganisationLevel level;
    private String featureId;

    /**
     * The updater reposts itself every 1000 ms only while isPlaying is true, so a pause or the end
     * of a track stops the loop; onPrepared and togglePlay post it again. Each tick reports the
     * PLAYING state.
     */
    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared) {
                updateTime();
                if (listener != null) {
                    listener.onTimeChanged(status(JcStatus.PlayState.PLAYING));
                }
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    public JcPlayerView(Context context) {
        this(context, null);
    }

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout progress = new LinearLayout(context);
        progress.setGravity(Gravity.CENTER_VERTICAL);
        positionView = new TextView(context);
        seekBar = new SeekBar(context);
        durationView = new TextView(context);
        progress.addView(positionView);
        // Zero width with weight 1 lets the seek bar fill the space between the two time labels.
        progress.addView(seekBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        progress.addView(durationView);
        addView(progress, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER);
        previousButton = button(context, android.R.drawable.ic_media_previous);
        playButton = button(context, android.R.drawable.ic_media_play);
        nextButton = button(context, android.R.drawable.ic_media_next);
        controls.addView(previousButton);
        controls.addView(playButton);
        controls.addView(nextButton);
        addView(controls, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previous();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // The fromUser check skips the progress changes made by updateTime itself, which
                // would otherwise seek back to where playback already is.
                if (fromUser && mediaPlayer != null && prepared) {
                    mediaPlayer.seekTo(value);
                    updateTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * Renumbers positions 0 to n-1 in list order on the same JcAudio objects the caller passed. It
     * does not stop or change the track that is playing.
     */
    public void initPlaylist(List<JcAudio> audios, Activity activity, OrganisationLevel level, String featureId) {
        this.activity = activity;
        this.level = level;
        this.featureId = featureId;
        playlist.clear();
        playlist.addAll(audios);
        for (int i = 0; i < playlist.size(); i++) {
            playlist.get(i).setPosition(i);
        }
    }

    /**
     * This returns the live list, not a copy; changes made through it bypass the position
     * numbering.
     */
    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    public JcAudio getCurrentAudio() {
        return currentAudio;
    }

    public void setListener(JcPlayerListener listener) {
        this.listener = listener;
    }

    public void playAudio(JcAudio audio, Activity activity, OrganisationLevel level, String featureId) {
        this.activity = activity;
        this.level = level;
        this.featureId = featureId;
        // JcAudio does not override equals, so contains compares identity. A new object with the
        // same path is appended as another track at position playlist.size().
        if (!playlist.contains(audio)) {
            audio.setPosition(playlist.size());
            playlist.add(audio);
        }
        // Releasing first keeps only one MediaPlayer alive and stops the old player's pending time
        // updates.
        release();
        currentAudio = audio;
        prepared = false;
        titleView.setText(audio.getTitle());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                prepared = true;
                // The duration in milliseconds becomes the seek bar's maximum, so progress equals
                // the play position. A 185000 ms track gives a maximum of 185000 and shows 3:05.
                seekBar.setMax(player.getDuration());
                durationView.setText(format(player.getDuration()));
                if (listener != null) {
                    // The listener receives PREPARING here, then PLAYING once start has been
                    // called.
                    listener.onPrepared(status(JcStatus.PlayState.PREPARING));
                }
                player.start();
                playButton.setImageResource(android.R.drawable.ic_media_pause);
                if (listener != null) {
                    listener.onPlaying(status(JcStatus.PlayState.PLAYING));
                }
                handler.post(timeUpdater);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // With a playlist of three tracks, finishing position 1 plays index 2; finishing
                // index 2 releases the player and reports completion.
                if (currentAudio != null && currentAudio.getPosition() < playlist.size() - 1) {
                    next();
                } else {
                    release();
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                    if (listener != null) {
                        listener.onPlaylistCompleted();
                    }
                }
            }
        });
        // On failure the error is only logged. mediaPlayer stays non-null but unprepared, so the
        // next play click retries through playAudio.
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(audio.getPath()));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + audio.getPath(), e);
        }
    }

    public void stopAudio(JcAudio audio) {
        // The reference comparison means only the track that is currently playing can be stopped.
        if (audio != currentAudio) {
            return;
        }
        // The status is taken before release because release clears prepared, which would zero the
        // duration and position.
        JcStatus stopped = status(JcStatus.PlayState.STOP);
        release();
        playButton.setImageResource(android.R.drawable.ic_media_play);
        if (listener != null) {
            listener.onStopped(stopped);
        }
    }

    public void enablePrevious() {
        setEnabled(previousButton, true);
    }

    public void disablePrevious() {
        setEnabled(previousButton, false);
    }

    public void enableNext() {
        setEnabled(nextButton, true);
    }

    public void disableNext() {
        setEnabled(nextButton, false);
    }

    public void setTheme(ThemeStyler themer) {
        int textColor = themer.getPrimaryTextColor();
        titleView.setTextColor(textColor);
        positionView.setTextColor(textColor);
        durationView.setTextColor(textColor);
        ColorStateList accent = ColorStateList.valueOf(themer.getAccentColor());
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
        previousButton.setImageTintList(accent);
        playButton.setImageTintList(accent);
        nextButton.setImageTintList(accent);
    }

    /**
     * Does nothing without a current track and player. The text is a snapshot of the position and
     * duration at call time and is not refreshed afterwards.
     */
    public void createNotification(int iconResource) {
        if (currentAudio == null || mediaPlayer == null) {
            return;
        }
        Context context = getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is needed on API 26 and later; creating a channel that already exists
            // again has no effect.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconResource)
                .setContentTitle(currentAudio.getTitle())
                .setContentText(format(mediaPlayer.getCurrentPosition()) + " / " + format(mediaPlayer.getDuration()))
                .setOnlyAlertOnce(true);
        if (activity != null) {
            Intent intent = new Intent(context, activity.getClass());
            // SINGLE_TOP reuses the activity if it is already on top instead of starting a second
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            IntentBuilder extras = new IntentBuilder(intent).putString("feature_id", featureId);
            if (level != null) {
                extras.withLevel(level);
            }
            extras.apply();
            // Request code 0 with FLAG_UPDATE_CURRENT makes each call replace the extras of the
            // earlier PendingIntent for this activity class.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The fixed id 100 makes each call replace the previous notification rather than add
        // another one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void togglePlay() {
        // Without a player, or while preparation is still running, the current track restarts from
        // the beginning through playAudio, which discards any preparation in progress. If no track
        // has been played yet, nothing happens.
        if (mediaPlayer == null || !prepared) {
            if (currentAudio != null) {
                playAudio(currentAudio, activity, level, featureId);
            }
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(timeUpdater);
            playButton.setImageResource(android.R.drawable.ic_media_play);
            if (listener != null) {
                listener.onPaused(status(JcStatus.PlayState.PAUSE));
            }
        } else {
            mediaPlayer.start();
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            handler.post(timeUpdater);
            if (listener != null) {
                listener.onContinued(status(JcStatus.PlayState.CONTINUE));
            }
        }
    }

    private void next() {
        // next and previous do nothing at either end of the playlist; enabling or disabling the
        // buttons is left to the caller.
        if (currentAudio != null && currentAudio.getPosition() < playlist.size() - 1) {
            playAudio(playlist.get(currentAudio.getPosition() + 1), activity, level, featureId);
        }
    }

    private void previous() {
        if (currentAudio != null && currentAudio.getPosition() > 0) {
            playAudio(playlist.get(currentAudio.getPosition() - 1), activity, level, featureId);
        }
    }

    private void release() {
        // Removing pending ticks first keeps timeUpdater from touching a released player; repeated
        // calls change nothing more.
        handler.removeCallbacks(timeUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private JcStatus status(JcStatus.PlayState state) {
        // An unprepared or missing player reports zero for both the duration and the position.
        long duration = mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
        long position = mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
        return new JcStatus(currentAudio, duration, position, state);
    }

    private void updateTime() {
        // This needs a prepared player; both callers check mediaPlayer and prepared first.
        int position = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(position);
        positionView.setText(format(position));
    }

    private static void setEnabled(ImageButton button, boolean enabled) {
        button.setEnabled(enabled);
        // Disabled buttons are dimmed to 40% opacity as well as made unclickable.
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    private static ImageButton button(Context context, int icon) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setBackground(null);
        return button;
    }

    /**
     * 185000 ms gives 185 s and "3:05". Minutes do not roll over into hours, so 3725000 ms gives
     * "62:05"; Locale.US keeps the digits ASCII.
     */
    private static String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching releases the player and stops the ticks, while currentAudio and the playlist
        // stay, so a later play click restarts the track.
        release();
        super.onDetachedFromWindow();
    }
}
