/*
 * Fetches one item of type T for a feature from the level's published URL and keeps it in a
 * LevelJsonRepository. fetch saves the response inside a repository transaction on a background
 * job and hands the saved item to the callback. fetchWithParams puts before and after values into
 * the URL and only parses the response. load(GuardedDispatcher) skips the network and dispatches
 * the stored item. Subclasses supply only the path.
 */
package io.aida.plato.content.base;

import com.arasthel.asyncjob.AsyncJob;
import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.User;
import io.aida.plato.repository.base.LevelItemFeatureRepository;
import io.aida.plato.repository.base.LevelJsonRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

public abstract class RepositoryFeature<T> {
	/**
	 * Built in the constructor from the same context and level; each request reads the current
	 * user from it.
	 */
	private final UserAuthService userStore;
    private final Context context;
	private final OrganisationLevel level;
	private String featureId;
	private LevelJsonRepository<T> repository;

	protected abstract String getPath();

	protected final String getAppKey() {
		// Converts the configured app key to a string so buildUrl can pass it to getPublishedUrl.
		return String.valueOf(AppConfig.AndroidVersion.getAppKey());
	}

    public RepositoryFeature(Context context, String featureId, OrganisationLevel level, LevelItemFeatureRepository<T> repository) {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
        this.repository = repository;
        this.userStore =  new UserAuthService(this.context, this.level);
    }

	public final void fetch(final ResultCallback<T> callback) {
        User currentUser = userStore.getCurrentUser();
		// Passes empty strings for both cursor values, so the URL matches fetchWithParams("", "").
		String queryPath = buildUrl("","");
		RequestFactory.create(context.getApplicationContext(), level, currentUser).fetch(queryPath).asString().withResponse().setCallback(new LevelResponseHandler(level) {

			@Override
			protected void onSuccess(final String result) {

                // parse and store the response off the main thread, then hand the item back
                AsyncJob.AsyncJobBuilder<T> task = new AsyncJob.AsyncJobBuilder<>();
                task.doInBackground(new AsyncJob.AsyncAction<T>() {
                    @Override
                    public T doAsync() {
                        return RepositoryFeature.this.parse(result);
                    }
                });
                task.doWhenFinished(new AsyncJob.AsyncResultAction<T>() {
                    @Override
                    public void onResult(T item) {
                        callback.onResult(item);
                    }
                });

                task.create().start();

			}

			@Override
			protected void onError(int statusCode, String message) {
				// Any failed request yields null, so callers must handle a null item.
				callback.onResult(null);
			}
		});
	}

    public final T getItem() {
        // Reads what the repository has stored, with no network call; it runs on whatever thread
        // calls it.
        return repository.load();
    }

    protected final LevelJsonRepository<T> getRepository() {
        return repository;
    }

    public final void fetchWithParams(String before, String after, final ResultCallback<T> callback) {
        User currentUser = userStore.getCurrentUser();
        String queryPath = buildUrl(before,after);
        RequestFactory.create(context.getApplicationContext(), level, currentUser).fetch(queryPath).asString().withResponse().setCallback(new LevelResponseHandler(level) {

            @Override
            protected void onSuccess(String result) {
                // Uses the repository's own parse rather than this class's parse. No transaction
                // is opened here, and parsing runs in the response callback rather than in a
                // background job.
                callback.onResult(RepositoryFeature.this.getRepository().parse(result));
            }

            @Override
            protected void onError(int statusCode, String message) {
                callback.onResult(null);
            }
        });
    }

    protected String buildUrl(String before, String after) {
        // Combines the feature id, the subclass path, both cursor values and the app key through
        // the level.
        return level.getPublishedUrl(featureId, getPath(), before, after, getAppKey());
    }

    // Fetches from the server, as DataLoader.load(ResultCallback) does.
    public final void load(ResultCallback<T> callback) {
        fetch(callback);
    }

    public final void load(GuardedDispatcher<T> dispatcher) {
        AsyncJob.AsyncJobBuilder<T> task = new AsyncJob.AsyncJobBuilder<>();
        task.doInBackground(new AsyncJob.AsyncAction<T>() {
            @Override
            public T doAsync() {
                return getItem();
            }
        });
        // BaseFeatureCallback dispatches whatever getItem returned, null included, with the flag
        // true.
        task.doWhenFinished(new BaseFeatureCallback(dispatcher));
        task.create().start();
    }

    protected final T parse(String jsonString) {
        T item;
        try {
            // endTransaction runs in finally whether or not save throws. setTransactionSuccessful
            // is reached only when save returns, so a failed save is never marked successful and
            // its exception still propagates.
            repository.beginNonExclusiveTransaction();
            item = repository.save(jsonString);
            repository.setTransactionSuccessful();
        } finally {
            repository.endTransaction();
        }
        return item;
    }


}
