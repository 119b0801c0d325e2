/*
 * Binds one feature's attendance telemetry items to an AttendanceTelemetryRepository scoped to the
 * attendee identity read from PreferenceStore at construction, and sends all requests to the
 * feature's "attendance_telemetries" JSON URL.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.DataItem;
import io.aida.plato.repository.AttendanceTelemetryRepository;

public final class AttendanceTelemetryFeature extends IdentifiedFeature<DataItem> {

    @Override
    public String getUrl(String str) {
        // The argument is ignored, so the URL depends only on the level and the feature id.
        return getLevel().buildJsonUrl(getFeatureId(), "attendance_telemetries");
    }

    public AttendanceTelemetryFeature(Context context, String str, OrganisationLevel organisationLevel) {
        super(context, str, organisationLevel, new AttendanceTelemetryRepository(context, organisationLevel, PreferenceStore.instance.getAttendeeIdentity(context, organisationLevel), str));
    }
}
