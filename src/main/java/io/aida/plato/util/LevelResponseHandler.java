package io.aida.plato.util;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.core.login.AccessRevokedEvent;

public abstract class LevelResponseHandler implements FutureCallback<Response<String>> {

    private final OrganisationLevel level;

    public LevelResponseHandler(OrganisationLevel level) {
        this.level = level;
    }

    @Override
    public void onCompleted(Exception exception, Response<String> response) {
        if (exception == null && response != null && response.a() == null) {
            if (response.b().a() == 200) {
                onSuccess(response.c());
                return;
            }
            if (response.b().a() == 401) {
                if (m.c0.g_2.b(response.c(), "revoked", true)) {
                    g.a.a.c_2.b().a(new AccessRevokedEvent(level));
                    return;
                }
            }
        }

        if (response != null) {
            onError(response.b().a(), response.c() != null ? response.c() : "");
        } else {
            onError(500, "");
        }
    }

    protected abstract void onSuccess(String result);

    protected abstract void onError(int code, String result);
}
