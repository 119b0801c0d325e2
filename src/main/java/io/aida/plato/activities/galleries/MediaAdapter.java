/*
 * Base adapter for gallery item lists: subclasses pass in the items and whether titles are shown,
 * and this class binds each item to a gallery_item card and opens it on tap. Each MediaViewHolder
 * keeps the Media it was last bound to, and its click listener hands that to open, which picks a
 * screen from the item's URLs. context, level and featureId are protected so subclasses can use
 * them.
 */
package io.aida.plato.activities.galleries;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.connects.ShowImageModalActivity;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.camera.FullScreenPlayerModalActivity;
import io.aida.plato.models.Media;
import io.aida.plato.models.SessionList2;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Gallery items (gallery_item cards): a tap plays a video full screen, shows an image zoomable,
 * or opens a document or audio link.
 */
public abstract class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    protected final Context context;
    protected final OrganisationLevel level;
    protected final String featureId;
    private final SessionList2 items;
    /**
     * False hides every title, as for the thumbnail grid; true shows a title only when it is not
     * empty.
     */
    private final boolean showTitles;
    private final LayoutInflater inflater;
    private final ThemeStyler themer;

    protected MediaAdapter(Context context, SessionList2 items, OrganisationLevel level, String featureId, boolean showTitles) {
        this.context = context;
        this.items = items;
        this.level = level;
        this.featureId = featureId;
        this.showTitles = showTitles;
        this.inflater = LayoutInflater.from(context);
        this.themer = new ThemeStyler(context, level);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(inflater.inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    // Opens the item the way its kind of media needs
    protected void open(Media media) {
        Intent intent;
        // The checks run in a fixed order (video, document, image, audio), and the first present
        // URL wins. An item with both a video URL and an image URL opens the full-screen player,
        // not the image viewer.
        if (StringUtils.isNotEmpty(media.getVideoUrl())) {
            intent = new Intent(context, FullScreenPlayerModalActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.putBoolean("hide_toolbar", true);
            builder.putString("video_path", media.getVideoUrl());
            builder.withLevel(level);
            builder.apply();
        } else if (media.getDocument() != null && StringUtils.isNotEmpty(media.getDocument().getDocumentUrl())) {
            // Documents and audio are handed to whichever installed app handles a view of that
            // URI.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getDocument().getDocumentUrl()));
        } else if (StringUtils.isNotEmpty(media.getImageUrl())) {
            intent = new Intent(context, ShowImageModalActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.withLevel(level);
            builder.putString("url", media.getImageUrl());
            builder.apply();
        } else if (StringUtils.isNotEmpty(media.getAudioUrl())) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getAudioUrl()));
        } else {
            return;
        }
        context.startActivity(intent);
    }

    public final class MediaViewHolder extends BaseViewHolder {
        private final View card;
        private final ImageView image;
        private final ImageView icon;
        private final TextView title;
        private Media media;

        MediaViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            image = (ImageView) itemView.findViewById(R.id.image);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            // Card styling and the tinted play icon do not depend on the item, so they are set up
            // once per holder.
            themer.applyCardStyle(card, Arrays.asList(title), new ArrayList<TextView>());
            icon.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.play_filled, themer.getWhiteColor()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (media != null) {
                        open(media);
                    }
                }
            });
        }

        void bind(Media media) {
            this.media = media;
            title.setText(media.getTitle());
            // The title, play icon and image are all set on every bind, so a recycled card does
            // not keep values from its previous item.
            title.setVisibility(showTitles && StringUtils.isNotEmpty(media.getTitle()) ? View.VISIBLE : View.GONE);
            icon.setVisibility(StringUtils.isNotEmpty(media.getVideoUrl()) ? View.VISIBLE : View.GONE);
            // Without an image URL, the square placeholder is set directly and replaces any
            // picture a recycled card still holds.
            if (StringUtils.isNotEmpty(media.getImageUrl())) {
                Picasso.get().load(media.getImageUrl()).placeholder(R.drawable.image_loading_placeholder_square).into(image);
            } else {
                image.setImageResource(R.drawable.image_loading_placeholder_square);
            }
        }
    }
}
