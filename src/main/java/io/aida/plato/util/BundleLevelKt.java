/*
 * Stores an organisation level in a Bundle as its JSON form under the key level, rejecting a null
 * bundle or level.
 */
package io.aida.plato.util;

import android.os.Bundle;

import io.aida.plato.OrganisationLevel;

import kotlin.jvm.internal.Intrinsics;

public final class BundleLevelKt {
    public static final void putLevel(Bundle bundle, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(bundle, "$this$putLevel");
        Intrinsics.checkParameterIsNotNull(level, "level");
        bundle.putString("level", level.toJson());
    }
}
