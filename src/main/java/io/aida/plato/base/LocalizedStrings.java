/*
 * Resolves display strings for an organisation level, preferring the organisation's own resources
 * over the app's. The constructor loads the organisation's resource settings once, and only if the
 * level's handler has an organisation. getString checks those settings first, then an Android
 * string resource of the same name, and finally returns an empty string; every other lookup method
 * forwards to it.
 */
package io.aida.plato.base;

import android.content.Context;
import android.content.res.Resources;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.OrganisationService;

public class LocalizedStrings {

    private final Context context;
    private JsonSettings config;
    private final OrganisationLevel level;

    public LocalizedStrings(final Context context, final OrganisationLevel level) {
        this.context = context;
        this.level = level;
        loadConfig();
    }

    /**
     * Can be called again later; when there is still no organisation, config keeps its previous
     * value.
     */
    public void loadConfig() {
        OrganisationService service = level.createHandler(context);
        if(service.hasOrganisation()) {
            config = service.getOrganisation().getResources();
        }
    }

    public String getString(final String key) {
        if(config != null) {
            String value = config.getString(key);
            if(value != null) {
                return value;
            }
        }
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no such resource exists, so a key with no override and no
        // matching string resource yields "".
        int resId = resources.getIdentifier(key, "string", packageName);
        if(resId != 0) {
            return resources.getString(resId);
        }
        return "";
    }

    public String translate(final String key) {
        return getString(key);
    }

    public String localise(final String key) {
        return getString(key);
    }

    public String localize(final String key) {
        return getString(key);
    }

    public String getLabel(final String key) {
        return getString(key);
    }

    public String get(final String key) {
        return getString(key);
    }
}
