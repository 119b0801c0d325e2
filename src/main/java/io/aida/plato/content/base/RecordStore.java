/*
 * Keeps the user's records of one store in a local UserItemRepository and uploads them to the
 * server using the level's request setup. Every save path ends in repository.save with a synced
 * flag. Every upload path goes through submit, which subclasses may narrow, and then markFinished,
 * which posts the record and marks it synced only after a success. The upload URL comes from a
 * chain of overridable methods that ends in buildItemUrl, so a subclass must override one link or
 * each upload throws. The record's JSON is both what is stored and what is sent.
 */
package io.aida.plato.content.base;

import android.content.Context;

import com.arasthel.asyncjob.AsyncJob;
import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.feature.BaseFeatureRepository;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.feature.base.Saver;
import io.aida.plato.models.FlaggedItem;
import io.aida.plato.models.User;
import io.aida.plato.repository.base.UserItemRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the stores of the user's actions (rsvps, ratings, answers, votes...): each action is a row of the
 * user's table, kept dirty until it is uploaded, then marked synced.
 */
public abstract class RecordStore<T extends FlaggedItem> implements BaseFeatureRepository<T>, Saver<T> {
    private final Context context;
    private final OrganisationLevel level;
    private final UserItemRepository<T> repository;
    /**
     * When true, save(T) stores the record as not synced and uploads it at once; when false,
     * save(T) stores it as synced and sends nothing.
     */
    private final boolean setDirtyOnSave;
    private final UserAuthService authService;

    public RecordStore(Context context, OrganisationLevel level, UserItemRepository<T> repository) {
        // Uploads on save unless a subclass asks otherwise.
        this(context, level, repository, true);
    }

    public RecordStore(Context context, OrganisationLevel level, UserItemRepository<T> repository, boolean setDirtyOnSave) {
        this.context = context;
        this.level = level;
        this.repository = repository;
        this.setDirtyOnSave = setDirtyOnSave;
        // Built from the same context and level, so uploads use the user signed in at this level.
        this.authService = new UserAuthService(context, level);
    }

    // The URL a record is uploaded to; subclasses override one of these names.
    public String getUrl(String itemId) {
        // Each link of this chain calls the next one, down to buildItemUrl. markFinished starts at
        // getUrl, so overriding any link changes where records are posted.
        return getItemPath(itemId);
    }

    public String getItemPath(String itemId) {
        return getItemUrl(itemId);
    }

    public String getItemUrl(String itemId) {
        return unsupportedPath(itemId);
    }

    public String unsupportedPath(String itemId) {
        return unsupportedUrl(itemId);
    }

    public String unsupportedUrl(String itemId) {
        return buildCallUrl(itemId);
    }

    public String buildCallUrl(String itemId) {
        return buildViewUrl(itemId);
    }

    public String buildViewUrl(String itemId) {
        return getResultsUrl(itemId);
    }

    public String getResultsUrl(String itemId) {
        return buildItemUrl(itemId);
    }

    protected String buildItemUrl(String itemId) {
        // Reached only when no subclass overrode a link of the chain; the exception escapes from
        // markFinished after its signed-in check, before any request is sent.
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

    public final UserItemRepository<T> getRepository() {
        return repository;
    }

    protected final UserAuthService getAuthService() {
        return authService;
    }

    protected final UserAuthService getUserAuthService() {
        return authService;
    }

    protected final UserAuthService getSession() {
        return authService;
    }

    protected final UserAuthService getUserProvider() {
        return authService;
    }

    // The user's record of an item, or null.
    public final T getItem(String itemId) {
        return repository.getItem(itemId);
    }

    public final T find(String itemId) {
        return getItem(itemId);
    }

    public final T findById(String itemId) {
        return getItem(itemId);
    }

    public final T getById(String itemId) {
        return getItem(itemId);
    }

    public final T findRecord(String itemId) {
        return getItem(itemId);
    }

    public final T findVote(String itemId) {
        return getItem(itemId);
    }

    public final T findLike(String itemId) {
        return getItem(itemId);
    }

    public final T findFeedback(String itemId) {
        return getItem(itemId);
    }

    public final T findAnswer(String itemId) {
        return getItem(itemId);
    }

    public final T findRsvp(String itemId) {
        return getItem(itemId);
    }

    public final T findItem(String itemId) {
        return getItem(itemId);
    }

    public final T findNotification(String itemId) {
        return getItem(itemId);
    }

    public final T findByPuzzleId(String itemId) {
        return getItem(itemId);
    }

    public final T getVote(String itemId) {
        return getItem(itemId);
    }

    public final T getStatus(String itemId) {
        return getItem(itemId);
    }

    public final T getFeedback(String itemId) {
        return getItem(itemId);
    }

    public final T getResponse(String itemId) {
        return getItem(itemId);
    }

    // All the user's records of this store.
    public final ArrayList<T> getItems() {
        return repository.getAll();
    }

    // Uploads what is pending (the feature's sync after login).
    public final void load() {
        syncAll();
    }

    public final void fetch(final GuardedDispatcher<ArrayList<T>> dispatcher) {
        // Reads all records on an AsyncJob background worker and hands them to the dispatcher with
        // true as the online flag; nothing is fetched from the server.
        new AsyncJob.AsyncJobBuilder<ArrayList<T>>()
                .doInBackground(new AsyncJob.AsyncAction<ArrayList<T>>() {
                    @Override
                    public ArrayList<T> doAsync() {
                        return getItems();
                    }
                })
                .doWhenFinished(new AsyncJob.AsyncResultAction<ArrayList<T>>() {
                    @Override
                    public void onResult(ArrayList<T> items) {
                        dispatcher.dispatch(true, items);
                    }
                })
                .create()
                .start();
    }

    // Stores the record as not yet uploaded and uploads it.
    @Override
    public T save(T item) {
        // With setDirtyOnSave true the record is stored as not synced before the upload starts, so
        // a failed upload still leaves it for syncAll; with false it is stored as synced and the
        // block below is skipped.
        repository.save(item, !setDirtyOnSave);
        if (setDirtyOnSave) {
            submit(item, new ResultCallback2<String>() {
                @Override
                public void onResult(int statusCode, String result) {
                }

                @Override
                public void onStatus(int statusCode) {
                    // stays dirty; syncAll() uploads it later
                }
            });
        }
        // Returns the same item at once, before the upload answers.
        return item;
    }

    public final T saveItem(T item) {
        return save(item);
    }

    public final T saveResponse(T item) {
        return save(item);
    }

    public final T saveAnswer(T item) {
        return save(item);
    }

    public final T add(T item) {
        return save(item);
    }

    // Stores the record only: synced = already sent to the server.
    public final T save(T item, boolean synced) {
        // This store reads the flag back through getDirtyItems and isFlagged.
        return repository.save(item, synced);
    }

    public final T saveVote(T item, boolean synced) {
        return save(item, synced);
    }

    public final T setFlagged(T item, boolean synced) {
        return save(item, synced);
    }

    /**
     * Feedback saved here is marked synced and is never uploaded by this store.
     */
    public final T saveFeedback(T item) {
        return save(item, true);
    }

    public final T storeFeedback(T item) {
        return save(item, true);
    }

    public final void saveFeedback(T item, ResultCallback2<String> callback) {
        save(item, true);
        // The callback is answered at once with 200 and the record's JSON; no request is made.
        callback.onResult(200, item.toString());
    }

    public final void saveRecord(T item, ResultCallback<String> callback) {
        save(item, true);
        callback.onResult(item.toString());
    }

    // Stores the record to be uploaded by the next sync.
    public final T saveLocal(T item) {
        // Same as save(T) with setDirtyOnSave true, but without the immediate upload.
        return repository.save(item, false);
    }

    // Stores the record and uploads it now; a record the server refuses (4xx) gives way to the one it replaced.
    public final void saveRemote(final T item, final ResultCallback2<String> callback) {
        // The earlier record and its synced state are read before the overwrite below, so a
        // refused upload can put them back as they were.
        final T previous = repository.getItem(item.getItemId());
        // A record counts as synced when it is not flagged.
        final boolean previousSynced = previous != null && !previous.isFlagged();
        repository.save(item, false);
        submit(item, new ResultCallback2<String>() {
            @Override
            public void onResult(int statusCode, String result) {
                // On success markFinished has already marked the record synced.
                callback.onResult(statusCode, result);
            }

            @Override
            public void onStatus(int statusCode) {
                // Only client errors roll back. For example, a 422 restores the earlier record or
                // deletes a new one, while a 500 leaves the new record stored and not synced for a
                // later syncAll. The 401 that markFinished reports when no one is signed in also
                // rolls back.
                if (statusCode >= 400 && statusCode < 500) {
                    if (previous != null) {
                        repository.save(previous, previousSynced);
                    } else {
                        repository.delete(item);
                    }
                }
                // The caller hears the status only after the store is restored.
                callback.onStatus(statusCode);
            }
        });
    }

    public final void delete(T item) {
        repository.delete(item);
    }

    public final void remove(T item) {
        delete(item);
    }

    public final void deleteVote(T item) {
        delete(item);
    }

    public final void removeVote(T item) {
        delete(item);
    }

    public final void deleteRecord(T item) {
        delete(item);
    }

    public final void removeFeedback(T item) {
        delete(item);
    }

    public final void deleteFeedback(T item) {
        delete(item);
    }

    // Uploads the records that are not synced yet.
    public void syncAll() {
        // Each dirty record is posted on its own, with callbacks that ignore the answer. Records
        // that succeed are marked synced by markFinished; failed ones stay dirty for the next
        // call.
        for (T item : repository.getDirtyItems()) {
            submit(item, new ResultCallback2<String>() {
                @Override
                public void onResult(int statusCode, String result) {
                }

                @Override
                public void onStatus(int statusCode) {
                }
            });
        }
    }

    public void submit(T item, ResultCallback2<String> callback) {
        // Subclasses override this to hold records back; AssessmentAnswersService skips incomplete
        // answers this way.
        markFinished(item, callback);
    }

    // Posts the record's fields (and the device id) to its url; marks it synced after a 200.
    public void markFinished(final T item, final ResultCallback2<String> callback) {
        // Without a signed-in user nothing is sent and the callback gets 401.
        User user = authService.getCurrentUser();
        if (user == null) {
            callback.onStatus(401);
            return;
        }
        // The URL comes from getUrl with the record's item id, so the subclass's URL override
        // decides where the record goes.
        Builders.Any.B request = RequestFactory.create(context.getApplicationContext(), level, user).fetch(getUrl(item.getItemId()));
        try {
            // Each top-level key of the record's JSON becomes a form body field. A record whose
            // toString is not a JSON object throws here as a RuntimeException instead of reaching
            // the callback.
            JSONObject json = new JSONObject(item.toString());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                request.setBodyParameter(key, json.getString(key));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The device id is added after the record's fields.
        request.setBodyParameter("device_id", PreferenceStore.instance.getDeviceId(context));
        request.asString().withResponse().setCallback(new LevelResponseHandler(level) {
            @Override
            protected void onSuccess(String result) {
                // The record is marked synced before the caller hears of it. The callback always
                // gets the literal 200 here.
                repository.markSynced(item);
                callback.onResult(200, result);
            }

            @Override
            protected void onError(int statusCode, String message) {
                // Errors leave the record's synced state unchanged; save and syncAll ignore them,
                // while saveRemote may roll back.
                callback.onStatus(statusCode);
            }
        });
    }
}
