/*
 * Loads the attendance configuration for one feature of an organisation level as a RouteSet,
 * stored through UserRoutesRepository and requested from a fixed path rather than a folder-based
 * one.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.RouteSet;
import io.aida.plato.repository.UserRoutesRepository;

public final class AttendanceConfigFeature extends DataLoader<RouteSet> {

    /**
     * Every call throws, so this loader depends on its own getUrl and never on a folder name.
     */
    @Override
    protected String getFolder() {
        throw new IllegalStateException();
    }

    public AttendanceConfigFeature(Context context, String str, OrganisationLevel organisationLevel) {
        super(context, str, organisationLevel, new UserRoutesRepository(context, str, organisationLevel));
    }

    @Override
    protected String getUrl(String str, String str2) {
        // Both arguments are ignored, so every call yields the same configuration URL under this
        // feature's id.
        return getLevel().buildUrl(getFeatureId(), "attendances/configuration.json");
    }

    @Override
    protected String getLanguage() {
        return "";
    }
}
