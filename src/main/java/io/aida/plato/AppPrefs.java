/*
 * Gives rating, sync-time, identity and access-code settings through the INSTANCE singleton. All
 * but the access code pass straight through to PreferenceStore, some under other names: hasRated
 * reads isRatingDone, doNotShowRateDialog reads isRatingDenied, and getMinimumActions reads
 * getSignificantActions. The access code is kept here in its own SharedPreferences entry.
 */
package io.aida.plato;

import android.content.Context;

// The rating, sync and access preferences of PreferenceStore, under the names some callers use.
public final class AppPrefs {

    public static final AppPrefs INSTANCE = new AppPrefs();

    private AppPrefs() {
    }

    public final boolean hasRated(Context context, OrganisationLevel level) {
        return PreferenceStore.isRatingDone(context, level);
    }

    public final boolean doNotShowRateDialog(Context context, OrganisationLevel level) {
        return PreferenceStore.isRatingDenied(context, level);
    }

    public final long getShowRateDialogAfterLastShown(Context context, OrganisationLevel level) {
        return PreferenceStore.getRatingDelayedAt(context, level);
    }

    public final int getMinimumActions(Context context, OrganisationLevel level) {
        return PreferenceStore.getSignificantActions(context, level);
    }

    public final long getLastAnalyticsTimestamp(Context context, OrganisationLevel level) {
        return PreferenceStore.getLastAnalyticsSyncTime(context, level);
    }

    public final void saveLastAnalyticsTimestamp(Context context, OrganisationLevel level, long time) {
        PreferenceStore.setLastAnalyticsSyncTime(context, level, time);
    }

    public final long getLastSyncTimestamp(Context context, OrganisationLevel level) {
        return PreferenceStore.getLastSyncTime(context, level);
    }

    public final void saveLastSyncTimestamp(Context context, OrganisationLevel level, long time) {
        PreferenceStore.setLastSyncTime(context, level, time);
    }

    // The code entered at the access-code wall, kept per organisation.
    public final String getAccessCode(Context context, OrganisationLevel level) {
        // The entry lives in the private "MyPref" file under a key built from the organisation id,
        // so organisation 42 reads "ACCESS_CODE_42"; with nothing saved the result is null.
        return context.getSharedPreferences("MyPref", 0).getString("ACCESS_CODE_" + level.getOrganisationId(), null);
    }

    public final void saveAccessCode(Context context, OrganisationLevel level, String code) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getAccessCode already sees the code; saving a null code removes the key.
        context.getSharedPreferences("MyPref", 0).edit().putString("ACCESS_CODE_" + level.getOrganisationId(), code).apply();
    }

    // The signed-in user's identity; null when nobody is signed in.
    public final String getToken(Context context, OrganisationLevel level) {
        return PreferenceStore.getAttendeeIdentity(context, level);
    }
}
