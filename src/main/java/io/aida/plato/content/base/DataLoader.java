/*
 * Base for loaders that keep a feature's content as a single stored blob and refresh it from the
 * server. load with a dispatcher reads the stored value in a background job and dispatches it with
 * false. It then calls fetch, which requests the list URL, parses and saves the response inside a
 * repository transaction in another background job, and dispatches the result with true. The
 * resource name, page size and list URL each come from a chain of overridable methods, and many
 * public methods are aliases that delegate to getCached, parse, update, fetch or fetchItem.
 */
package io.aida.plato.content.base;

import android.content.Context;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.BaseFeatureRepository;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.repository.base.LevelJsonRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Base of the feature loaders: the feature's content is one JSON blob stored per feature (offline first);
 * it is shown from the store, then fetched from the published list of the feature and stored again.
 */
public abstract class DataLoader<T> implements BaseFeatureRepository<T>, BaseFeatureRepository.RemoteFetcher<T> {
    private final Context context;
    private final String featureId;
    private final OrganisationLevel level;
    /**
     * The unchecked cast does no check at run time, so a repository of another type fails only
     * where a T is used.
     */
    private final LevelJsonRepository<T> repository;
    private final UserAuthService userAuthService;

    @SuppressWarnings("unchecked")
    public DataLoader(Context context, String featureId, OrganisationLevel level, LevelJsonRepository repository) {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
        this.repository = (LevelJsonRepository<T>) repository;
        // One auth service per loader, built for this level. Every request takes its current user
        // from it, and the many session-style getters below all return this same instance.
        this.userAuthService = new UserAuthService(context, level);
    }

    // The resource of the feature (e.g. "sessions"); subclasses override one of these names.
    protected String getPath() {
        // Each name calls the next, down to getResourcePath, so overriding any one of them
        // supplies the path; overriding none throws IllegalStateException at the first URL built.
        return getEndpoint();
    }

    protected String getEndpoint() {
        return getFolder();
    }

    protected String getFolder() {
        return getPathSegment();
    }

    protected String getPathSegment() {
        return endpoint();
    }

    protected String endpoint() {
        return getResourcePath();
    }

    protected String getResourcePath() {
        throw new IllegalStateException(getClass().getName() + " names no resource path");
    }

    // How many items a page holds ("" for all of them); subclasses override one of these names.
    protected String getSuffix() {
        // Resolves like the path chain and ends in the configured page size as text; a page size
        // of 20 gives "20".
        return getUrlSuffix();
    }

    protected String getUrlSuffix() {
        return suffix();
    }

    protected String suffix() {
        return getLanguage();
    }

    protected String getLanguage() {
        return getDefaultPath();
    }

    protected String getDefaultPath() {
        return String.valueOf(AppConfig.getPageSize());
    }

    // The URL of a page of the published list; subclasses override one of these names.
    protected String buildUrl(String before, String after) {
        // Delegates down to buildQuery, which asks the level for the published list URL from the
        // feature id, the resolved path, the before and after markers, and the suffix.
        return getUrl(before, after);
    }

    protected String getUrl(String before, String after) {
        return jobsConfigUrl(before, after);
    }

    protected String jobsConfigUrl(String before, String after) {
        return buildQuery(before, after);
    }

    protected String buildQuery(String before, String after) {
        return level.getPublishedUrl(featureId, getPath(), before, after, getSuffix());
    }

    // The URL of one item of the feature, with the page size query.
    protected String getItemUrl(String itemPath) {
        // Joins the resolved path and the item path with a slash, then appends the suffix as the
        // count parameter.
        return level.buildJsonUrl(featureId, getPath() + "/" + itemPath) + "?count=" + getSuffix();
    }

    protected final Context getContext() {
        return context;
    }

    protected final Context context() {
        return context;
    }

    public final OrganisationLevel getLevel() {
        return level;
    }

    public final OrganisationLevel level() {
        return level;
    }

    public final String getFeatureId() {
        return featureId;
    }

    protected final String getBasePath() {
        return featureId;
    }

    public final LevelJsonRepository<T> getRepository() {
        return repository;
    }

    protected final UserAuthService getUserAuthService() {
        return userAuthService;
    }

    protected final UserAuthService getAuthorizable() {
        return userAuthService;
    }

    protected final UserAuthService getSession() {
        return userAuthService;
    }

    protected final UserAuthService session() {
        return userAuthService;
    }

    protected final UserAuthService getUserService() {
        return userAuthService;
    }

    protected final UserAuthService getUserProvider() {
        return userAuthService;
    }

    protected final UserAuthService getUserStore() {
        return userAuthService;
    }

    // The stored content of the feature (an empty default when nothing is stored yet).
    @Override
    public final T getCached() {
        return repository.load();
    }

    public final T cached() {
        return getCached();
    }

    public final T getData() {
        return getCached();
    }

    public final T load() {
        return getCached();
    }

    // Parses and stores a server response; returns the parsed content.
    protected final T parse(String json) {
        T item;
        try {
            // save runs inside a transaction. setTransactionSuccessful is reached only when save
            // returns; the finally block ends the transaction even when save throws, and the
            // exception then reaches the caller.
            repository.beginNonExclusiveTransaction();
            item = repository.save(json);
            repository.setTransactionSuccessful();
        } finally {
            repository.endTransaction();
        }
        return item;
    }

    public final T saveJson(String json) {
        return parse(json);
    }

    @Override
    public final T save(T item) {
        // Stores the item through its toString text, so T's string form must be the JSON the
        // repository saves; a null item becomes the text null.
        return parse(String.valueOf(item));
    }

    // Merges the given fields into the stored content.
    @Override
    public final T update(String json) {
        // Reads the stored content as JSON through its toString, merges the incoming fields with
        // it and saves the merged object as a whole.
        JSONObject stored = JsonHelper.parseJsonObject(String.valueOf(getCached()));
        return parse(JsonHelper.merge(JsonHelper.parseJsonObject(json), stored).toString());
    }

    public final T setQuery(String json) {
        return update(json);
    }

    // Shows the stored content, then the published list once it is fetched and stored.
    public void load(final GuardedDispatcher<T> dispatcher) {
        new AsyncJob.AsyncJobBuilder<T>()
                .doInBackground(new AsyncJob.AsyncAction<T>() {
                    @Override
                    public T doAsync() {
                        return getCached();
                    }
                })
                .doWhenFinished(new AsyncJob.AsyncResultAction<T>() {
                    @Override
                    public void onResult(T stored) {
                        // The stored value is shown first, even when it is the empty default, so
                        // there is content before the network answers.
                        dispatcher.dispatch(false, stored);
                        fetch(new ResultCallback<T>() {
                            @Override
                            public void onResult(T fetched) {
                                // A null parse result is not dispatched. Failures go to this
                                // callback's onFailure rather than to the dispatcher, so the
                                // dispatcher then keeps only the stored value.
                                if (fetched != null) {
                                    dispatcher.dispatch(true, fetched);
                                }
                            }
                        });
                    }
                })
                .create()
                .start();
    }

    public void loadItems(GuardedDispatcher<T> dispatcher) {
        load(dispatcher);
    }

    // Fetches the published list, stores it and hands it on.
    public final void fetch(final ResultCallback<T> callback) {
        // Requests the list URL with empty before and after markers, on behalf of the current user
        // at this loader's level.
        RequestFactory.create(context.getApplicationContext(), level, userAuthService.getCurrentUser())
                .fetch(buildUrl("", ""))
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(level) {
                    @Override
                    protected void onSuccess(final String result) {
                        new AsyncJob.AsyncJobBuilder<T>()
                                .doInBackground(new AsyncJob.AsyncAction<T>() {
                                    @Override
                                    public T doAsync() {
                                        // Parsing also saves to the repository, so it runs in its
                                        // own background job before the result is passed on.
                                        return parse(result);
                                    }
                                })
                                .doWhenFinished(new AsyncJob.AsyncResultAction<T>() {
                                    @Override
                                    public void onResult(T item) {
                                        callback.onResult(item);
                                    }
                                })
                                .create()
                                .start();
                    }

                    @Override
                    protected void onError(int statusCode, String message) {
                        // Errors pass the server message as a one-item list; nothing is stored,
                        // and the stored content stays as it was.
                        callback.onFailure(Collections.singletonList(message));
                    }
                });
    }

    /**
     * load, sync, getData and fetchAll with a callback all run fetch, so each of them also saves
     * the response.
     */
    @Override
    public final void load(ResultCallback<T> callback) {
        fetch(callback);
    }

    public final void sync(ResultCallback<T> callback) {
        fetch(callback);
    }

    public final void getData(ResultCallback<T> callback) {
        fetch(callback);
    }

    public final void fetchAll(ResultCallback<T> callback) {
        fetch(callback);
    }

    // A page of the published list, not stored.
    @Override
    public final void fetchWithParams(String before, String after, final ResultCallback<T> callback) {
        RequestFactory.create(context.getApplicationContext(), level, userAuthService.getCurrentUser())
                .fetch(buildUrl(before, after))
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(level) {
                    @Override
                    protected void onSuccess(String result) {
                        // Parses with the repository without saving, so fetching other pages
                        // leaves the stored blob untouched; this parse runs on the callback's
                        // thread.
                        callback.onResult(repository.parse(result));
                    }

                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onFailure(Collections.singletonList(message));
                    }
                });
    }

    // The JSON of one item of the feature, as the server sends it.
    public final void fetchItem(String itemId, final ResultCallback<String> callback) {
        RequestFactory.create(context.getApplicationContext(), level, userAuthService.getCurrentUser())
                .fetch(level.buildJsonUrl(featureId, getPath() + "/" + itemId))
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(level) {
                    @Override
                    protected void onSuccess(String result) {
                        // The raw response text goes to the caller unparsed and unsaved.
                        callback.onResult(result);
                    }

                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onFailure(Collections.singletonList(message));
                    }
                });
    }

    public final void load(String itemId, ResultCallback<String> callback) {
        fetchItem(itemId, callback);
    }

    public final void loadById(String itemId, ResultCallback<String> callback) {
        fetchItem(itemId, callback);
    }

    public final void fetch(String itemId, ResultCallback<String> callback) {
        fetchItem(itemId, callback);
    }
}
