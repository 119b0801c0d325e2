package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.models.App;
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
        Cache storage = Cache.Companion.getInstance();
        Object obj = storage.get(this.level.getOrganisationId());
        if (obj != null) {
            return (App) obj;
        }
        App organisation = (App) this.repository.findFirst();
        storage.put(this.level.getOrganisationId(), organisation);
        return organisation;
    }

    public final void fetchOrganisation(final ResultCallback<App> resultCallback) {
        String organisationUrl = this.level.getOrganisationUrl();
        User currentUser = this.localStore.getCurrentUser();
        RequestFactory.create(this.context.getApplicationContext(), this.level, currentUser).fetch(organisationUrl).b().a().b(new LevelResponseHandler(this.level) {

            @Override
            protected void onError(int errorCode, String str) {
                resultCallback.onResult(null);
            }

            @Override
            protected void onSuccess(final String str) {
                f.a.a.a_2.d_2 task = new f.a.a.a_2.d_2<>();
                task.a(new f.a.a.a_2.c_2<App>() {
                    @Override
                    public final App a() {
                        return readFromDatabase(str);
                    }
                });
                task.a(new f.a.a.a_2.e_2<App>() {
                    @Override
                    public void a(App asyncResult) {
                        Cache.Companion.getInstance().put(asyncResult.getId(), asyncResult);
                        resultCallback.onResult(asyncResult);
                    }
                });
                task.a().b();
            }
        });
    }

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
        readFromDatabase(organisation.toString());
    }

    public final void fetchSubOrganisationByCode(String str, final ResultCallback<App> resultCallback) {
        String buildJsonUrl = this.level.buildJsonUrl("sub_organisations/" + str);
        User currentUser = this.localStore.getCurrentUser();
        RequestFactory.create(this.context.getApplicationContext(), this.level, currentUser).fetch(buildJsonUrl).b().a().b(new LevelResponseHandler(this.level) {

            @Override
            protected void onError(int errorCode, String str) {
                resultCallback.onResult(null);
            }

            @Override
            protected void onSuccess(final String str) {
                f.a.a.a_2.d_2 task = new f.a.a.a_2.d_2<>();
                task.a(new f.a.a.a_2.c_2<App>() {
                    @Override
                    public final App a() {
                        return new App(JsonHelper.INSTANCE.parseJsonObject(str));
                    }
                });
                task.a(new f.a.a.a_2.e_2<App>() {
                    @Override
                    public void a(App asyncResult) {
                        resultCallback.onResult(asyncResult);
                    }
                });
                task.a().b();
            }
        });
    }

    public final boolean hasOrganisation() {
        return this.repository.hasData();
    }
}
