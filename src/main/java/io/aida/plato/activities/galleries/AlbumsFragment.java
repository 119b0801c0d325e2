/*
 * Shows a gallery feature's albums in a RecyclerView and keeps them current. onCreate builds the
 * GalleryFeature loader from the "feature_id" argument, loadData binds the list and audio player
 * views, and initViews starts loadGallery, whose dispatcher replaces the held gallery and picks a
 * layout and adapter. A refresh event fetches again and reloads only when the fetched gallery
 * differs from the held one. The player is asked for a notification on stop and gets the current
 * theme on refresh.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.jcplayer.JcPlayerView;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.AlbumCollection;
import io.aida.plato.models.EntryList3;
import io.aida.plato.models.GalleryItem;
import io.aida.plato.models.SessionList2;

import java.util.List;

public final class AlbumsFragment extends BaseFragment {
    /**
     * Player view that is also handed to the audio adapter; it stays null until loadData runs,
     * hence the null checks in onStop and refresh.
     */
    private JcPlayerView jcplayer;

    private java.lang.String featureId;
    private io.aida.plato.feature.GalleryFeature singleLoader;

    private androidx.recyclerview.widget.RecyclerView list;

    /**
     * Last gallery dispatched to this fragment, starting empty; onProgressHidden compares fetched
     * data against it by equals to decide whether to rebuild the list.
     */
    private EntryList3 gallery = new EntryList3();
    /**
     * Assigned only when the collection holds other than exactly one album.
     */
    private AlbumAdapter adapter;

    private java.util.HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.albums;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle to be set; a missing key gives a null feature id, which is
        // passed on to the loader and every adapter.
        featureId = getArguments().getString("feature_id");
        singleLoader = new io.aida.plato.feature.GalleryFeature(getActivity(), featureId, getLevel());
    }

    @Override
    public void onStop() {
        if (jcplayer != null) {
            // Only when loadData has bound a player; it is asked to create a notification with the
            // status icon as the fragment stops.
            jcplayer.createNotification(R.drawable.ic_stat_ic_notification);
        }
        super.onStop();
    }

    @Override
    public void loadData() {
        // Both views must be bound before loadGallery dispatches, because the dispatcher writes
        // the layout manager and adapter straight into list.
        list = ((androidx.recyclerview.widget.RecyclerView) getView().findViewById(R.id.list));
        jcplayer = (JcPlayerView) getView().findViewById(R.id.jcplayer);
    }

    @Override
    protected void initViews() {
        loadGallery();
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
        if (jcplayer != null) {
            jcplayer.setTheme(getThemer());
        }
    }

    private void loadGallery() {
        // The fromCache flag is ignored; each dispatch rebuilds the list from the delivered
        // gallery.
        singleLoader.load((new GuardedDispatcher<EntryList3>(this) {
            @Override
            public void onDispatch(boolean fromCache, EntryList3 currentData) {
                Intrinsics.checkParameterIsNotNull(currentData, "data");
                gallery = currentData;

                AlbumCollection albumCollection = gallery.getSingleEntry();
                // A null single entry leaves the list untouched but still reaches updateViews, so
                // the progress wheel is hidden.
                if (albumCollection != null) {
                    // a single album is shown directly, using a layout chosen by its kind
                    if (albumCollection.getAlbums().size() == 1) {
                        GalleryItem album = (GalleryItem) albumCollection.getAlbums().get(0);
                        // Kinds 0 to 4 each get their own layout manager and adapter; any other
                        // kind sets no adapter, so the list keeps whatever it showed before.
                        if (album.getKind() == 0) {
                            // Two columns; despite the variable name this is a plain
                            // GridLayoutManager.
                            androidx.recyclerview.widget.GridLayoutManager staggeredGridLayoutManager = new GridLayoutManager(getActivity(),2);
                            GalleryGridAdapter albumGridAdapter = new GalleryGridAdapter(getActivity(), album, getLevel(), featureId);

                            list.setLayoutManager(staggeredGridLayoutManager);
                            list.setHasFixedSize(true);
                            list.setAdapter(wrapAdapter((RecyclerView.Adapter)albumGridAdapter));
                        }else if(album.getKind() == 1){
                            androidx.recyclerview.widget.LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            OrganisationLevel level = getLevel();
                            GalleryListAdapter albumListAdapter = new GalleryListAdapter(getActivity(),album,level,featureId);

                            list.setLayoutManager(linearLayoutManager);
                            list.setHasFixedSize(true);
                            list.setAdapter(wrapAdapter((RecyclerView.Adapter)albumListAdapter));
                        }else if(album.getKind() == 2){
                            androidx.recyclerview.widget.LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            OrganisationLevel level = getLevel();
                            // This kind hands the album's gallery items to the adapter instead of
                            // the album itself.
                            SessionList2 videos = album.getGalleryItems();
                            ItemListAdapter videoAdapter = new ItemListAdapter(getActivity(), videos, level, featureId);

                            list.setLayoutManager(linearLayoutManager);
                            list.setHasFixedSize(true);
                            list.setAdapter(wrapAdapter((RecyclerView.Adapter)videoAdapter));
                        }else if(album.getKind() == 3){
                            androidx.recyclerview.widget.LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            OrganisationLevel level = getLevel();

                            // The audio adapter receives the fragment's player view, the same one
                            // that onStop and refresh act on.
                            AudioGalleryAdapter audioAdapter = new AudioGalleryAdapter(getActivity(),level,featureId, album, jcplayer);

                            list.setLayoutManager(linearLayoutManager);
                            list.setHasFixedSize(true);
                            list.setAdapter(wrapAdapter((RecyclerView.Adapter)audioAdapter));
                        }else if(album.getKind() == 4){
                            androidx.recyclerview.widget.LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            OrganisationLevel level = getLevel();

                            AlbumMediaAdapter mediaAdapter = new AlbumMediaAdapter(getActivity(), album,
                                    level, featureId);

                            list.setLayoutManager(linearLayoutManager);
                            list.setHasFixedSize(true);
                            list.setAdapter(wrapAdapter((RecyclerView.Adapter)mediaAdapter));
                        }
                    }else{
                        // Zero albums also reach this branch and give an empty grid; with three
                        // albums the two-column grid shows two rows, 2 then 1.
                        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(),2);
                        adapter = new AlbumAdapter(getActivity(), albumCollection.getAlbums(),
                                getLevel(), featureId);

                        list.setLayoutManager(linearLayoutManager);
                        list.setHasFixedSize(true);
                        list.setAdapter(wrapAdapter((RecyclerView.Adapter)adapter));
                    }

                }
                // Runs for every dispatch, whatever branch was taken, so the progress wheel comes
                // down once data arrives.
                updateViews();
            }

        }));
    }

    private void updateViews() {
        hideProgressWheel();
    }

    @Override
    public void onRefresh(ComponentEvent event) {
        // A refresh event reuses the same fetch as onProgressHidden.
        onProgressHidden();
    }

    @Override
    public void onProgressHidden() {
        singleLoader.fetch(new ResultCallback<EntryList3>() {
            @Override
            public void onSuccess(EntryList3 data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                // Skips the rebuild when the fragment is detached or the fetched gallery equals
                // the held one; a changed gallery triggers a full load, which dispatches again
                // through loadGallery.
                if (isAttached() && !Intrinsics.areEqual(gallery, data)) {
                    reloadGallery();
                }
            }

            @Override
            public void onError(List<String> errors) {
            }
        });
    }

    private void reloadGallery() {
        loadGallery();
    }

    @Override
    public void clearCache() {
        // The cache may never have been created, so it is cleared only when present.
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView so the view cache is emptied once the view is gone.
        clearCache();
    }
}
