/*
 * Loads a NotificationList from the "my_notifications" path through the inherited DataLoader, with
 * a NotificationRepository built from the same context, feature id and level. The null checks run
 * only after the superclass constructor has used these arguments.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.NotificationRepository;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.NotificationList;

import kotlin.jvm.internal.Intrinsics;

public final class MyNotifications extends DataLoader<NotificationList> {
    @Override
    protected String getPath() {
        return "my_notifications";
    }

    public MyNotifications(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new NotificationRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }
}
