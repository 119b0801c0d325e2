package io.aida.plato;

import android.content.Context;

// The identity preferences of PreferenceStore, under the name some callers use.
public final class AccessChecks {

    public static final AccessChecks INSTANCE = new AccessChecks();

    private AccessChecks() {
    }

    public final String getAttendeeIdentity(Context context, OrganisationLevel level) {
        return PreferenceStore.getAttendeeIdentity(context, level);
    }

    public final String getDeviceId(Context context) {
        return PreferenceStore.getDeviceId(context);
    }
}
