/*
 * Callback for organisation survey result fetches that drops both outcomes, checking only that a
 * result is not null.
 */
package io.aida.plato.feature;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SurveyResultsCallback implements ResultCallback<String> {

    SurveyResultsCallback() {}

    @Override
    public void onResult(String data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
    }

    @Override
    public void onFailure(List<String> data) {
    }

}
