/*
 * Sets up a feature for job items. It gives the IdentifiedFeature base a job-call store bound to
 * the current attendee and this feature id. buildCallUrl only formats the per-item call path and
 * lets the level turn it into a JSON URL.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.ItemRef;
import io.aida.plato.repository.UserJobWorkerCallRepository;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public final class JobRepository extends IdentifiedFeature<ItemRef> {

    @Override
    @NotNull
    public String buildCallUrl(@NotNull String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;

        // Example: itemId "42" gives "/jobs/42/call", which is passed with the feature id to
        // buildJsonUrl.
        String format = String.format("/jobs/%s/call", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkExpressionValueIsNotNull(
                format,
                "java.lang.String.format(format, *args)"
        );

        return level.buildJsonUrl(
                featureId,
                format
        );
    }

    public JobRepository(Context context, String featureId, OrganisationLevel level) {
        super(
                checkArguments(context, featureId, level),
                featureId,
                level,
                new UserJobWorkerCallRepository(
                        context,
                        level,
                        PreferenceStore.Companion.getAttendeeIdentity(context, level),
                        featureId
                )
        );
    }

    /**
     * Java needs the super call first, so the null checks run in this helper, which is evaluated
     * as the first super argument. It returns the context unchanged, and any null argument throws
     * before the store is built.
     */
    private static Context checkArguments(Context context, String featureId, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");

        return context;
    }
}
