package io.aida.plato.util;

import android.os.Bundle;

import io.aida.plato.OrganisationLevel;

import m.x.d.Intrinsics;

public final class BundleLevelKt {
    public static final void putLevel(Bundle bundle, OrganisationLevel level) {
        Intrinsics.b(bundle, "$this$putLevel");
        Intrinsics.b(level, "level");
        bundle.putString("level", level.toJson());
    }
}
