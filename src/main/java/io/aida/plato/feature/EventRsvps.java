/*
 * Resolves per-event RSVP paths for the inherited IdentifiedFeature of EventAttendance. It is
 * backed by a UserEventRsvpRepository that receives the attendee identity looked up for this
 * context and level.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.AccessChecks;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.UserEventRsvpRepository;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.EventAttendance;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class EventRsvps extends IdentifiedFeature<EventAttendance> {
    @Override
    public String getItemPath(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        // The item id is used as the event id: "42" gives "/events/42/rsvps", which the level
        // joins to getSuffix rather than to a base path.
        OrganisationLevel level = getLevel();
        String suffix = getSuffix();
        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
        Object[] copyOf = new Object[]{itemId};
        String format = String.format("/events/%s/rsvps", Arrays.copyOf(copyOf, copyOf.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(suffix, format);
    }

    public EventRsvps(Context context, String featureId, OrganisationLevel level) {
        // The attendee identity is looked up before the null checks below can run, and the feature
        // id goes last in this repository's argument list.
        super(context, featureId, level, new UserEventRsvpRepository(context, level, AccessChecks.INSTANCE.getAttendeeIdentity(context, level), featureId));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }
}
