/*
 * Calls the level's my_contacts endpoints for one feature: searching contacts, triggering a leads
 * export, and resolving a scanned code to a user. Each call first looks up the signed-in user and
 * passes null to the callback if there is none. Otherwise it builds a JSON URL from the level and
 * the feature id and sends an asynchronous request. Local storage comes from the
 * UserContactRepository handed to the base class, keyed by the attendee identity read from
 * PreferenceStore.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.RequestBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;


import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.CategorizedItem;
import io.aida.plato.models.User;
import io.aida.plato.repository.UserContactRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ContactFeature extends IdentifiedFeature<CategorizedItem> {
    /**
     * Sends the query as the q parameter. A successful body is parsed as one JSON object and
     * wrapped in a single User, not a list.
     */
    public final void searchContacts(String query, final ResultCallback<User> callback) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.getUserAuthService().getCurrentUser();
        if (user == null) {
            callback.onResult(null);
        } else {
            String url = this.getLevel().buildJsonUrl(this.getFeatureId(),
                    "my_contacts/search");

            Context context = this.getContext();
            RequestBuilder request = RequestFactory.create(context, this.getLevel(), user).fetch(url);
            request.addQuery("q", query);

            LevelResponseHandler handler = new LevelResponseHandler(this.getLevel()) {
                @Override
                protected void onError(int statusCode, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    // Every failure status is reported as null; the status code and message are
                    // dropped.
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    callback.onResult(new User(JsonHelper.INSTANCE.parseJsonObject(result)));
                }
            };
            ((Builders.Any.B) request).asString().withResponse().setCallback(handler);
        }
    }

    /**
     * Starts the export and reports only the outcome: true on success, null on error or when no
     * one is signed in. The response body is ignored.
     */
    public final void exportLeads(final ResultCallback<Boolean> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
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
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    callback.onResult(true);
                }
            };
            // Unlike searchContacts, the builder is chained straight to the handler with no query
            // parameters.
            RequestFactory.create(context, this.getLevel(), user).fetch(url).asString().withResponse().setCallback(handler);
        }
    }

    @Override
    public String getUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        // The itemId is checked for null but not used, so every item maps to the same my_contacts
        // URL.
        return this.getLevel().buildJsonUrl(this.getFeatureId(), "my_contacts");
    }

    public ContactFeature(Context context, String featureId, OrganisationLevel level) {
        // The attendee identity is read from PreferenceStore once, at construction, so the
        // repository stays scoped to the identity stored at that moment.
        super(context, featureId, level, new
                UserContactRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId), true);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }

    // The user whose code was scanned.
    public final void findUserByCode(String code, ResultCallback<User> callback) {
        // The scanned code is sent as the search query q, so results and null cases are exactly
        // those of searchContacts.
        searchContacts(code, callback);
    }
}
