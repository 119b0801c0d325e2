/*
 * Turns an Ion string-response callback into onSuccess or onError, which subclasses supply. At
 * most one of them runs per completion. A 401 whose body is "revoked" calls neither; it posts an
 * AccessRevokedEvent for the constructor's level on the default EventBus.
 */
package io.aida.plato.util;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.core.login.AccessRevokedEvent;

import kotlin.text.StringsKt;

public abstract class LevelResponseHandler implements FutureCallback<Response<String>> {

    private final OrganisationLevel level;

    public LevelResponseHandler(OrganisationLevel level) {
        this.level = level;
    }

    @Override
    public void onCompleted(Exception exception, Response<String> response) {
        // Success needs no callback exception, a response, no response-level exception and status
        // 200. For example, a 200 that carries a response exception still falls through to
        // onError(200, body).
        if (exception == null && response != null && response.getException() == null) {
            if (response.getHeaders().code() == 200) {
                onSuccess(response.getResult());
                return;
            }
            if (response.getHeaders().code() == 401) {
                if (StringsKt.equals(response.getResult(), "revoked", true)) {
                    EventBus.getDefault().post(new AccessRevokedEvent(level));
                    return;
                }
            }
        }

        // Failures with headers report the real status code, and the body passed on is never null;
        // with no response at all, the code is fixed at 500.
        if (response != null && response.getHeaders() != null) {
            onError(response.getHeaders().code(), response.getResult() != null ? response.getResult() : "");
        } else {
            onError(500, "");
        }
    }

    protected abstract void onSuccess(String result);

    protected abstract void onError(int code, String result);
}
