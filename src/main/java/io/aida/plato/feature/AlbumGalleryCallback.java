/*
 * No-op callback for status-only and result outcomes; it discards both, so whoever passes it
 * ignores the sync outcome.
 */
package io.aida.plato.feature;

import org.jetbrains.annotations.NotNull;

public final class AlbumGalleryCallback implements ResultCallback2<String> {
    AlbumGalleryCallback() {}

    @Override
    public void onStatus(int statusCode) {

    }

    @Override
    public void onResult(int statusCode, @NotNull String data) {

    }
}
