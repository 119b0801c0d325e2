/*
 * Callback for the current-user refresh run at level setup; it checks the user for null, then
 * discards it, and ignores failures.
 */
package io.aida.plato.feature;

import io.aida.plato.models.User;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class LevelInitCallback implements ResultCallback<User> {

    LevelInitCallback() {}

    @Override
    public void onResult(User data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
    }
    
    @Override
    public void onFailure(List<String> data) {
    }

}
