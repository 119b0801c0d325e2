package io.aida.plato.config;

import io.aida.plato.AppConfig;

// The build-time contact and policy settings, kept in AppConfig.
public final class BuildConfig {

    private BuildConfig() {
    }

    public static String getPrivacyUrl() {
        return AppConfig.getPrivacyUrl();
    }

    public static String getTermsUrl() {
        return AppConfig.getTermsUrl();
    }

    public static String getContactEmail() {
        return AppConfig.getContactEmail();
    }

    public static String getContactPhone() {
        return AppConfig.getContactPhone();
    }

    public static String getContactUrl() {
        return AppConfig.getContactUrl();
    }
}
