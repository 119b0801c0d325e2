package io.aida.plato.activities.workforce;

import io.aida.plato.functional.Transformer;
import io.aida.plato.models.IdNamePair;
import io.aida.plato.models.TitledGroup;
import io.aida.plato.util.json.JsonObjectBuilder;

// Turns a job category into a selectable option of the job type field.
final class AdditionalOptionMapper extends Transformer<TitledGroup, IdNamePair> {
    @Override
    public IdNamePair transform(TitledGroup category) {
        return new IdNamePair(new JsonObjectBuilder().putString("id", category.getId()).putString("name", category.getTitle()).getJson());
    }
}
