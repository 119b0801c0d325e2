/*
 * Keeps a feature's items in an ItemRepository and, when built as remote, uploads the rows the
 * repository reports as dirty. Most reads and writes pass straight to the repository, many of them
 * through alias methods that only forward. fetch with a dispatcher reads all items in a background
 * job and hands them on when it finishes. sync gets the dirty rows and sends each one through
 * submitJobLog to submit, which posts the item's JSON fields and clears its dirty flag on success.
 * The upload URL passes along a chain of overridable methods, from getUrl down to buildItemUrl.
 */
package io.aida.plato.content.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.arasthel.asyncjob.AsyncJob;
import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.FlaggedItem;
import io.aida.plato.models.User;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the stores of a list of local items of a feature (organisations, notes, contacts, job logs, survey
 * answers...). Items are rows with a local id; a remote store uploads its dirty rows, a local one only keeps them.
 */
public abstract class OrganisationSource<I extends FlaggedItem, T extends ArrayList<I>> {
    private final Context context;
    private final String featureId;
    private final OrganisationLevel level;
    private final ItemRepository<I, T> repository;
    /**
     * When false, sync never uploads and reports an empty result at once, even if rows are dirty.
     */
    private final boolean remote;
    /**
     * Lets submit post with no logged-in user; when false, submit fails without sending a request.
     */
    private final boolean allowAnonymous;
    private final UserAuthService authService;

    @SuppressWarnings("unchecked")
    public OrganisationSource(Context context, String featureId, OrganisationLevel level, ItemRepository<I, ? extends T> repository, boolean remote, boolean allowAnonymous) {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
        // The repository may be typed with any subtype of T; the cast, covered by the
        // SuppressWarnings above, stores it as ItemRepository<I, T> so getItems and the other
        // reads return T.
        this.repository = (ItemRepository<I, T>) repository;
        this.remote = remote;
        this.allowAnonymous = allowAnonymous;
        // Each source has its own UserAuthService for its level; submit asks it for the current
        // user before every upload.
        this.authService = new UserAuthService(context, level);
    }

    // The URL an item is uploaded to; subclasses override one of these names.
    public String getUrl(String itemId) {
        return getItemUrl(itemId);
    }

    public String getItemUrl(String itemId) {
        return getItemPath(itemId);
    }

    public String getItemPath(String itemId) {
        return galleryViewUrl(itemId);
    }

    public String galleryViewUrl(String itemId) {
        return buildItemUrl(itemId);
    }

    protected String buildItemUrl(String itemId) {
        // End of the URL chain: a subclass that overrides no link fails here with
        // IllegalStateException naming its class, at the first upload.
        throw new IllegalStateException(getClass().getName() + " has no upload url");
    }

    protected final Context getContext() {
        return context;
    }

    protected final Context getSolutionContext() {
        return context;
    }

    public final OrganisationLevel getLevel() {
        return level;
    }

    public final String getFeatureId() {
        return featureId;
    }

    public final ItemRepository<I, T> getRepository() {
        return repository;
    }

    protected final UserAuthService getAuthService() {
        return authService;
    }

    protected final UserAuthService getAuthorizable() {
        return authService;
    }

    protected final UserAuthService getSession() {
        return authService;
    }

    // True while the device has a network connection.
    protected final boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like no active network, so the method returns
        // false instead of throwing.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // All the stored items.
    public final T getItems() {
        return repository.getAllItems();
    }

    public final T getOrganisations() {
        return getItems();
    }

    public final T getAll() {
        return getItems();
    }

    public final T getStored() {
        return getItems();
    }

    // The stored items of one item id.
    public final T getByItemId(String itemId) {
        return repository.findItems(itemId);
    }

    public final T getLogs(String itemId) {
        return getByItemId(itemId);
    }

    public final T getList(String itemId) {
        return getByItemId(itemId);
    }

    // Reads the stored items off the main thread and hands them on.
    public final void fetch(final GuardedDispatcher<T> dispatcher) {
        // The repository read runs in the job's background action; the dispatcher is only called
        // from the finish action, after the read returns.
        new AsyncJob.AsyncJobBuilder<T>()
                .doInBackground(new AsyncJob.AsyncAction<T>() {
                    @Override
                    public T doAsync() {
                        return getItems();
                    }
                })
                .doWhenFinished(new AsyncJob.AsyncResultAction<T>() {
                    @Override
                    public void onResult(T items) {
                        // The first argument is always true here: the data comes from local
                        // storage, whatever the network state.
                        dispatcher.dispatch(true, items);
                    }
                })
                .create()
                .start();
    }

    // Uploads what is pending (the feature's sync after login).
    public final void fetch(ResultCallback<String> callback) {
        sync(callback);
    }

    public final void loadOrganisations(GuardedDispatcher<T> dispatcher) {
        fetch(dispatcher);
    }

    // Stores a new item; synced = it needs no upload.
    public final I save(I item, boolean synced) {
        // With synced false the row is stored as dirty, so the next sync uploads it.
        return repository.insert(item, synced);
    }

    public final I addOrganisation(I item, boolean synced) {
        return save(item, synced);
    }

    public final I saveContact(I item, boolean synced) {
        return save(item, synced);
    }

    // Replaces the stored item of that local id.
    public final I saveWithLocalId(I item, long localId, boolean synced) {
        return repository.update(item, localId, synced);
    }

    public final I updateOrganisation(I item, long localId, boolean synced) {
        return saveWithLocalId(item, localId, synced);
    }

    public final I updateContact(I item, long localId, boolean synced) {
        return saveWithLocalId(item, localId, synced);
    }

    public final I delete(I item) {
        Long localId = item.getLocalId();
        // An item without a local id was never stored; it fails with IllegalArgumentException
        // before the repository is touched.
        if (localId == null) {
            throw new IllegalArgumentException("item has no local id: " + item);
        }
        return repository.delete(item, localId.longValue());
    }

    // Stores a new item, then uploads what is pending.
    public final void save(I item, ResultCallback<String> callback) {
        // The item is stored as dirty, so the sync that follows uploads it together with any rows
        // still pending from earlier.
        repository.insert(item, false);
        sync(callback);
    }

    // Uploads the dirty items; a local store has nothing to upload.
    public final void sync(final ResultCallback<String> callback) {
        T dirtyItems = repository.getDirtyItems();
        // In this case the callback gets "" exactly once. Otherwise it is called once per dirty
        // row: with 3 dirty rows, 3 uploads start and the callback receives up to 3 results or
        // failures.
        if (!remote || dirtyItems.isEmpty()) {
            callback.onResult("");
            return;
        }
        for (I item : dirtyItems) {
            // Each upload starts without waiting for the previous one, so results can arrive in
            // any order.
            submitJobLog(item, callback);
        }
    }

    public void submitJobLog(I item, ResultCallback<String> callback) {
        submit(item, callback);
    }

    // Posts the item's fields (and the device id) to its url; marks it clean after a 200.
    public void submit(final I item, final ResultCallback<String> callback) {
        User user = authService.getCurrentUser();
        if (user == null && !allowAnonymous) {
            callback.onFailure(Collections.singletonList("not logged in"));
            return;
        }
        // The user may be null here when anonymous posting is allowed. The URL comes from the
        // override chain, using the item's id.
        Builders.Any.B request = RequestFactory.create(context.getApplicationContext(), level, user).fetch(getUrl(item.getItemId()));
        try {
            // The item's toString output is parsed as a JSON object, and each top-level key is
            // sent as a form field; getString turns numbers and booleans into text.
            JSONObject json = new JSONObject(item.toString());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                request.setBodyParameter(key, json.getString(key));
            }
        } catch (JSONException e) {
            // Text that does not parse is rethrown unchecked to the caller, and no request is
            // sent.
            throw new RuntimeException(e);
        }
        request.setBodyParameter("device_id", PreferenceStore.instance.getDeviceId(context));
        request.asString().withResponse().setCallback(new LevelResponseHandler(level) {
            @Override
            protected void onSuccess(String result) {
                // Only a successful response clears the dirty flag; after an error the row stays
                // dirty and the next sync sends it again.
                repository.clearDirty(item);
                callback.onResult(result);
            }

            @Override
            protected void onError(int statusCode, String message) {
                callback.onFailure(Collections.singletonList(message));
            }
        });
    }
}
