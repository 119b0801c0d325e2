/*
 * Loads the spin wheels of one feature as an ItemList through DataLoader, which gets a
 * SpinWheelRepository for this feature and level. Its only override supplies the endpoint name,
 * spinwheels.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.ItemList;
import io.aida.plato.repository.SpinWheelRepository;
import kotlin.jvm.internal.Intrinsics;

public final class SpinWheelLoader extends DataLoader<ItemList> {
    public SpinWheelLoader(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new SpinWheelRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }

    @Override
    protected String getEndpoint() {
        return "spinwheels";
    }
}
