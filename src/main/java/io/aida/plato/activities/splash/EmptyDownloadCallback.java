/*
 * A ResultCallback for App results that ignores both success and failure, for fetches whose
 * outcome needs no handling.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.App;

import java.util.List;

public final class EmptyDownloadCallback implements ResultCallback<App> {
    EmptyDownloadCallback() {
    }

    @Override
    public void onSuccess(App result) {
    }

    @Override
    public void onFailure(List<String> errors) {
    }
}
