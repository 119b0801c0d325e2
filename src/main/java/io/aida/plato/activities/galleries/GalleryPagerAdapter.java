/*
 * Turns an album's gallery items into pager pages, one ImageFragment per item. getItem passes each
 * item's image URL and title as the "url" and "caption" arguments. The count is read from the
 * album on every call, so it follows the album's current item list.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.models.GalleryItem;

public final class GalleryPagerAdapter extends FragmentPagerAdapter {
    private final GalleryItem album;

    @Override
    public int getCount() {
        return this.album.getGalleryItems().size();
    }

    @Override
    public Fragment getItem(int i) {
        // Position i indexes the album's gallery items in the same order GalleryImageFragment uses
        // to pick the image it shares.
        String imageUrl = this.album.getGalleryItems().get(i).getImageUrl();
        String caption = this.album.getGalleryItems().get(i).getTitle();

        Bundle bundle = new Bundle();
        bundle.putSerializable("url", imageUrl);
        bundle.putSerializable("caption", caption);
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(bundle);
        return (Fragment)fragment;

    }

    public GalleryPagerAdapter(FragmentManager fm, GalleryItem album) {
        super(fm);
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        Intrinsics.checkParameterIsNotNull(album, "album");
        this.album = album;
    }
}
