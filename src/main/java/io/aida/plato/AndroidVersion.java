/*
 * Hands locale and SDK-level lookups on to AppConfig without changing them. resolveLocale and
 * Companion.getLocale give the same AppConfig.resolveLocale result, and the private constructors
 * leave only the static methods usable.
 */
package io.aida.plato;

import android.content.Context;

import java.util.Locale;

// The device and locale settings of AppConfig, under the name some callers use.
public final class AndroidVersion {

    private AndroidVersion() {
    }

    public static final Locale resolveLocale(Context context, OrganisationLevel level) {
        return AppConfig.resolveLocale(context, level);
    }

    public static final class Companion {
        private Companion() {
        }

        public static final int getSdkInt() {
            return AppConfig.getSdkVersion();
        }

        public static final Locale getLocale(Context context, OrganisationLevel level) {
            return AppConfig.resolveLocale(context, level);
        }
    }
}
