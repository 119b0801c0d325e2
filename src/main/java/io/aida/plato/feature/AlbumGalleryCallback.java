package io.aida.plato.feature;

import org.jetbrains.annotations.NotNull;

public final class AlbumGalleryCallback extends ResultCallback2<String> {
    AlbumGalleryCallback() {}

    @Override
    public void onStatus(int statusCode) {

    }

    @Override
    public void onResult(int statusCode, @NotNull String data) {

    }
}
