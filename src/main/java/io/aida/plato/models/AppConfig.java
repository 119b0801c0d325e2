/*
 * Turns the app configuration JSON into an AppConfig whose constructor reads each key once and
 * applies a default to any key that is missing, so later reads never go back to the JSON. Login
 * options, feature switches, storage ids, languages and legal and support contacts are kept as
 * plain final fields. OAuth providers are kept as a list. Each provider getter scans that list for
 * the first entry of its kind and falls back to an empty provider. Many accessors further down
 * only forward to another getter under a second name, so several names can return the same value.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.config.BuildConfig;
import io.aida.plato.util.json.JsonHelper;

/**
 * Built only from its JSON. The raw text goes to JsonModel and the parsed values are stored in
 * final fields, so only the contents of the domain list can change after construction.
 */
public final class AppConfig extends JsonModel {

    //region: Member variables

    private final ArrayList<String> acceptableEmailDomains;
    private final boolean analyticsEnabled;
    private final boolean canSignup;
    private final boolean canSkipLogin;
    private final String cognitoIdentityPoolId;
    private final String cognitoS3Bucket;
    private final Language defaultLang;
    private final boolean forceAcceptTerms;
    private final boolean forceSkipLogin;
    private final boolean gamificationEnabled;
    private final SectionList2 langs;
    private final String loginType;
    private final boolean meteredAppointments;
    /**
     * Holds the provider entries from oauth_configs. The four provider getters cast each element
     * to AuthProvider while they scan.
     */
    private final CategoryList oauthConfigs;
    private final String privacyPolicyUrl;
    private final boolean requestMeetingEnabled;
    private final String supportEmail;
    private final String supportLink;
    private final String supportPhone;
    private final String termsOfService;
    private final boolean videoCallEnabled;
    private final boolean validateEmail;

    //endregion

    //region: Constructor

    public AppConfig(@NotNull JSONObject json) {
        super(json.toString());

        // A missing login_type gives the value EmailPinLogin. getLoginRoute and getBanner both
        // return this string.
        this.loginType = JsonHelper.INSTANCE.optString(json, "login_type", "EmailPinLogin");

        // default lang is optional, so we send an empty object in case it is null.
        this.defaultLang = new Language(JsonHelper.INSTANCE.optJsonObject(json, "default_lang", new JSONObject()));

        this.langs = new SectionList2(JsonHelper.INSTANCE.getJsonArray(json, "langs"));

        // is_chat_enabled is not used.
        JsonHelper.INSTANCE.optBoolean(json, "is_chat_enabled", false);

        // Skipping login and signing up are allowed unless the JSON turns them off, while most
        // feature switches below default to off.
        this.canSkipLogin = JsonHelper.INSTANCE.optBoolean(json, "can_skip_login", true);

        this.analyticsEnabled = JsonHelper.INSTANCE.optBoolean(json, "is_analytics_enabled", false);

        this.canSignup = JsonHelper.INSTANCE.optBoolean(json, "can_signup", true);

        // navigation_type is not used.
        JsonHelper.INSTANCE.optInt(json, "navigation_type", 0);

        this.requestMeetingEnabled = JsonHelper.INSTANCE.optBoolean(json, "is_request_meeting_enabled", false);

        this.gamificationEnabled = JsonHelper.INSTANCE.optBoolean(json, "is_gamification_enabled", false);

        // these values are not used.
        JsonHelper.INSTANCE.optString(json, "android_ad_client_id", "");
        JsonHelper.INSTANCE.optString(json, "android_ad_authority_url", "");
        JsonHelper.INSTANCE.optString(json, "android_ad_redirect_url", "");

        this.cognitoIdentityPoolId = JsonHelper.INSTANCE.optString(json, "cognito_identity_pool_id", "");
        JsonHelper.INSTANCE.optString(json, "cognito_developer_provider", "");
        this.cognitoS3Bucket = JsonHelper.INSTANCE.optString(json, "cognito_s3_bucket", "");

        this.forceAcceptTerms = JsonHelper.INSTANCE.optBoolean(json, "force_accept_terms", false);

        // Created empty here and filled by the loop at the end of the constructor, after every
        // other key has been read.
        this.acceptableEmailDomains = new ArrayList<>();

        // When one of these keys is absent, the build-time value from BuildConfig is used instead.
        // hasSupportContact relies on these three support values.
        this.privacyPolicyUrl = JsonHelper.INSTANCE.optString(json, "privacy_policy_url", BuildConfig.getPrivacyUrl());
        this.termsOfService = JsonHelper.INSTANCE.optString(json, "terms_of_service", BuildConfig.getTermsUrl());
        this.supportEmail = JsonHelper.INSTANCE.optString(json, "support_email", BuildConfig.getContactEmail());
        this.supportPhone = JsonHelper.INSTANCE.optString(json, "support_phone", BuildConfig.getContactPhone());
        this.supportLink = JsonHelper.INSTANCE.optString(json, "support_link", BuildConfig.getContactUrl());

        this.forceSkipLogin = JsonHelper.INSTANCE.optBoolean(json, "force_skip_login", false);
        // validate_email is not used.
        this.validateEmail = JsonHelper.INSTANCE.optBoolean(json, "validate_email", true);

        this.oauthConfigs = new CategoryList(JsonHelper.INSTANCE.getJsonArray(json, "oauth_configs"));

        this.videoCallEnabled = JsonHelper.INSTANCE.optBoolean(json, "is_video_call_enabled", false);

        this.meteredAppointments = JsonHelper.INSTANCE.optBoolean(json, "is_metered_appointments", false);

        // Each element is read as a string. An element that getString rejects is reported to
        // Sentry and skipped, so the list can be shorter than the array. The remaining elements
        // keep the array's order.
        JSONArray domains = JsonHelper.INSTANCE.getJsonArray(json, "acceptable_email_domains");
        int count = domains.length();
        for (int i = 0; i < count; ++i) {
            try {
                this.acceptableEmailDomains.add(domains.getString(i));
            } catch (JSONException ex) {
                io.sentry.Sentry.capture(ex);
            }
        }
    }

    //endregion

    //region: Accessors

    public final boolean isAnalyticsEnabled() {
        return this.analyticsEnabled;
    }

    public final boolean isCanSignup() {
        return this.canSignup;
    }

    public final boolean isCanSkipLogin() {
        return this.canSkipLogin;
    }

    public final String getCognitoIdentityPoolId() {
        return this.cognitoIdentityPoolId;
    }

    public final String getCognitoS3Bucket() {
        return this.cognitoS3Bucket;
    }

    public final Language getDefaultLang() {
        return this.defaultLang;
    }

    public final boolean isForceAcceptTerms() {
        return this.forceAcceptTerms;
    }

    public final boolean isForceSkipLogin() {
        return this.forceSkipLogin;
    }

    public final boolean isGamificationEnabled() {
        return this.gamificationEnabled;
    }

    public final SectionList2 getLangs() {
        return this.langs;
    }

    public final String getLoginType() {
        return this.loginType;
    }

    public final boolean isMeteredAppointments() {
        return this.meteredAppointments;
    }

    public final String getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }

    public final String getSupportEmail() {
        return this.supportEmail;
    }

    public final String getSupportLink() {
        return this.supportLink;
    }

    public final String getSupportPhone() {
        return this.supportPhone;
    }

    public final String getTermsOfService() {
        return this.termsOfService;
    }

    public final boolean isVideoCallEnabled() {
        return this.videoCallEnabled;
    }

    @NotNull
    public final AuthProvider getGoogleOauthConfig() {
        AuthProvider config;
        // Scans oauth_configs in order and keeps the first provider whose isGoogle is true, so any
        // later Google entries are never returned.
        Iterator iterator = this.oauthConfigs.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                config = null;
                break;
            }
            Object obj = iterator.next();
            if (((AuthProvider) obj).isGoogle()) {
                config = (AuthProvider) obj;
                break;
            }
        }

        // With no match, an AuthProvider built over an empty JSON object is returned. Callers
        // therefore always get a non-null provider and can call its methods without a null check.
        if (config == null) {
            config = new AuthProvider(new JSONObject());
        }
        return config;
    }

    public final boolean hasSupportContact() {
        // True when at least one of the support email, phone or link contains a non-whitespace
        // character. Because absent keys fall back to BuildConfig values, it is false only when
        // all three are blank after those defaults.
        return !StringsKt.isBlank(this.supportEmail) || !StringsKt.isBlank(this.supportPhone) || !StringsKt.isBlank(this.supportLink);
    }

    public final boolean isRequestMeetingEnabled() {
        return this.requestMeetingEnabled;
    }

    @NotNull
    public final AuthProvider getOidcOauthConfig() {
        AuthProvider config;
        // Uses the same first-match scan and empty-provider fallback as the Google getter, but
        // tests isOidc.
        Iterator iterator = this.oauthConfigs.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                config = null;
                break;
            }
            Object obj = iterator.next();
            if (((AuthProvider) obj).isOidc()) {
                config = (AuthProvider) obj;
                break;
            }
        }

        if (config == null) {
            config = new AuthProvider(new JSONObject());
        }
        return config;
    }

    public final boolean hasAnyFlaggedOauthConfig() {
        // Checks Facebook, Twitter and Google only, and OIDC is not part of the test. Each call
        // runs three separate scans of the provider list.
        return getFacebookOauthConfig().isEnabled() || getTwitterOauthConfig().isEnabled() || getGoogleOauthConfig().isEnabled();
    }

    @NotNull
    public final AuthProvider getTwitterOauthConfig() {
        AuthProvider config;
        // Uses the same first-match scan as the Google getter, testing isTwitter.
        Iterator iterator = this.oauthConfigs.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                config = null;
                break;
            }
            Object obj = iterator.next();
            if (((AuthProvider) obj).isTwitter()) {
                config = (AuthProvider) obj;
                break;
            }
        }

        if (config == null) {
            config = new AuthProvider(new JSONObject());
        }
        return config;
    }

    @NotNull
    public final AuthProvider getFacebookOauthConfig() {
        AuthProvider config;
        // Uses the same first-match scan as the Google getter, testing isFacebook.
        Iterator iterator = this.oauthConfigs.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                config = null;
                break;
            }
            Object obj = iterator.next();
            if (((AuthProvider) obj).isFacebook()) {
                config = (AuthProvider) obj;
                break;
            }
        }

        if (config == null) {
            config = new AuthProvider(new JSONObject());
        }
        return config;
    }

    public final List<String> getAcceptableEmailDomains() {
        // Returns the field itself, not a copy, so a caller that adds or removes a domain changes
        // what every later caller sees.
        return this.acceptableEmailDomains;
    }

    public final List<String> getAllowedDomains() {
        // Returns the same list instance as getAcceptableEmailDomains.
        return getAcceptableEmailDomains();
    }

    // Login: the login screen to open ("login_type"), and whether the app opens without a login
    public final String getLoginRoute() {
        return getLoginType();
    }

    public final String getBanner() {
        // Returns the login_type string, the same value as getLoginRoute.
        return getLoginType();
    }

    public final boolean isGuestAllowed() {
        // Follows force_skip_login, which defaults to false, and not can_skip_login.
        return isForceSkipLogin();
    }

    public final boolean isUserOptional() {
        // isUserOptional, isSkipLoginEnabled, getSkipLoginVisible, getVisibleFieldGroups and
        // getAssistantPhone all return can_skip_login, which defaults to true.
        return isCanSkipLogin();
    }

    public final boolean isSkipLoginEnabled() {
        return isCanSkipLogin();
    }

    public final boolean getSkipLoginVisible() {
        return isCanSkipLogin();
    }

    public final boolean loginRequired() {
        // The inverse of can_skip_login, so it is true only when the JSON sets that key to false.
        return !isCanSkipLogin();
    }

    public final AuthProvider getOpenIdConfiguration() {
        // Returns the first OIDC provider, or the empty fallback provider when there is none.
        return getOidcOauthConfig();
    }

    public final String getTosUrl() {
        return getTermsOfService();
    }

    public final String getS3Bucket() {
        return getCognitoS3Bucket();
    }

    public final String getCognitoRole() {
        // Returns the identity pool id, the same string as getIdentityPoolId, and empty when the
        // key is absent.
        return getCognitoIdentityPoolId();
    }

    // The login screens show "skip login" when the app can be used without a login
    public final boolean getVisibleFieldGroups() {
        return isCanSkipLogin();
    }

    public final AuthProvider getFacebookConfig() {
        return getFacebookOauthConfig();
    }

    public final AuthProvider getTwitterConfig() {
        return getTwitterOauthConfig();
    }

    public final AuthProvider getGoogleConfig() {
        return getGoogleOauthConfig();
    }

    // The "having trouble?" link shows when there is a support contact
    public final boolean canChangeName() {
        // Gives the same result as hasSupportContact, as do isSupportEnabled and
        // isContactSupportEnabled.
        return hasSupportContact();
    }

    public final boolean isFacebookDisclaimerEnabled() {
        // Depends on the first Facebook entry being enabled. Without such an entry, it asks the
        // empty fallback provider.
        return getFacebookOauthConfig().isEnabled();
    }

    // The skip-login button of the phone login
    public final boolean getAssistantPhone() {
        return isCanSkipLogin();
    }

    public final boolean isTermsRequired() {
        // Follows force_accept_terms, which defaults to false.
        return isForceAcceptTerms();
    }

    public final boolean isValidationErrorEnabled() {
        return validateEmail;
    }

    public final boolean isSupportEnabled() {
        return hasSupportContact();
    }

    public final boolean isContactSupportEnabled() {
        return hasSupportContact();
    }

    // Standings and points come with gamification
    public final boolean isStandingEnabled() {
        // Both standings getters follow is_gamification_enabled, which defaults to false.
        return isGamificationEnabled();
    }

    public final boolean isStandingsEnabled() {
        return isGamificationEnabled();
    }

    public final boolean isAppointmentCreditsEnabled() {
        // Follows is_metered_appointments, which defaults to false.
        return isMeteredAppointments();
    }

    // The S3 storage that uploads go to
    public final String getBucket() {
        // getBucket, getBucketName and getS3Bucket all return cognito_s3_bucket, which is empty
        // when the key is absent.
        return getCognitoS3Bucket();
    }

    public final String getBucketName() {
        return getCognitoS3Bucket();
    }

    public final String getIdentityPoolId() {
        return getCognitoIdentityPoolId();
    }

    //endregion
}
