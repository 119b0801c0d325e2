/*
 * Caches FAQ entries as an OptionList for one feature and organisation level, under the table key
 * faqs. It fills in the three LevelFeatureRepository hooks: array parsing into OptionList, an
 * empty OptionList default and the key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.OptionList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class FaqRepository extends LevelFeatureRepository<OptionList> {
    public FaqRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public OptionList fromJson(String json) {
        return new OptionList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected OptionList createDefault() {
        return new OptionList();
    }

    @Override
    protected String getTableKey() {
        return "faqs";
    }
}
