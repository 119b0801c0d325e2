package io.aida.plato;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import io.aida.plato.components.installid.InstallationIdStore;
import io.aida.plato.util.StringUtils;

import java.util.Map;
import java.util.UUID;

import k.d.b_2;
import kotlin.jvm.internal.Intrinsics;
import m.c0.g_2;

public final class PreferenceStore {

    public static final PreferenceStore instance = new PreferenceStore();

    private PreferenceStore() {

    }

    public final void setAuthorIdentity(Context context, String id) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(id, "id");

        Editor editor = context.getApplicationContext()
                .getSharedPreferences("MyPref", 0).edit();
        editor.putString("AUTHOR_IDENTITY", id);
        editor.commit();
    }

    public final String getLanguage(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        // Move a legacy global value to the default level's key.
        if (sharedPref.contains("LANGUAGE")) {
            String language = sharedPref.getString("LANGUAGE", "");
            setLanguage(context, AppConfig.androidVersion.getDefaultLevel(), language);
            Editor editor = context.getApplicationContext()
                    .getSharedPreferences("MyPref", 0).edit();
            editor.remove("LANGUAGE");
            editor.commit();
        }

        String toReturn = sharedPref.getString(this.buildPreferenceKey("LANGUAGE", level), "");
        if (StringUtils.isEmpty(toReturn)) {
            toReturn = sharedPref.getString(this.buildPreferenceKey("LANGUAGE", AppConfig.androidVersion.getDefaultLevel()), "");
        }

        Intrinsics.checkExpressionValueIsNotNull((Object) toReturn, "toReturn");
        return toReturn;
    }

    public final long getLastAnalyticsSyncTime(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        if (sharedPref.contains("lastAnalyticsSyncTime")) {
            long lastSyncTime = sharedPref.getLong("lastAnalyticsSyncTime", 0L);
            setLastAnalyticsSyncTime(context, level, lastSyncTime);
            Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("lastAnalyticsSyncTime");
            editor.commit();
        }

        return sharedPref.getLong(this.buildPreferenceKey("lastAnalyticsSyncTime", level), 0L);
    }


    public final long getLastSyncTime(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        if (sharedPref.contains("lastSyncTime")) {
            long lastSyncTime = sharedPref.getLong("lastSyncTime", 0L);
            setLastSyncTime(context, level, lastSyncTime);
            Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("lastSyncTime");
            editor.commit();
        }

        return sharedPref.getLong(this.buildPreferenceKey("lastSyncTime", level), 0L);
    }

    public final void setAttendeeIdentity(Context context, OrganisationLevel level, String id) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(this.buildPreferenceKey("ATTENDEE_IDENTITY", level), id);
        editor.commit();
    }

    public final boolean isRatingDenied(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        return sharedPref.getBoolean(this.buildPreferenceKey("RATING_DENIED", level), false);
    }

    public final boolean isRatingDone(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        return sharedPref.getBoolean(this.buildPreferenceKey("RATING_DONE", level), false);
    }

    public final int getSignificantActions(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        return sharedPref.getInt(this.buildPreferenceKey("SIGNIFICANT_ACTIONS", level), 0);
    }

    public final String getTmLocation(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        String location = sharedPref.getString(this.buildPreferenceKey("TM_LOCATION", level), "");
        if (location == null) {
            Intrinsics.throwNpe();
        }

        return location;
    }

    public final String getTicketLogMarker(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        String marker = sharedPref.getString(this.buildPreferenceKey("TICKET_LOG_MARKER", level), "");
        if (marker == null) {
            Intrinsics.throwNpe();
        }

        return marker;
    }

    public final String getTicketMarker(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        String string = sharedPref.getString(this.buildPreferenceKey("TICKET_MARKER", level), "");
        if (string == null) {
            Intrinsics.throwNpe();
        }

        return string;
    }

    public final String getAttendeeIdentity(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        if (sharedPref.contains("ATTENDEE_IDENTITY")) {
            String identity = sharedPref.getString("ATTENDEE_IDENTITY", null);
            setAttendeeIdentity(context, level, identity);
            Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("ATTENDEE_IDENTITY");
            editor.commit();
        }

        return sharedPref.getString(this.buildPreferenceKey("ATTENDEE_IDENTITY", level), null);
    }

    public final void incrementSignificantActions(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        int actions = getSignificantActions(context, level);

        if (actions < 10) {
            Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.putInt(this.buildPreferenceKey("SIGNIFICANT_ACTIONS", level), ++actions);
            editor.commit();
        }

    }

    public final boolean isMigrationComplete(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        return sharedPref.getBoolean(this.buildPreferenceKey("MIGRATION_COMPLETE", level), false);
    }

    public final boolean hasAttendeeIdentity(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        return this.getAttendeeIdentity(context, level) != null;
    }

    public final void setMigrationComplete(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(this.buildPreferenceKey("MIGRATION_COMPLETE", level), true);
        editor.commit();
    }

    public final boolean shouldCompleteProfile(Context context, OrganisationLevel level) {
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

        return sharedPref.getBoolean(this.buildPreferenceKey("shouldCompleteProfile", level), true);
    }

    public final String getAuthorIdentity(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        String identity = sharedPref.getString("AUTHOR_IDENTITY", null);

        return identity;
    }

    // Stores a device id once; falls back to a random UUID when no installation id is available.
    public final void ensureDeviceId(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");


        if (!g_2.a((CharSequence) getDeviceId(context))) return;

        String id = "";
        try {
            id = InstallationIdStore.INSTANCE.getId(context, AppConfig.androidVersion.getDefaultLevel().getOrganisationId());
        } catch (Exception e) {
            b_2.a(e);
            id = "";
        }

        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            Intrinsics.checkExpressionValueIsNotNull((Object) id, "UUID.randomUUID().toString()");
        }

        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString("DEVICE_ID", id);
        editor.commit();
    }

    public final void setAcceptPolicy(Context context, OrganisationLevel level, boolean acceptPolicy) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(this.buildPreferenceKey("ACCEPT_POLICY", level), acceptPolicy);
        editor.commit();
    }

    public final boolean isAcceptPolicy(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        if (sharedPref.contains("ACCEPT_POLICY")) {
            boolean acceptPolicy = sharedPref.getBoolean("ACCEPT_POLICY", false);
            setAcceptPolicy(context, level, acceptPolicy);
            Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("ACCEPT_POLICY");
            editor.commit();
        }

        return sharedPref.getBoolean(this.buildPreferenceKey("ACCEPT_POLICY", level), false);
    }

    public final String getPushToken(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        String token = sharedPref.getString("PUSH_TOKEN", null);

        return token;
    }

    public final void setTicketMarker(Context context, OrganisationLevel level, String marker) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(marker, "marker");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(this.buildPreferenceKey("TICKET_MARKER", level), marker);
        editor.commit();
    }

    public final void setTicketLogMarker(Context context, OrganisationLevel level, String marker) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(marker, "marker");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(this.buildPreferenceKey("TICKET_LOG_MARKER", level), marker);
        editor.commit();
    }

    public final void setLastSyncTime(Context context, OrganisationLevel level, Long time) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        String key = this.buildPreferenceKey("lastSyncTime", level);

        if (time == null) {
            Intrinsics.throwNpe();
        }

        editor.putLong(key, time);
        editor.commit();
    }

    public final void setRatingDone(Context context, OrganisationLevel level, boolean done) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(this.buildPreferenceKey("RATING_DONE", level), done);
        editor.commit();
    }

    public final long getRatingDelayedAt(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        return sharedPref.getLong(this.buildPreferenceKey("RATING_DELAYED_AT", level), 0L);
    }

    public final void setRatingDenied(Context context, OrganisationLevel level, boolean denied) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(this.buildPreferenceKey("RATING_DENIED", level), denied);
        editor.commit();
    }

    // Removes every stored identity, policy, language and profile entry, for all levels.
    public final void clearPreferences(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");


        SharedPreferences preference = context.getSharedPreferences("MyPref", 0);
        Intrinsics.checkExpressionValueIsNotNull(preference, "preference");
        Map<String, ?> all = preference.getAll();
        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();

        for (Object s : all.keySet()) {
            String p = (String) s;
            Intrinsics.checkExpressionValueIsNotNull((Object) p, "s");
            if (g_2.b(p, "ATTENDEE_IDENTITY", false, 2, null) || g_2.b
                    (p, "ACCEPT_POLICY", false, 2, null)
                    || g_2.b(p, "LANGUAGE", false, 2, null) || g_2.b(p, "shouldCompleteProfile", false, 2, null)) {
                editor.remove(p);
            }
        }

        editor.commit();
    }

    public final void setShouldCompleteProfile(Context context, OrganisationLevel level, boolean shouldCompleteProfile) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        android.content.SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(this.buildPreferenceKey("shouldCompleteProfile", level), shouldCompleteProfile);
        editor.commit();
    }

    public final void setLanguage(Context context, OrganisationLevel level, String language) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(this.buildPreferenceKey("LANGUAGE", level), language);
        editor.commit();
    }

    public final String getDeviceId(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        String deviceId = sharedPref.getString("DEVICE_ID", "");
        if (deviceId == null) {
            Intrinsics.throwNpe();
        }

        return deviceId;
    }

    public final void setLastAnalyticsSyncTime(Context context, OrganisationLevel level, Long time) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        String key = this.buildPreferenceKey("lastAnalyticsSyncTime", level);

        if (time == null) {
            Intrinsics.throwNpe();
        }

        editor.putLong(key, time);
        editor.commit();
    }

    public final void setPushToken(Context context, String id) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(id, "id");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString("PUSH_TOKEN", id);
        editor.commit();
    }

    public final void setRatingDelayedAt(Context context, OrganisationLevel level, long time) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putLong(this.buildPreferenceKey("RATING_DELAYED_AT", level), time);
        editor.commit();
    }

    public final void setTmLocation(Context context, OrganisationLevel level, String location) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");


        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(this.buildPreferenceKey("TM_LOCATION", level), location);
        editor.commit();
    }

    public final void copyPreference(Context context, String fromKey, String toKey) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fromKey, "fromKey");
        Intrinsics.checkParameterIsNotNull(toKey, "toKey");


        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", 0);
        String copyValue = sharedPref.getString(fromKey, null);

        Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(toKey, copyValue);
        editor.commit();
    }

    // Keys are scoped per organisation.
    private final String buildPreferenceKey(String key, OrganisationLevel level) {
        return key + '_' + level.getOrganisationId();
    }
}
