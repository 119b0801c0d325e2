/*
 * Binds one feature's attendance punch records to an AttendanceRepository scoped to the current
 * attendee, whose identity is read once from PreferenceStore at construction, and sends all
 * requests to the feature's "attendances" JSON URL.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.PunchRecord;
import io.aida.plato.repository.AttendanceRepository;

public final class AttendanceFeature extends IdentifiedFeature<PunchRecord> {

    @Override
    public String getUrl(String str) {
        // The argument is ignored, so every call returns the same URL for this feature.
        return getLevel().buildJsonUrl(getFeatureId(), "attendances");
    }

    public AttendanceFeature(Context context, String str, OrganisationLevel organisationLevel) {
        super(context, str, organisationLevel, new AttendanceRepository(context, organisationLevel, PreferenceStore.instance.getAttendeeIdentity(context, organisationLevel), str));
    }
}
