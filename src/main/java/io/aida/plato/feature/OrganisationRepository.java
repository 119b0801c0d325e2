/*
 * Keeps a user's locally stored organisations in step with the server. fetchOrganisations requests
 * the user's organisation list. In a background AsyncJob, parseOrganisations then turns each entry
 * into an App, saves it and deletes stored entries the server no longer lists, and the finished
 * list is passed to the callback. saveOrganisation fetches one organisation's JSON using the
 * Account from its ActivityInitializer, stores it (optionally under an existing local id), puts it
 * in the shared Cache and hands it back. Both methods report failure as a null result and do their
 * storage writes in a background action.
 */
package io.aida.plato.feature;

import com.arasthel.asyncjob.AsyncJob;
import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.models.Account;
import io.aida.plato.models.App;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.models.User;
import io.aida.plato.repository.SubOrganisationRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrganisationRepository extends OrganisationSource<App, OrganisationList> {
    /**
     * Source of the Account that authorises saveOrganisation requests; created once in the
     * constructor for the same context and level.
     */
    private ActivityInitializer organisationCache;

    public OrganisationRepository(Context context, String featureId, OrganisationLevel level) {
        // resolveIdentity is static because it runs while the super call's arguments are being
        // built, before any instance exists; its result is passed to the SubOrganisationRepository
        // that stores the list.
        super(context, featureId, level, new SubOrganisationRepository(context, level, resolveIdentity(context, level), featureId), false, false);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
        this.organisationCache = new ActivityInitializer(context, level);
    }

    // Attendee identity if present, else author identity, else empty
    private static String resolveIdentity(Context context, OrganisationLevel level) {
        if (PreferenceStore.instance.getAttendeeIdentity(context, level) == null) {
            if (PreferenceStore.instance.getAuthorIdentity(context) == null) {
                return "";
            }
            String authorIdentity = PreferenceStore.instance.getAuthorIdentity(context);
            // The value is re-read after the null check above, so this guard only throws if the
            // stored value changes between the two reads.
            if (authorIdentity == null) {
                Intrinsics.throwNpe();
            }
            return authorIdentity;
        }
        return PreferenceStore.instance.getAttendeeIdentity(context, level);
    }

    public final void fetchOrganisations(final ResultCallback<OrganisationList> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = getAuthorizable().getUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        // Sends a GET to users/<userId>/user_organisations under the level's JSON URL, authorised
        // as the current user.
        RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).fetch(getLevel().buildJsonUrl("users/" + user.getId() + "/user_organisations")).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
            @Override
            protected void onSuccess(final String response) {
                Intrinsics.checkParameterIsNotNull(response, "result");
                // Parsing and all storage writes run in the background action; doWhenFinished then
                // hands the resulting list to the caller.
                AsyncJob.AsyncJobBuilder task = new AsyncJob.AsyncJobBuilder<>();
                task.doInBackground(new AsyncJob.AsyncAction<OrganisationList>() {
                    @Override
                    public final OrganisationList doAsync() {
                        return OrganisationRepository.this.parseOrganisations(response);
                    }
                });
                task.doWhenFinished(new AsyncJob.AsyncResultAction<OrganisationList>() {
                    @Override
                    public void onResult(OrganisationList organisations) {
                        // This check throws if the background step yields null.
                        Intrinsics.checkParameterIsNotNull(organisations, "p0");
                        callback.onResult(organisations);
                    }
                });
                task.create().start();
            }

            @Override
            protected void onError(int responseCode, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                callback.onResult(null);
            }
        });
    }

    /**
     * Synchronized on this repository, so two overlapping refreshes cannot interleave their save
     * and delete passes. Worked example: with {A, B} stored and {B, C} from the server, B is saved
     * under B's stored local id, C is saved fresh, A is deleted, and {B, C} is returned in server
     * order.
     */
    private final synchronized OrganisationList parseOrganisations(String response) {
        OrganisationList livePlatformList;
        livePlatformList = new OrganisationList();
        try {
            int i;
            // This snapshot of what was stored before the pass is used both to reuse local ids and
            // to find entries to delete.
            OrganisationList platforms = getStored();
            JSONArray jsonArray = JsonHelper.INSTANCE.parseJsonArray(response);
            int size = jsonArray.length();
            for (i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Intrinsics.checkExpressionValueIsNotNull((Object) jsonObject, "jsonObject");
                App organisation = new App(jsonObject);
                // Each organisation is handed to an OrganisationService built for that
                // organisation's own level, not this repository's level, before it joins the live
                // list.
                new OrganisationService(getContext(), organisation.getOrganisationLevel()).fetchSubOrganisation(organisation);
                livePlatformList.add(organisation);
            }
            Iterator it = livePlatformList.iterator();
            while (it.hasNext()) {
                App organisation2 = (App) it.next();
                Intrinsics.checkExpressionValueIsNotNull((Object) organisation2, "organisation");
                if (platforms.containsOrganisationId(organisation2)) {
                    // An organisation already stored keeps its existing local id instead of being
                    // saved as a new entry.
                    saveWithLocalId(organisation2, platforms.getOrganisationValue(organisation2), false);
                } else {
                    save(organisation2, false);
                }
            }
            it = platforms.iterator();
            while (it.hasNext()) {
                App organisation22 = (App) it.next();
                Intrinsics.checkExpressionValueIsNotNull((Object) organisation22, "organisation");
                // Deletion runs only after every live entry is saved, and it removes only stored
                // organisations whose id is absent from the server's answer; an empty server list
                // therefore deletes all stored ones.
                if (!livePlatformList.containsOrganisationId(organisation22)) {
                    delete(organisation22);
                }
            }
        } catch (Exception e) {
            // Any parse or storage failure is rethrown unchecked from the background action, so no
            // list is returned, although writes made before the failure remain.
            throw new RuntimeException(e);
        }
        return livePlatformList;
    }

    public final void saveOrganisation(final App organisation, final ResultCallback<App> callback, final boolean useLocalId) {
        Intrinsics.checkParameterIsNotNull(organisation, "organisation");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        // E.g. platform p, domain d and id o give
        // <base>/platforms/p/domains/d/organisations/o.json; the base comes from AppConfig, not
        // from this repository's level.
        String urlFormat = AppConfig.AndroidVersion.getBaseUrl() + "/platforms/%s/domains/%s/organisations/%s.json";
        Object[] objArr = new Object[]{organisation.getPlatformId(), organisation.getDomainId(), organisation.getId()};
        String format = String.format(urlFormat, Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
        // Unlike fetchOrganisations, this request is authorised with the Account and does not
        // check for a logged-in User.
        Account account = this.organisationCache.getAccount();
        RequestFactory.create(getContext().getApplicationContext(), getLevel(), account).fetch(format).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
            @Override
            protected void onSuccess(final String response) {
                Intrinsics.checkParameterIsNotNull(response, "result");
                AsyncJob.AsyncJobBuilder task = new AsyncJob.AsyncJobBuilder<>();
                task.doInBackground(new AsyncJob.AsyncAction<App>() {
                    @Override
                    public final App doAsync() {
                        App fetched = new App(JsonHelper.INSTANCE.parseJsonObject(response));
                        if (useLocalId) {
                            // Keeps the local id of the organisation that was passed in
                            Long localId = organisation.getLocalId();
                            // With useLocalId set, a missing local id throws here inside the
                            // background action instead of falling back to a fresh save.
                            if (localId == null) {
                                Intrinsics.throwNpe();
                            }
                            OrganisationRepository.this.saveWithLocalId(fetched, localId.longValue(), false);
                        } else {
                            OrganisationRepository.this.save(fetched, false);
                        }
                        return fetched;
                    }
                });
                task.doWhenFinished(new AsyncJob.AsyncResultAction<App>() {
                    @Override
                    public void onResult(App asyncResult) {
                        Intrinsics.checkParameterIsNotNull(asyncResult, "asyncResult");
                        // The shared Cache is updated under the organisation id before the
                        // callback runs, so the callback already finds the new copy there.
                        Cache.Companion.getInstance().put(asyncResult.getId(), asyncResult);
                        callback.onResult(asyncResult);
                    }
                });
                task.create().start();
            }

            @Override
            protected void onError(int responseCode, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                callback.onResult(null);
            }
        });
    }

    @Override
    public String getItemPath(String itemId) {
        // This source has no per-item path; every item id maps to the empty string.
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        return "";
    }
}
