/*
 * Keeps per-user and per-device settings in a single SharedPreferences file, "MyPref", through
 * static methods. Most settings are scoped to one organisation by buildPreferenceKey, which adds
 * an underscore and the level's organisation id to a fixed key name. The device id, author
 * identity and push token use unscoped keys that every level shares. Several getters first move a
 * legacy unscoped value onto its scoped key and then delete the legacy key, so the first read
 * after such a value exists also writes. Each write uses its own Editor and calls commit, which
 * persists synchronously before the method returns.
 */
package io.aida.plato;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import io.aida.plato.components.installid.InstallationIdStore;
import io.aida.plato.util.StringUtils;

import java.util.Map;
import java.util.UUID;

import io.sentry.Sentry;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PreferenceStore {

    /**
     * The only instance, since the constructor is private; INSTANCE and Companion refer to it, and
     * every other member is static.
     */
    public static final PreferenceStore instance = new PreferenceStore();

    private PreferenceStore() {

    }

    /**
     * Stored under an unscoped key, so every organisation sees the same author identity, and
     * clearPreferences leaves it in place.
     */
    public static final void setAuthorIdentity(Context context, String id) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(id, "id");

        Editor editor = context.getApplicationContext()
                .getSharedPreferences("MyPref", 0).edit();
        editor.putString("AUTHOR_IDENTITY", id);
        editor.commit();
    }

    public static final String getLanguage(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // Move a legacy global value to the default level's key.
        if (sharedPref.contains("LANGUAGE")) {
            String language = sharedPref.getString("LANGUAGE", "");
            // The legacy value goes to the default level whatever level was requested, and the
            // legacy key is then removed so this move happens only once.
            setLanguage(context, AppConfig.androidVersion.getDefaultLevel(), language);
            Editor editor = context.getApplicationContext()
                    .getSharedPreferences("MyPref", 0).edit();
            editor.remove("LANGUAGE");
            editor.commit();
        }

        // Falls back to the default level's language. For example, if a level with id "o2" has no
        // LANGUAGE_o2 and the default level "o1" has LANGUAGE_o1 = "fr", the result is "fr"; with
        // neither set, it is "".
        String toReturn = sharedPref.getString(buildPreferenceKey("LANGUAGE", level), "");
        if (StringUtils.isEmpty(toReturn)) {
            toReturn = sharedPref.getString(buildPreferenceKey("LANGUAGE", AppConfig.androidVersion.getDefaultLevel()), "");
        }

        Intrinsics.checkExpressionValueIsNotNull((Object) toReturn, "toReturn");
        return toReturn;
    }

    public static final long getLastAnalyticsSyncTime(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        if (sharedPref.contains("lastAnalyticsSyncTime")) {
            long lastSyncTime = sharedPref.getLong("lastAnalyticsSyncTime", 0L);
            // Unlike language, the legacy time is copied onto the requested level, so whichever
            // level reads first after the legacy key exists receives it.
            setLastAnalyticsSyncTime(context, level, lastSyncTime);
            Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("lastAnalyticsSyncTime");
            editor.commit();
        }

        // Returns 0 when this level has never recorded an analytics sync.
        return sharedPref.getLong(buildPreferenceKey("lastAnalyticsSyncTime", level), 0L);
    }


    public static final long getLastSyncTime(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        if (sharedPref.contains("lastSyncTime")) {
            long lastSyncTime = sharedPref.getLong("lastSyncTime", 0L);
            // Same move as for analytics: the requested level receives the legacy value, and 0 is
            // returned when nothing is stored.
            setLastSyncTime(context, level, lastSyncTime);
            Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("lastSyncTime");
            editor.commit();
        }

        return sharedPref.getLong(buildPreferenceKey("lastSyncTime", level), 0L);
    }

    /**
     * The id is not null-checked; SharedPreferences treats putString with null as a removal, so
     * passing null clears this level's identity and hasAttendeeIdentity then reports false.
     */
    public static final void setAttendeeIdentity(Context context, OrganisationLevel level, String id) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(buildPreferenceKey("ATTENDEE_IDENTITY", level), id);
        editor.commit();
    }

    public static final boolean isRatingDenied(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // False until setRatingDenied stores a value for this level.
        return sharedPref.getBoolean(buildPreferenceKey("RATING_DENIED", level), false);
    }

    public static final boolean isRatingDone(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // False until setRatingDone stores a value for this level.
        return sharedPref.getBoolean(buildPreferenceKey("RATING_DONE", level), false);
    }

    public static final int getSignificantActions(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // 0 until incrementSignificantActions first runs for this level.
        return sharedPref.getInt(buildPreferenceKey("SIGNIFICANT_ACTIONS", level), 0);
    }

    public static final String getTmLocation(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // Returns "" when no location is stored for this level.
        String location = sharedPref.getString(buildPreferenceKey("TM_LOCATION", level), "");
        if (location == null) {
            Intrinsics.throwNpe();
        }

        return location;
    }

    public static final String getTicketLogMarker(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // Returns "" when no log marker is stored for this level.
        String marker = sharedPref.getString(buildPreferenceKey("TICKET_LOG_MARKER", level), "");
        if (marker == null) {
            Intrinsics.throwNpe();
        }

        return marker;
    }

    public static final String getTicketMarker(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // Returns "" when no ticket marker is stored for this level.
        String string = sharedPref.getString(buildPreferenceKey("TICKET_MARKER", level), "");
        if (string == null) {
            Intrinsics.throwNpe();
        }

        return string;
    }

    public static final String getAttendeeIdentity(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        if (sharedPref.contains("ATTENDEE_IDENTITY")) {
            String identity = sharedPref.getString("ATTENDEE_IDENTITY", null);
            // The legacy identity is moved onto the requested level; any level can claim it, but
            // only the first one to read does.
            setAttendeeIdentity(context, level, identity);
            Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("ATTENDEE_IDENTITY");
            editor.commit();
        }

        // Null when this level has no identity, which is the signal hasAttendeeIdentity relies on.
        return sharedPref.getString(buildPreferenceKey("ATTENDEE_IDENTITY", level), null);
    }

    public static final void incrementSignificantActions(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        int actions = getSignificantActions(context, level);

        // The count stops at 10: a stored 9 becomes 10, and once it is 10 no further write
        // happens.
        if (actions < 10) {
            Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.putInt(buildPreferenceKey("SIGNIFICANT_ACTIONS", level), ++actions);
            editor.commit();
        }

    }

    public static final boolean isMigrationComplete(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // False until setMigrationComplete runs for this level.
        return sharedPref.getBoolean(buildPreferenceKey("MIGRATION_COMPLETE", level), false);
    }

    public static final boolean hasAttendeeIdentity(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        // Only an absent value counts as logged out, so even an empty stored id counts as an
        // identity; the call may also migrate the legacy key as a side effect.
        return getAttendeeIdentity(context, level) != null;
    }

    public static final void setMigrationComplete(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(buildPreferenceKey("MIGRATION_COMPLETE", level), true);
        editor.commit();
    }

    public static final boolean shouldCompleteProfile(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        if (sharedPref.contains("shouldCompleteProfile")) {
            boolean shouldCompleteProfile = sharedPref.getBoolean("shouldCompleteProfile", true);
            setShouldCompleteProfile(context, level, shouldCompleteProfile);
            Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("shouldCompleteProfile");
            editor.commit();
        }

        // Defaults to true, so a level with no stored flag is treated as still needing profile
        // completion.
        return sharedPref.getBoolean(buildPreferenceKey("shouldCompleteProfile", level), true);
    }

    public static final String getAuthorIdentity(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // Null when no author identity has ever been stored.
        String identity = sharedPref.getString("AUTHOR_IDENTITY", null);

        return identity;
    }

    // Stores a device id once; falls back to a random UUID when no installation id is available.
    public static final void ensureDeviceId(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");


        // getDeviceId returns "" when unset, and a blank value counts as unset, so an id is
        // generated only once.
        if (!StringsKt.isBlank(getDeviceId(context))) return;

        String id = "";
        try {
            // The installation id is always looked up for the default level's organisation,
            // whichever level the app is currently using.
            id = InstallationIdStore.INSTANCE.getId(context, AppConfig.androidVersion.getDefaultLevel().getOrganisationId());
        } catch (Exception e) {
            // Any failure is reported to Sentry and treated like a missing id, so the method still
            // stores a device id.
            Sentry.capture(e);
            id = "";
        }

        if (StringUtils.isEmpty(id)) {
            // The random UUID is stored right below, so later calls return early and keep this
            // same id.
            id = UUID.randomUUID().toString();
            Intrinsics.checkExpressionValueIsNotNull((Object) id, "UUID.randomUUID().toString()");
        }

        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString("DEVICE_ID", id);
        editor.commit();
    }

    public static final void setAcceptPolicy(Context context, OrganisationLevel level, boolean acceptPolicy) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(buildPreferenceKey("ACCEPT_POLICY", level), acceptPolicy);
        editor.commit();
    }

    public static final boolean isAcceptPolicy(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        if (sharedPref.contains("ACCEPT_POLICY")) {
            boolean acceptPolicy = sharedPref.getBoolean("ACCEPT_POLICY", false);
            // The legacy flag is moved onto the requested level, and the result defaults to false
            // when nothing is stored.
            setAcceptPolicy(context, level, acceptPolicy);
            Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("ACCEPT_POLICY");
            editor.commit();
        }

        return sharedPref.getBoolean(buildPreferenceKey("ACCEPT_POLICY", level), false);
    }

    public static final String getPushToken(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // Null when no token has been saved.
        String token = sharedPref.getString("PUSH_TOKEN", null);

        return token;
    }

    public static final void setTicketMarker(Context context, OrganisationLevel level, String marker) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(marker, "marker");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(buildPreferenceKey("TICKET_MARKER", level), marker);
        editor.commit();
    }

    public static final void setTicketLogMarker(Context context, OrganisationLevel level, String marker) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(marker, "marker");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(buildPreferenceKey("TICKET_LOG_MARKER", level), marker);
        editor.commit();
    }

    public static final void setLastSyncTime(Context context, OrganisationLevel level, Long time) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        String key = buildPreferenceKey("lastSyncTime", level);

        // A null time throws before anything is written, so the editor is never committed and the
        // stored value stays unchanged.
        if (time == null) {
            Intrinsics.throwNpe();
        }

        editor.putLong(key, time);
        editor.commit();
    }

    public static final void setRatingDone(Context context, OrganisationLevel level, boolean done) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(buildPreferenceKey("RATING_DONE", level), done);
        editor.commit();
    }

    public static final long getRatingDelayedAt(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // Returns 0 when no delay has been recorded for this level.
        return sharedPref.getLong(buildPreferenceKey("RATING_DELAYED_AT", level), 0L);
    }

    public static final void setRatingDenied(Context context, OrganisationLevel level, boolean denied) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(buildPreferenceKey("RATING_DENIED", level), denied);
        editor.commit();
    }

    // Removes every stored identity, policy, language and profile entry, for all levels.
    public static final void clearPreferences(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");


        SharedPreferences preference = context.getSharedPreferences("MyPref", 0);
        Intrinsics.checkExpressionValueIsNotNull(preference, "preference");
        Map<String, ?> all = preference.getAll();
        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();

        // Uses prefix matching, so one name removes both the legacy unscoped key and every scoped
        // key such as LANGUAGE_o1. The match is case-sensitive, and device id, author identity,
        // push token, sync times, rating, marker, location and migration entries are kept.
        for (Object s : all.keySet()) {
            String p = (String) s;
            Intrinsics.checkExpressionValueIsNotNull((Object) p, "s");
            if (StringsKt.startsWith(p, "ATTENDEE_IDENTITY", false) || StringsKt.startsWith
                    (p, "ACCEPT_POLICY", false)
                    || StringsKt.startsWith(p, "LANGUAGE", false) || StringsKt.startsWith(p, "shouldCompleteProfile", false)) {
                editor.remove(p);
            }
        }

        // All removals are applied together by this single commit.
        editor.commit();
    }

    public static final void setShouldCompleteProfile(Context context, OrganisationLevel level, boolean shouldCompleteProfile) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        android.content.SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences("MyPref", 0).edit();
        // Writes the flag read by shouldCompleteProfile; setPostLogin is an alias for this method.
        editor.putBoolean(buildPreferenceKey("shouldCompleteProfile", level), shouldCompleteProfile);
        editor.commit();
    }

    public static final void setLanguage(Context context, OrganisationLevel level, String language) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        // A null language removes the key, so getLanguage falls back to the default level's value
        // for this level.
        editor.putString(buildPreferenceKey("LANGUAGE", level), language);
        editor.commit();
    }

    public static final String getDeviceId(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // Returns "" when unset, which ensureDeviceId treats as blank.
        String deviceId = sharedPref.getString("DEVICE_ID", "");
        if (deviceId == null) {
            Intrinsics.throwNpe();
        }

        return deviceId;
    }

    public static final void setLastAnalyticsSyncTime(Context context, OrganisationLevel level, Long time) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        String key = buildPreferenceKey("lastAnalyticsSyncTime", level);

        // As with setLastSyncTime, a null time throws before the commit, so nothing is stored.
        if (time == null) {
            Intrinsics.throwNpe();
        }

        editor.putLong(key, time);
        editor.commit();
    }

    public static final void setPushToken(Context context, String id) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(id, "id");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        // Unscoped, so one push token is shared by all levels.
        editor.putString("PUSH_TOKEN", id);
        editor.commit();
    }

    public static final void setRatingDelayedAt(Context context, OrganisationLevel level, long time) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        // Stored per level and read back by getRatingDelayedAt.
        editor.putLong(buildPreferenceKey("RATING_DELAYED_AT", level), time);
        editor.commit();
    }

    public static final void setTmLocation(Context context, OrganisationLevel level, String location) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        // Stored per level; a null location removes the key, and getTmLocation then returns "".
        editor.putString(buildPreferenceKey("TM_LOCATION", level), location);
        editor.commit();
    }

    public static final void copyPreference(Context context, String fromKey, String toKey) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fromKey, "fromKey");
        Intrinsics.checkParameterIsNotNull(toKey, "toKey");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // Both keys are used exactly as given and are not scoped. A missing source copies null,
        // which removes toKey, and a non-string value at fromKey makes getString throw
        // ClassCastException.
        String copyValue = sharedPref.getString(fromKey, null);

        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(toKey, copyValue);
        editor.commit();
    }

    // Keys are scoped per organisation.
    private static final String buildPreferenceKey(String key, OrganisationLevel level) {
        // For example, key "LANGUAGE" and organisation id "o1" give "LANGUAGE_o1". The platform
        // and domain ids are not part of the key, so two levels with the same organisation id
        // share their settings.
        return key + '_' + level.getOrganisationId();
    }

    /**
     * All three names point to the same object as instance.
     */
    public static final PreferenceStore INSTANCE = instance, Companion = instance;

    public static final String getUserId(Context context, OrganisationLevel level) {
        return getAttendeeIdentity(context, level);
    }

    public static final String getAttendeeId(Context context, OrganisationLevel level) {
        return getAttendeeIdentity(context, level);
    }

    public static final boolean isLoggedIn(Context context, OrganisationLevel level) {
        return hasAttendeeIdentity(context, level);
    }

    /**
     * Stores postLogin as the shouldCompleteProfile flag for the level.
     */
    public static final void setPostLogin(Context context, OrganisationLevel level, boolean postLogin) {
        setShouldCompleteProfile(context, level, postLogin);
    }

    public static final String getAuthorId(Context context) {
        return getAuthorIdentity(context);
    }

    public static final void setAuthorId(Context context, String id) {
        setAuthorIdentity(context, id);
    }

    // The login checks under the name some callers use.
    public static final class AccessChecks {
        private AccessChecks() {
        }

        public static final String getAttendeeIdentity(Context context, OrganisationLevel level) {
            return PreferenceStore.getAttendeeIdentity(context, level);
        }

        public static final boolean hasAttendeeIdentity(Context context, OrganisationLevel level) {
            return PreferenceStore.hasAttendeeIdentity(context, level);
        }

        /**
         * Same check as hasAttendeeIdentity, including any migration of the legacy identity on the
         * first read.
         */
        public static final boolean isLoggedIn(Context context, OrganisationLevel level) {
            return PreferenceStore.hasAttendeeIdentity(context, level);
        }
    }
}
