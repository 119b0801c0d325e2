/*
 * Shows an album's gallery items as a list of audio rows and drives a shared JcPlayerView from
 * them. onBindViewHolder fills each row's title, relative creation time and thumbnail, and shows
 * the now-playing icon only on the row whose item equals selectedAudio. Tapping a row stops the
 * player's current track, builds a playlist from the tapped item, plays its first entry and
 * installs a listener that keeps selectedAudio and the previous/next buttons in step with
 * playback. Selection changes go through updateSelection, which redraws every row.
 */
package io.aida.plato.activities.galleries;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.jcplayer.JcAudio;
import io.aida.plato.components.jcplayer.JcAudioType;
import io.aida.plato.components.jcplayer.JcPlayerListener;
import io.aida.plato.components.jcplayer.JcPlayerView;
import io.aida.plato.components.jcplayer.JcStatus;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.GalleryItem;
import io.aida.plato.models.Media;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.functional.CollectionOps;
import io.aida.plato.functional.Predicate;
import io.aida.plato.functional.Transformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public final class AudioGalleryAdapter extends RecyclerView.Adapter<AudioGalleryAdapter.AudioViewHolder> {

    private final LayoutInflater inflater;
    private final Activity activity;
    private final ThemeStyler theme;
    private final OrganisationLevel level;
    private final String featureId;
    private final JcPlayerView player;
    private final PrettyTime prettyTime;
    /**
     * Current playlist's items, replaced on each tap by the album's getItemsFrom result. onPlaying
     * compares track positions against its size to spot the last track. It stays empty until the
     * first tap.
     */
    private List<Media> audios;
    private final GalleryItem album;
    /**
     * Item whose row shows the now-playing icon; null means no row does. It is written only
     * through updateSelection.
     */
    private Media selectedAudio;
    /**
     * Waveform drawable tinted with the theme's primary text color. It is built once and shared by
     * every row's now-playing icon.
     */
    private final Bitmap placeholderBitmap;

    public AudioGalleryAdapter(Activity activity, OrganisationLevel level, String featureId, GalleryItem album, JcPlayerView player) {
        this.audios = new ArrayList<>();
        this.activity = activity;
        this.level = level;
        this.featureId = featureId;
        this.album = album;
        this.player = player;
        LayoutInflater from = LayoutInflater.from(activity);
        this.inflater = from;
        this.theme = new ThemeStyler(activity, level);
        PrettyTime prettyTime = new PrettyTime();
        // Relative times such as "ago" phrases are rendered in the locale configured for this
        // organisation level.
        prettyTime.setLocale(AppConfig.AndroidVersion.getLocale(activity, level));
        this.prettyTime = prettyTime;
        new LocalizedStrings(activity, level);
        this.placeholderBitmap = ImageUtils.getTintedBitmap(activity, R.drawable.audio_wave, this.theme.getPrimaryTextColor());
    }

    @Override
    public int getItemCount() {
        // The count comes from the whole album, not from audios, so every album item is listed
        // even when the playlist holds only part of it.
        return this.album.getGalleryItems().size();
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = this.inflater.inflate(R.layout.audio_thumbnail, parent, false);
        return new AudioViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        // The holder keeps its bound item so that its click listener plays whatever item the
        // recycled row currently shows.
        holder.setItem(this.album.getGalleryItems().get(position));
        TextView timeView = holder.getTimeView();
        PrettyTime prettyTime = this.prettyTime;
        Media item = holder.getItem();
        timeView.setText(prettyTime.format(item.getCreatedAt()));
        TextView titleView = holder.getTitleView();
        Media item2 = holder.getItem();
        titleView.setText(item2.getTitle());
        Media item3 = holder.getItem();
        // The item's own image wins when non-empty, else the first album cover entry is used; with
        // neither, no image load is started for this row.
        if (StringUtils.isNotEmpty(item3.getImageUrl())) {
            Picasso picasso = Picasso.get();
            Media item4 = holder.getItem();
            picasso.load(item4.getImageUrl()).into(holder.getThumbnailView());
        } else if (!this.album.getCover().isEmpty()) {
            Picasso.get().load((String) this.album.getCover().asArray().get(0)).into(holder.getThumbnailView());
        }
        Media media = this.selectedAudio;
        // Only the row whose item equals the selection shows the icon; all others hide it, so a
        // recycled row never keeps a stale icon.
        if (media != null && media.equals(holder.getItem())) {
            holder.getNowPlayingView().setVisibility(View.VISIBLE);
        } else {
            holder.getNowPlayingView().setVisibility(View.GONE);
        }
    }

    public final class AudioViewHolder extends BaseViewHolder {
        private View itemView;
        private TextView titleView;
        private final TextView timeView;
        private final ImageView thumbnailView;
        private final ImageView nowPlayingView;
        private Media item;

        public AudioViewHolder(View view) {
            super(view);
            this.itemView = view;
            View findViewById = this.itemView.findViewById(R.id.title);
            this.titleView = (TextView) findViewById;
            View findViewById2 = this.itemView.findViewById(R.id.time);
            this.timeView = (TextView) findViewById2;
            View findViewById3 = this.itemView.findViewById(R.id.image_thumbnail);
            this.thumbnailView = (ImageView) findViewById3;
            View findViewById4 = this.itemView.findViewById(R.id.now_playing);
            this.nowPlayingView = (ImageView) findViewById4;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Without a player, a tap does nothing.
                    if (AudioGalleryAdapter.this.player != null) {
                        AudioGalleryAdapter.this.player.setVisibility(View.VISIBLE);
                        // Stopping the previous track is best-effort: any exception from
                        // getCurrentAudio or stopAudio is swallowed so the new playlist still
                        // starts.
                        try {
                            JcAudio currentAudio = AudioGalleryAdapter.this.player.getCurrentAudio();
                            if (currentAudio != null) {
                                AudioGalleryAdapter.this.player.stopAudio(currentAudio);
                            }
                        } catch (Exception unused) {
                        }
                        AudioGalleryAdapter audioGalleryAdapter = AudioGalleryAdapter.this;
                        Media item = AudioViewHolder.this.getItem();
                        audioGalleryAdapter.audios = AudioGalleryAdapter.this.album.getItemsFrom(item);
                        // Each Media becomes a URL-type JcAudio carrying the media id, which
                        // onPlaying later uses to find the matching album item.
                        List map = CollectionOps.map(AudioGalleryAdapter.this.audios, new Transformer<Media, JcAudio>() {
                            @Override
                            public JcAudio transform(Media input) {
                                return new JcAudio(input.getTitle(), input.getUrl(), JcAudioType.URL, input.getId());
                            }
                        });
                        AudioGalleryAdapter.this.player.initPlaylist(map, AudioGalleryAdapter.this.activity, AudioGalleryAdapter.this.level, AudioGalleryAdapter.this.featureId);
                        // Plays index 0 of the playlist, so this relies on initPlaylist having
                        // left at least one entry in getMyPlaylist.
                        AudioGalleryAdapter.this.player.playAudio((JcAudio) AudioGalleryAdapter.this.player.getMyPlaylist().get(0), AudioGalleryAdapter.this.activity, AudioGalleryAdapter.this.level, AudioGalleryAdapter.this.featureId);
                        // Marks the tapped row at once, before any onPlaying callback arrives.
                        AudioViewHolder.this.updateSelection(AudioViewHolder.this.getItem());
                        AudioGalleryAdapter.this.player.setListener(new JcPlayerListener() {
                            @Override
                            public void onPlaylistCompleted() {
                                // When the playlist finishes, the player is hidden and the
                                // now-playing icon is cleared from every row.
                                AudioGalleryAdapter.this.player.setVisibility(View.GONE);
                                AudioViewHolder.this.updateSelection(null);
                            }

                            @Override
                            public void onPlaying(final JcStatus jcStatus) {
                                // Previous/next controls depend on the position within the playlist
                                JcAudio jcAudio = jcStatus.getJcAudio();
                                // Example: with a 3-item playlist, position 0 disables previous,
                                // position 2 disables next, and position 1 enables both; a 1-item
                                // playlist disables both.
                                if (jcAudio.getPosition() == 0) {
                                    AudioGalleryAdapter.this.player.disablePrevious();
                                } else {
                                    AudioGalleryAdapter.this.player.enablePrevious();
                                }
                                JcAudio jcAudio2 = jcStatus.getJcAudio();
                                if (jcAudio2.getPosition() == AudioGalleryAdapter.this.audios.size() - 1) {
                                    AudioGalleryAdapter.this.player.disableNext();
                                } else {
                                    AudioGalleryAdapter.this.player.enableNext();
                                }
                                // Searches the whole album, not just the playlist, for the item
                                // whose id equals the playing audio's id; a null id matches only a
                                // null id.
                                Media media = CollectionOps.find(AudioGalleryAdapter.this.album.getGalleryItems(), new Predicate<Media>() {
                                    @Override
                                    public boolean test(Media input) {
                                        String id = input.getId();
                                        Object audioId = jcStatus.getJcAudio().getId();
                                        return id != null ? id.equals(audioId) : audioId == null;
                                    }
                                });
                                // If no album item matches, the current selection is left as it
                                // was.
                                if (media != null) {
                                    AudioViewHolder.this.updateSelection(media);
                                }
                            }

                            @Override
                            public void onPrepared(JcStatus jcStatus) {
                            }

                            @Override
                            public void onPaused(JcStatus jcStatus) {
                            }

                            @Override
                            public void onContinued(JcStatus jcStatus) {
                            }

                            @Override
                            public void onStopped(JcStatus jcStatus) {
                            }

                            @Override
                            public void onTimeChanged(JcStatus jcStatus) {
                            }
                        });
                    }
                }
            });
            applyTheme();
        }

        public final ImageView getThumbnailView() {
            return this.thumbnailView;
        }

        public final ImageView getNowPlayingView() {
            return this.nowPlayingView;
        }

        public final TextView getTimeView() {
            return this.timeView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final Media getItem() {
            return this.item;
        }

        public final void setItem(Media obj) {
            this.item = obj;
        }

        public void applyTheme() {
            AudioGalleryAdapter.this.theme.styleTextViews(Arrays.asList(new TextView[]{this.titleView, this.timeView}));
            this.itemView.setBackgroundColor(AudioGalleryAdapter.this.theme.getBackgroundColor());
            // The icon image is set once per holder; onBindViewHolder only toggles its visibility.
            this.nowPlayingView.setImageBitmap(AudioGalleryAdapter.this.placeholderBitmap);
        }

        /**
         * notifyDataSetChanged rebinds every row, so the icon moves off the old row and onto the
         * new one; passing null clears it everywhere.
         */
        private final void updateSelection(Media w) {
            AudioGalleryAdapter.this.selectedAudio = w;
            AudioGalleryAdapter.this.notifyDataSetChanged();
        }
    }
}
