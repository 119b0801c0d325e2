package io.aida.plato.feature;

import android.content.Context;

import f.l.b.t.d_2;
import f.l.b.t.r_2;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.CategorizedItem;
import io.aida.plato.models.User;
import io.aida.plato.repository.UserContactRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;

import m.x.d.Intrinsics;

public final class ContactFeature extends IdentifiedFeature<CategorizedItem> {
    public final void searchContacts(String query, final ResultCallback<User> callback) {
        Intrinsics.b(query, "query");
        Intrinsics.b(callback, "callback");
        User user = this.getUserAuthService().getCurrentUser();
        if (user == null) {
            callback.onResult(null);
        } else {
            String url = this.getLevel().buildJsonUrl(this.getFeatureId(),
                    "my_contacts/search");

            Context context = this.getContext();
            r_2 request = RequestFactory.create(context, this.getLevel(), user).c(url);
            request.b("q", query);

            LevelResponseHandler handler = new LevelResponseHandler(this.getLevel()) {
                @Override
                protected void onError(int statusCode, String message) {
                    Intrinsics.b(message, "message");
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.b(result, "result");
                    callback.onResult(new User(JsonHelper.INSTANCE.parseJsonObject(result)));
                }
            };
            ((d_2) request).b().a().b(handler);
        }
    }

    public final void exportLeads(final ResultCallback<Boolean> callback) {
        Intrinsics.b(callback, "callback");
        User user = this.getUserAuthService().getCurrentUser();
        if (user == null) {
            callback.onResult(null);
        } else {
            String url = this.getLevel().buildJsonUrl(this.getFeatureId(),
                    "my_contacts/export_leads");

            Context context = this.getContext();

            LevelResponseHandler handler = new LevelResponseHandler(this.getLevel()) {
                @Override
                protected void onError(int statusCode, String message) {
                    Intrinsics.b(message, "message");
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.b(result, "result");
                    callback.onResult(true);
                }
            };
            RequestFactory.create(context, this.getLevel(), user).c(url).b().a().b(handler);
        }
    }

    @Override
    public String getUrl(String itemId) {
        Intrinsics.b(itemId, "itemId");
        return this.getLevel().buildJsonUrl(this.getFeatureId(), "my_contacts");
    }

    public ContactFeature(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new
                UserContactRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId), true);
        Intrinsics.b(context, "context");
        Intrinsics.b(featureId, "featureId");
        Intrinsics.b(level, "level");
    }
}
