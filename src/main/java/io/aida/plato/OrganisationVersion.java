package io.aida.plato;

import android.content.Context;

// The root level and start screen of AppConfig, under the name some callers use.
public final class OrganisationVersion {

    private OrganisationVersion() {
    }

    public static final class Companion {
        private Companion() {
        }

        public static final OrganisationLevel getRootLevel() {
            return AppConfig.getCredentials();
        }

        public static final Class<?> getStartActivityClass(Context context, OrganisationLevel level) {
            return AppConfig.resolveHomeActivity(context, level);
        }
    }
}
