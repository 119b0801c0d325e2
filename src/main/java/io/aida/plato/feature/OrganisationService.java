/*
 * Holds the current organisation (App) for a level. Reads come from a process-wide Cache keyed by
 * organisation id, falling back to the first row of OrganisationRepository. Fetches download JSON,
 * upsert it into that repository inside a transaction in an AsyncJob background action, then cache
 * the result. Sub-organisations can be looked up by code without being stored, and stored later
 * through storeOrganisation. Most getters are aliases that return getOrganisation().
 */
package io.aida.plato.feature;

import com.arasthel.asyncjob.AsyncJob;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.models.App;
import io.aida.plato.models.FeatureList;
import io.aida.plato.models.User;
import io.aida.plato.repository.OrganisationRepository;

public final class OrganisationService {
    private final Context context;
    private final OrganisationLevel level;
    private final OrganisationRepository repository;
    private final UserAuthService localStore;

    public OrganisationService(Context context, OrganisationLevel organisationLevel) {
        this.context = context;
        this.level = organisationLevel;
        this.repository = new OrganisationRepository(this.context, organisationLevel);
        this.localStore = new UserAuthService(this.context, this.level);
    }

    public final App getOrganisation() {
        // On a cache hit the App is returned at once; on a miss, the repository's first row is
        // cached under the level's organisation id, so later calls skip the database.
        Cache storage = Cache.Companion.getInstance();
        Object obj = storage.get(this.level.getOrganisationId());
        if (obj != null) {
            return (App) obj;
        }
        App organisation = (App) this.repository.findFirst();
        storage.put(this.level.getOrganisationId(), organisation);
        return organisation;
    }

    public final App getApp() {
        // All eleven App-returning getters from here to getConfig return getOrganisation()
        // unchanged.
        return getOrganisation();
    }

    public final App currentApp() {
        return getOrganisation();
    }

    public final App getContent() {
        return getOrganisation();
    }

    public final App load() {
        return getOrganisation();
    }

    public final App initialize() {
        return getOrganisation();
    }

    public final App start() {
        return getOrganisation();
    }

    public final App loadPlatform() {
        return getOrganisation();
    }

    public final App getCredentials() {
        return getOrganisation();
    }

    public final App getResourcePath() {
        return getOrganisation();
    }

    public final App getAppConfig() {
        return getOrganisation();
    }

    public final App getConfig() {
        return getOrganisation();
    }

    public final FeatureList getFeatures() {
        // Goes through getOrganisation, so it reads the feature list of the cached App when one
        // exists.
        return getOrganisation().getFeatures();
    }

    public final OrganisationRepository getRepository() {
        return repository;
    }

    public final User getCurrentUser() {
        return localStore.getCurrentUser();
    }

    public final void fetchOrganisation(final ResultCallback<App> resultCallback) {
        String organisationUrl = this.level.getOrganisationUrl();
        User currentUser = this.localStore.getCurrentUser();
        // On an error the callback gets null; on success the reply is upserted into the
        // repository, cached under the stored App's own id, and then passed to the callback.
        RequestFactory.create(this.context.getApplicationContext(), this.level, currentUser).fetch(organisationUrl).asString().withResponse().setCallback(new LevelResponseHandler(this.level) {

            @Override
            protected void onError(int errorCode, String str) {
                resultCallback.onResult(null);
            }

            @Override
            protected void onSuccess(final String str) {
                AsyncJob.AsyncJobBuilder task = new AsyncJob.AsyncJobBuilder<>();
                task.doInBackground(new AsyncJob.AsyncAction<App>() {
                    @Override
                    public final App doAsync() {
                        return readFromDatabase(str);
                    }
                });
                task.doWhenFinished(new AsyncJob.AsyncResultAction<App>() {
                    @Override
                    public void onResult(App asyncResult) {
                        // Runs after the background upsert, so the object cached is exactly the
                        // one the repository returned.
                        Cache.Companion.getInstance().put(asyncResult.getId(), asyncResult);
                        resultCallback.onResult(asyncResult);
                    }
                });
                task.create().start();
            }
        });
    }

    public final void fetch(ResultCallback<App> resultCallback) {
        fetchOrganisation(resultCallback);
    }

    /**
     * Runs begin, upsert, mark successful, then end in finally: if upsertFromJson throws,
     * endTransaction still runs without setTransactionSuccessful and the exception propagates. It
     * runs on the calling thread, which is the AsyncJob background action when called from
     * fetchOrganisation.
     */
    private final App readFromDatabase(String str) {
        App app;
        try {
            this.repository.beginNonExclusiveTransaction();
            app = (App) this.repository.upsertFromJson(str);
            this.repository.setTransactionSuccessful();
            return app;
        } finally {
            repository.endTransaction();
        }
    }

    public final void fetchSubOrganisation(App organisation) {
        // Feeds the App's string form into the same transactional upsert; the returned App is
        // dropped and nothing is cached.
        readFromDatabase(organisation.toString());
    }

    // Stores an organisation (e.g. one joined from the container) under its level.
    public final void storeOrganisation(App organisation) {
        fetchSubOrganisation(organisation);
    }

    public final void fetchSubOrganisationByCode(String str, final ResultCallback<App> resultCallback) {
        // For example, code "ABC" gives "sub_organisations/ABC" under the level's JSON URL.
        String buildJsonUrl = this.level.buildJsonUrl("sub_organisations/" + str);
        User currentUser = this.localStore.getCurrentUser();
        RequestFactory.create(this.context.getApplicationContext(), this.level, currentUser).fetch(buildJsonUrl).asString().withResponse().setCallback(new LevelResponseHandler(this.level) {

            @Override
            protected void onError(int errorCode, String str) {
                resultCallback.onResult(null);
            }

            @Override
            protected void onSuccess(final String str) {
                AsyncJob.AsyncJobBuilder task = new AsyncJob.AsyncJobBuilder<>();
                task.doInBackground(new AsyncJob.AsyncAction<App>() {
                    @Override
                    public final App doAsync() {
                        // The reply is only parsed into an App; unlike fetchOrganisation, nothing
                        // is written to the repository or the cache.
                        return new App(JsonHelper.INSTANCE.parseJsonObject(str));
                    }
                });
                task.doWhenFinished(new AsyncJob.AsyncResultAction<App>() {
                    @Override
                    public void onResult(App asyncResult) {
                        resultCallback.onResult(asyncResult);
                    }
                });
                task.create().start();
            }
        });
    }

    public final boolean hasOrganisation() {
        // Answered from the repository, not the cache, so an App held only in Cache does not
        // count.
        return this.repository.hasData();
    }
}
