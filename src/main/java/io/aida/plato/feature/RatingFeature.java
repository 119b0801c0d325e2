package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.RatingFeedback;
import io.aida.plato.repository.SessionRatingRepository;

import java.util.Arrays;

import m.x.d.Intrinsics;
import m.x.d.StringCompanionObject;

public final class RatingFeature extends IdentifiedFeature<RatingFeedback> {
    @Override
    public String getUrl(String itemId) {
        Intrinsics.b(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.a;
        Object[] formatArgs = new Object[] {itemId};
        String path = String.format("/sessions/%s/ratings", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.a(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(featureId, path);
    }

    public RatingFeature(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new
                SessionRatingRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
        Intrinsics.b(context, "context");
        Intrinsics.b(featureId, "featureId");
        Intrinsics.b(level, "level");
    }
}
