/*
 * Lists a gallery's albums as cover cards and, when one is tapped, turns the same RecyclerView
 * into a view of that album's contents. The RecyclerView is captured in onAttachedToRecyclerView.
 * openAlbum then swaps in a layout manager and a new adapter chosen by the album's kind, after
 * which this adapter no longer drives the list. Each bound holder keeps its album, so the click
 * listener set once in its constructor opens the album it currently shows.
 */
package io.aida.plato.activities.galleries;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.jcplayer.JcPlayerView;
import io.aida.plato.models.AlbumList;
import io.aida.plato.models.GalleryItem;

/**
 * The albums of a gallery as cover cards; a tap shows the album's items in the same list,
 * laid out by the album's kind (0 image grid, 1 image list, 2 videos, 3 audio in the gallery's player, other mixed media).
 */
public final class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private final Context context;
    private final AlbumList albums;
    private final OrganisationLevel level;
    private final String featureId;
    private final LayoutInflater inflater;
    private final ThemeStyler themer;
    /**
     * This is set when the adapter is attached and is null before that; while it is null, a tap on
     * an album does nothing.
     */
    private RecyclerView recyclerView;

    public AlbumAdapter(Context context, AlbumList albums, OrganisationLevel level, String featureId) {
        this.context = context;
        this.albums = albums;
        this.level = level;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.themer = new ThemeStyler(context, level);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.challenges_card, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        GalleryItem album = albums.get(position);
        holder.album = album;
        holder.title.setText(album.getTitle());
        // An album with an empty cover string hides the cover view, and the VISIBLE branch undoes
        // that for a recycled card.
        if (album.getCover().isEmpty()) {
            holder.cover.setVisibility(View.GONE);
        } else {
            holder.cover.setVisibility(View.VISIBLE);
            holder.cover.setCover(album.getCover());
        }
    }

    private void openAlbum(GalleryItem album) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter;
        // The kind chooses the layout and adapter. 0 gives a two-column grid of thumbnails without
        // titles, 1 and 2 give one-column lists with titles, 3 gives the audio list, and any other
        // value gives the mixed media list; kind 5, for example, falls through to
        // AlbumMediaAdapter.
        if (album.getKind() == 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            adapter = new GalleryGridAdapter(context, album, level, featureId);
        } else if (album.getKind() == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new GalleryListAdapter(context, album, level, featureId);
        } else if (album.getKind() == 2) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new ItemListAdapter(context, album.getGalleryItems(), level, featureId);
        } else if (album.getKind() == 3) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The audio adapter takes an Activity, so context must be one here. The player view is
            // found by id in the RecyclerView's parent, so the RecyclerView has to sit in a layout
            // that also holds the jcplayer view.
            adapter = new AudioGalleryAdapter((Activity) context, level, featureId, album, (JcPlayerView) ((View) recyclerView.getParent()).findViewById(R.id.jcplayer));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new AlbumMediaAdapter(context, album, level, featureId);
        }
        // Each branch has already replaced the layout manager, so the new adapter is laid out in
        // the form its kind needs.
        recyclerView.setAdapter(adapter);
    }

    public final class AlbumViewHolder extends BaseViewHolder {
        final TextView title;
        final CoverImageView cover;
        GalleryItem album;

        AlbumViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            cover = (CoverImageView) itemView.findViewById(R.id.cover);
            themer.applyCardBackground(itemView.findViewById(R.id.card));
            title.setTextColor(themer.getWhiteColor());
            // The title strip gets a gradient from the dark overlay colour at the bottom to
            // transparent at the top, under the white title text. A corner radius of 0 keeps it
            // square.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{themer.getDarkOverlayColor(), themer.getTransparentColor()});
            gradient.setCornerRadius(0f);
            itemView.findViewById(R.id.title_card).setBackground(gradient);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (album != null) {
                        openAlbum(album);
                    }
                }
            });
        }
    }
}
