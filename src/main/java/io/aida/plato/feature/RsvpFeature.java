/*
 * Builds each session's RSVP URL under this feature and keeps local session status in a
 * SessionRsvpRepository. That repository is scoped to the attendee identity read from
 * PreferenceStore at construction.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.SessionStatus;
import io.aida.plato.repository.SessionRsvpRepository;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class RsvpFeature extends IdentifiedFeature<SessionStatus> {
    @Override
    public String getUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[] {itemId};
        // The item id is the session id: for itemId 42 the path is /sessions/42/rsvps. This path
        // and the feature id are then passed to the level's buildJsonUrl.
        String path = String.format("/sessions/%s/rsvps", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(featureId, path);
    }

    public RsvpFeature(Context context, String featureId, OrganisationLevel level) {
        // The repository is keyed by the attendee identity stored for this level when the feature
        // is created.
        super(context, featureId, level, new
                SessionRsvpRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }
}
