/*
 * Wires an IdentifiedFeature of ItemNotification to a UserMyNotificationItemViewRepository built
 * with the attendee identity; it offers no per-item path.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.AccessChecks;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.UserMyNotificationItemViewRepository;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.ItemNotification;

import kotlin.jvm.internal.Intrinsics;

public final class EventSpeakers extends IdentifiedFeature<ItemNotification> {
    @Override
    public String getItemPath(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        // Every call fails after the null check, so any caller that asks this feature for an item
        // path gets an IllegalStateException.
        throw new IllegalStateException("Not Applicable");
    }

    public EventSpeakers(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new UserMyNotificationItemViewRepository(context, level, AccessChecks.INSTANCE.getAttendeeIdentity(context, level), featureId));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }
}
