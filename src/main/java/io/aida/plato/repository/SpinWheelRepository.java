/*
 * Keeps spin-wheel entries as an ItemList per feature and organisation level, under the key
 * spin_wheels. fromJson wraps the parsed JSON array in an ItemList, and createDefault gives an
 * empty one. Everything else is inherited from LevelFeatureRepository.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class SpinWheelRepository extends LevelFeatureRepository<ItemList> {
    public SpinWheelRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public ItemList fromJson(String json) {
        return new ItemList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected ItemList createDefault() {
        return new ItemList();
    }

    @Override
    protected String getTableKey() {
        return "spin_wheels";
    }
}
