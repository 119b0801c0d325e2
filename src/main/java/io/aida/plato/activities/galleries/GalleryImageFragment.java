/*
 * Shows one album's images in a swipeable pager and shares the visible image. onCreate reads the
 * feature id, album id and selected item from the arguments, and initViews looks the album up in
 * the loader's held data, attaches a GalleryPagerAdapter and opens the pager at the selected item.
 * As a Loadable, load downloads the current page's image with Picasso, writes it to a temporary
 * PNG and offers it through the system share chooser.
 */
package io.aida.plato.activities.galleries;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.Loadable;
import io.aida.plato.feature.GalleryFeature;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.AlbumCollection;
import io.aida.plato.models.EntryList3;
import io.aida.plato.models.GalleryItem;
import io.aida.plato.models.Media;
import io.aida.plato.util.FileUtils;
import io.aida.plato.avatar.EmptyPicassoTarget;
import io.aida.plato.util.json.JsonHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class GalleryImageFragment extends BaseFragment implements Loadable {
    private ImageViewTouchViewPager pager;

    private GalleryFeature loader;
    private String albumId;
    /**
     * Set only by showAlbum when the album id is found; load reads it, so sharing needs a found
     * album.
     */
    private GalleryItem album;
    private String featureId;
    /**
     * The image the pager should open on, parsed from the "gallery_item" JSON argument.
     */
    private Media item;
    /**
     * Kept in a field because Picasso holds targets only weakly, so an unreferenced target could
     * be collected before the bitmap arrives.
     */
    private EmptyPicassoTarget shareTarget;
    private java.util.HashMap _$_findViewCache;

    @Override
    public void loadData() {
        pager = ((ImageViewTouchViewPager)getView().findViewById(R.id.list));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.images_pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = getArguments().getString("feature_id");
        albumId = getArguments().getString("album_id");
        item = new Media(JsonHelper.INSTANCE.parseJsonObject(getArguments().getString("gallery_item")));
        loader = new GalleryFeature(getActivity(), this.featureId, getLevel());
    }

    @Override
    protected void initViews() {
        showAlbum();
        // The album comes from data the loader already holds, so nothing is awaited and the wheel
        // is hidden at once.
        hideProgressWheel();
    }

    protected void showAlbum() {
        // Reads the loader's held data without fetching; nothing is shown if it has no single
        // entry or the album id is not in it.
        EntryList3 gallery = (EntryList3)loader.getData();
        AlbumCollection singleEntry = gallery.getSingleEntry();
        if (singleEntry != null) {
            this.album = singleEntry.findAlbum(this.albumId);
            if (this.album != null) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) {
                    // A fragment without a manager throws here instead of building an adapter.
                    Intrinsics.throwNpe();
                }

                GalleryPagerAdapter adapter = new GalleryPagerAdapter(fragmentManager, this.album);
                this.pager.setAdapter(adapter);
                // Opens on the selected item's position as reported by indexOfItem.
                this.pager.setCurrentItem(this.album.indexOfItem(this.item));
            }
        }
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void refresh() {

    }

    @Override
    public int size() {
        return R.drawable.share;
    }

    @Override
    public void load(final ResultCallback<Object> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // The pager's page index maps one to one onto the album's gallery items, matching
        // GalleryPagerAdapter.
        String url = album.getGalleryItems().get(pager.getCurrentItem()).getImageUrl();

        shareImageUrl(url);

        // Success is reported straight away, before the image has downloaded or the chooser has
        // opened.
        callback.onSuccess(true);
    }

    private void shareImageUrl(String url) {
        Picasso.get().load(url).into(shareTarget = new EmptyPicassoTarget() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
                Intrinsics.checkParameterIsNotNull(from, "from");
                // Builds a send intent carrying the saved file's URI as its stream; if saving
                // failed that extra is null.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/*");
                intent.putExtra("android.intent.extra.STREAM", GalleryImageFragment.this.saveBitmap(bitmap));
                startActivity(Intent.createChooser(intent, "Share Image"));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            // Failed downloads are ignored, so nothing is shared and no error reaches the user.
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }
        });
    }

    private Uri saveBitmap(Bitmap bitmap) {
        Uri uri;
        try {
            // The millisecond timestamp gives each share its own file name in the level's temp
            // directory.
            File filePath = new File(FileUtils.getTempDir(getActivity(), getLevel()), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream fileOutPutStream = new FileOutputStream(filePath);
            // PNG is lossless, so Android ignores the quality value of 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutPutStream);
            fileOutPutStream.close();
            uri = Uri.fromFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure yields a null URI instead of propagating the exception.
            uri = null;
        }

        return uri;
    }

    @Override
    public void clearCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
