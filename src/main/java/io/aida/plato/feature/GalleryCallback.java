package io.aida.plato.feature;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Discards gallery fetch results. A null result throws, and failures are ignored.
 */
public final class GalleryCallback implements ResultCallback<String> {

    GalleryCallback() {}

    @Override
    public void onResult(String data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
    }

    @Override
    public void onFailure(List<String> data) {
    }

}
