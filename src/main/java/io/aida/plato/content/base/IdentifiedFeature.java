/*
 * Extends RecordStore with a required feature id for records of a FlaggedItem type. Subclasses
 * read the id through getFeatureId or getSuffix. Both constructors reject a null context, id,
 * level or repository.
 */
package io.aida.plato.content.base;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.FlaggedItem;
import io.aida.plato.repository.base.UserFeatureRepository;

import kotlin.jvm.internal.Intrinsics;

public abstract class IdentifiedFeature<T extends FlaggedItem> extends RecordStore<T> {

    private final String featureId;

    protected final String getFeatureId() {
        return featureId;
    }

    /**
     * Returns the feature id unchanged, the same value getFeatureId gives.
     */
    protected final String getSuffix() {
        return featureId;
    }

    /**
     * The super call runs before the null checks, so RecordStore receives a null context, level or
     * repository before the checks here throw. setDirtyOnSave is passed through to RecordStore.
     */
    public IdentifiedFeature(Context context, String featureId, OrganisationLevel level, UserFeatureRepository<T> repository, boolean setDirtyOnSave) {
        super(context, level, repository, setDirtyOnSave);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(repository, "repository");
        this.featureId = featureId;
    }

    /**
     * Leaves the dirty-on-save choice to RecordStore's three-argument constructor.
     */
    public IdentifiedFeature(Context context, String featureId, OrganisationLevel level, UserFeatureRepository<T> repository) {
        super(context, level, repository);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(repository, "repository");
        this.featureId = featureId;
    }


}
