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

    private static Map<String, String> attendeeIdentityMap;
    public static final AppConfig instance;

    private static String privacyUrl;

    private static String termsUrl;

    private static String contactEmail;

    private static String contactPhone;

    private static String contactUrl;

    public final int getSdkVersion() {
        return sdkVersion;
    }

    public final OrganisationLevel getCredentials() {
        return credentials;
    }

    public final String getPrivacyUrl() {
        return privacyUrl;
    }

    public final String getContactEmail() {
        return contactEmail;
    }

    public final String getContactUrl() {
        return contactUrl;
    }

    public final String getContactPhone() {
        return contactPhone;
    }

    public final String getTermsUrl() {
        return termsUrl;
    }

    public final String getWebBaseUrl() {
        return webBaseUrl;
    }

    public final Map<String, String> getAttendeeIdentityMap() {
        return attendeeIdentityMap;
    }

    public final String getCableUrl() {
        return cableUrl;
    }

    public final int getPageSize() {
        return 50;
    }

    public final Class<?> resolveLoginActivity(App organisation, String loginType) {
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

    public final Class<?> resolveHomeActivity(Context context, OrganisationLevel level) {
        return Objects.equals(level.getOrganisationService(context).getOrganisation().getId(), "TM_ORGANISATION_ID") ? TMHomeActivity.class : BottomNavigationActivity.class;
    }

    public final Locale resolveLocale(Context context, OrganisationLevel level) {
        String lang = PreferenceStore.instance.getLanguage(context, level);
        Locale lc;
        if (StringUtils.isNotEmpty(lang)) {
            lc = new Locale(lang);
        } else {
            lc = Locale.getDefault();
        }

        return lc;
    }

    public final String getAppName(Context context) {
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
        sdkVersion = Build.VERSION.SDK_INT;
        apiBaseUrl = "https://app.events.example";
        webBaseUrl = "https://app.events.example";
        credentials = OrganisationLevel.Companion.create("DEFAULT_LEVEL_ID_1", "DEFAULT_LEVEL_ID_2", "DEFAULT_LEVEL_ID_3");
        cableUrl = "wss://" + apiBaseUrl.split("//")[1] + "/cable";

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
    }

}
