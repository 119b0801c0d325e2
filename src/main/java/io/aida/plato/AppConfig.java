/*
 * Keeps process-wide settings in static fields that the static block fills once when the class
 * loads. These are the platform SDK level, an API base URL that a system property can override, a
 * websocket URL derived from it, the default organisation level, a map of attendee-identity
 * preference keys, and legal and contact links. Callers read them through getters, several of
 * which return the same field. The resolve methods pick a login or home activity class and a
 * locale from an organisation id, a login type string or the stored language. AndroidVersion
 * forwards to the same values under other names.
 */
package io.aida.plato;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import io.aida.plato.activities.login.active_directory.OpenLoginActivity;
import io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordStartActivity;
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.login.external.ExternalLoginNoPassActivity;
import io.aida.plato.activities.login.external.ExternalPinLoginActivity;
import io.aida.plato.activities.login.phone_otp.HiveMonkPhoneOtpSignupActivity;
import io.aida.plato.activities.login.phone_otp.PhoneOtpLoginActivity;
import io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity;
import io.aida.plato.activities.login.social.PublicLoginActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.ticket_master.TMHomeActivity;
import io.aida.plato.activities.ticket_master.TMLoginActivity;
import io.aida.plato.models.App;
import io.aida.plato.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class AppConfig {

    private static int sdkVersion;
    private static String apiBaseUrl;
    private static String webBaseUrl;

    private static OrganisationLevel credentials;
    private static String cableUrl;

    /**
     * Read by Plato.onCreate, which passes each entry to PreferenceStore.copyPreference until
     * migration is marked complete.
     */
    private static Map<String, String> attendeeIdentityMap;
    /**
     * instance and INSTANCE are two distinct objects, and Companion refers to INSTANCE. The class
     * holds no instance state, so a call made through any of them reaches the same static fields.
     */
    public static final AppConfig instance;
    public static final AppConfig INSTANCE = new AppConfig(), Companion = INSTANCE;
    public static AndroidVersion androidVersion;
    /**
     * Set to the same object as credentials, after credentials is assigned. It is public and
     * non-final, so reassigning it leaves credentials and every getter unchanged.
     */
    public static OrganisationLevel level;
    /**
     * getPageSize returns the literal 50 instead of reading this field, so the two are kept equal
     * only by hand.
     */
    public static final int pageSize = 50;

    private static String privacyUrl;

    private static String termsUrl;

    private static String contactEmail;

    private static String contactPhone;

    private static String contactUrl;

    public static final int getSdkVersion() {
        return sdkVersion;
    }

    public static final OrganisationLevel getCredentials() {
        return credentials;
    }

    public static final String getPrivacyUrl() {
        return privacyUrl;
    }

    public static final String getContactEmail() {
        return contactEmail;
    }

    public static final String getContactUrl() {
        return contactUrl;
    }

    public static final String getContactPhone() {
        return contactPhone;
    }

    public static final String getTermsUrl() {
        return termsUrl;
    }

    public static final String getWebBaseUrl() {
        return webBaseUrl;
    }

    /**
     * Returns the map itself, so a change made by any caller is seen by every later reader,
     * including the migration in Plato.onCreate.
     */
    public static final Map<String, String> getAttendeeIdentityMap() {
        return attendeeIdentityMap;
    }

    public static final String getCableUrl() {
        return cableUrl;
    }

    public static final int getPageSize() {
        return 50;
    }

    /**
     * Checks the organisation id first, so the fixed id yields TMLoginActivity whatever the login
     * type is. Otherwise the type is matched by exact, case-sensitive equality, and an unmatched
     * type falls back to EmailPinLoginActivity. For example, "PhoneOtpLogin" with an empty
     * organisation id gives the phone-OTP signup activity, while "phoneotplogin" gives
     * EmailPinLoginActivity. A null loginType throws NullPointerException unless the id check
     * already matched.
     */
    public static final Class<?> resolveLoginActivity(App organisation, String loginType) {
        return Objects.equals(organisation.getId(), "TM_ORGANISATION_ID") ? TMLoginActivity.class : (Class) (
            loginType.equals("ExternalLoginNoPass") ? ExternalLoginNoPassActivity.class :
                (loginType.equals("ExternalPinLogin") ? ExternalPinLoginActivity.class :
                (loginType.equals("EmailPasswordLogin") ? EmailPasswordStartActivity.class :
                    (loginType.equals("SocialLogin") ? PublicLoginActivity.class :
                (loginType.equals("PhoneOtpLogin") ? (organisation.getId().equals("") ? HiveMonkPhoneOtpSignupActivity.class : PhoneOtpLoginActivity.class) :
                    (loginType.equals("PhonePinLogin") ? PhonePinLoginActivity.class :
                        (loginType.equals("EmailOtpLogin") ? EmailOtpLoginActivity.class :
                            (loginType.equals("OIDCLogin") ? OpenLoginActivity.class :
                                (loginType.equals("EmailPinLogin") ? EmailPinLoginActivity.class : EmailPinLoginActivity.class)))))))));
    }

    /**
     * Loads the organisation through the given level's service on every call and compares its id
     * with the same fixed id that resolveLoginActivity uses.
     */
    public static final Class<?> resolveHomeActivity(Context context, OrganisationLevel level) {
        return Objects.equals(level.getOrganisationService(context).getOrganisation().getId(), "TM_ORGANISATION_ID") ? TMHomeActivity.class : BottomNavigationActivity.class;
    }

    /**
     * A stored language such as "fr" becomes a locale with that language and no country. When
     * StringUtils.isNotEmpty rejects the stored value, the device's default locale is used
     * instead.
     */
    public static final Locale resolveLocale(Context context, OrganisationLevel level) {
        String lang = PreferenceStore.instance.getLanguage(context, level);
        Locale lc;
        if (StringUtils.isNotEmpty(lang)) {
            lc = new Locale(lang);
        } else {
            lc = Locale.getDefault();
        }

        return lc;
    }

    /**
     * A labelRes of 0 means the label is not a string resource, so the literal nonLocalizedLabel
     * is used. If that is null as well, toString throws.
     */
    public static final String getAppName(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        int stringId = appInfo.labelRes;
        String appName;
        if (stringId == 0) {
            appName = appInfo.nonLocalizedLabel.toString();
        } else {
            String label = context.getString(stringId);
            appName = label;
        }

        return appName;
    }

    private AppConfig() {
    }

    static {
        instance = new AppConfig();
        // Order matters in this block: apiBaseUrl must be set before cableUrl is derived from it,
        // and credentials must be set before level copies it.
        sdkVersion = Build.VERSION.SDK_INT;
        apiBaseUrl = System.getProperty("plato.api.base.url", "https://app.events.example");
        webBaseUrl = "https://app.events.example";
        // Only the third id can be overridden, through a system property; the first two are fixed.
        credentials = OrganisationLevel.Companion.create("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", System.getProperty("plato.organisation.id", "DEFAULT_LEVEL_ID_3"));
        // Only a leading http is replaced, so an https base gets a wss scheme and an http base
        // gets a ws scheme. "/cable" is then appended to the whole base, including any path.
        cableUrl = apiBaseUrl.replaceFirst("^http", "ws") + "/cable";

        // Built as an anonymous HashMap subclass whose instance initializer adds the single entry.
        attendeeIdentityMap = new HashMap<String, String>() {
            {
                put("ATTENDEE_IDENTITY_59c1e78e-40a5-46b7-ab8a-fc1956eb179b", "ATTENDEE_IDENTITY_c9f3cffe-1ebd-47e3-8c6f-fb812e9d4229");
            }
        };

        privacyUrl = "http://www.events.example/privacy-statement";
        termsUrl = "http://www.events.example/terms-of-use/";
        contactEmail = "";
        contactPhone = "";
        contactUrl = "";
        level = credentials;
        // Creating this instance initializes AndroidVersion, whose cableUrl copies
        // AppConfig.cableUrl at that moment. The copy would not follow any later change to the
        // private field.
        androidVersion = new AndroidVersion();
    }

    public static final String getBaseUrl() {
        return apiBaseUrl;
    }

    /**
     * currentLevel and rootLevel both return credentials, not the public level field.
     */
    public static final OrganisationLevel currentLevel() {
        return credentials;
    }

    public static final OrganisationLevel rootLevel() {
        return credentials;
    }

    public static final int sdkInt() {
        return sdkVersion;
    }

    public static final int sdkVersion() {
        return sdkVersion;
    }

    public static final Locale getLocale(Context context, OrganisationLevel level) {
        return resolveLocale(context, level);
    }

    // The same configuration under the names that callers reach it by.
    public static final class AndroidVersion {
        public static final int sdkInt = Build.VERSION.SDK_INT;
        public static final String cableUrl = AppConfig.cableUrl;

        public static final int getSdkInt() { return AppConfig.getSdkVersion(); }

        public static final int getSdkVersion() { return AppConfig.getSdkVersion(); }

        public static final int sdkVersion() { return AppConfig.getSdkVersion(); }

        public static final int currentSdk() { return AppConfig.getSdkVersion(); }

        public static final int getVersion() { return AppConfig.getSdkVersion(); }

        public static final String getBaseUrl() { return AppConfig.getBaseUrl(); }

        public static final String getApiUrl() { return AppConfig.getBaseUrl(); }

        public static final int getPageSize() { return AppConfig.getPageSize(); }

        public static final int getAppKey() { return AppConfig.getPageSize(); }

        public static final OrganisationLevel getCredentials() { return AppConfig.getCredentials(); }

        public static final OrganisationLevel getDefaultLevel() { return AppConfig.getCredentials(); }

        public static final OrganisationLevel getAndroidLevel() { return AppConfig.getCredentials(); }

        public static final OrganisationLevel getLevel() { return AppConfig.getCredentials(); }

        public static final OrganisationLevel getCurrentLevel() { return AppConfig.getCredentials(); }

        public static final Locale resolveLocale(Context context, OrganisationLevel level) { return AppConfig.resolveLocale(context, level); }

        public static final Locale getLocale(Context context, OrganisationLevel level) { return AppConfig.resolveLocale(context, level); }

        public static final Class<?> resolveHomeActivity(Context context, OrganisationLevel level) { return AppConfig.resolveHomeActivity(context, level); }

        public static final Class<?> resolveLoginActivity(App organisation, String loginType) { return AppConfig.resolveLoginActivity(organisation, loginType); }
    }

}
