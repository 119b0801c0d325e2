/*
 * Callback for job log fetches that discards every outcome: a result is checked for null and a
 * failure is ignored.
 */
package io.aida.plato.feature;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class WorkforceCallback implements ResultCallback<String> {

    WorkforceCallback() {}

    @Override
    public void onResult(String data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
    }

    @Override
    public void onFailure(List<String> data) {
    }

}
