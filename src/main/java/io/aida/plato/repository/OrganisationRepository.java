/*
 * Wraps the JSON repository for an organisation level's own record in the "organisations" table,
 * parsing it as one JSON object into an App. There is no default: createDefault always throws, so
 * any inherited path that falls back to it fails with an IllegalAccessException. findFirst,
 * hasData and upsertFromJson delegate to load, exists and save.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.App;
import io.aida.plato.models.FeatureList;
import io.aida.plato.repository.base.LevelJsonRepository;
import io.aida.plato.util.json.JsonHelper;

public final class OrganisationRepository extends LevelJsonRepository {
    public OrganisationRepository(Context context, OrganisationLevel level) {
        super(context, level);
    }

    @Override
    public App fromJson(String contentJson) {
        return new App(JsonHelper.INSTANCE.parseJsonObject(contentJson));
    }



    protected App createEmptyOrganisation(){
        // The throw keyword only satisfies the compiler; sneakyThrow itself throws, passing the
        // checked IllegalAccessException out undeclared.
        throw sneakyThrow(new IllegalAccessException("Never try to create an empty organisation"));
    }


    @Override
    public Object createDefault() {
        return createEmptyOrganisation();
    }

    @Override
    protected String getTableName() {
        return "organisations";
    }

    public final Object findFirst() {
        return load();
    }

    // The features of the stored organisation.
    public final FeatureList getFeatureList() {
        // Casts the loaded object to App; the cast fails if load returns anything else.
        return ((App) findFirst()).getFeatures();
    }

    public final boolean hasData() {
        return exists();
    }

    public final Object upsertFromJson(String json) {
        return save(json);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op at run time, so the checked exception leaves
        // unwrapped.
        throw (T) thrown;
    }

}
