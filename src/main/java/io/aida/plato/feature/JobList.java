/*
 * Loads job posts through DataLoader and also offers a one-off fetch for a before/after window.
 * The fetch builds its URL with the inherited buildUrl. The response is parsed by the
 * JobRepository and handed straight to the caller's callback.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.PostList6;
import io.aida.plato.models.User;
import io.aida.plato.repository.JobRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

import org.jetbrains.annotations.NotNull;

public final class JobList extends DataLoader<PostList6> {

    public JobList(
            @NotNull Context context,
            @NotNull String featureId,
            @NotNull OrganisationLevel level
    ) {
        super(context, featureId, level, new JobRepository(context, featureId, level));
    }

    @Override
    protected String endpoint() {
        return "jobs";
    }

    /**
     * Reports null both when no user is signed in and when the request fails, so callers cannot
     * tell those cases apart. In the no-user case, no request is made and the callback runs at
     * once on the calling thread.
     */
    public void loadJobs(@NotNull String before, @NotNull String after, @NotNull final ResultCallback<? super PostList6> callback) {
        final User user = getUserProvider().getUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        String url = buildUrl(before, after);

        RequestFactory.create(getContext().getApplicationContext(), getLevel(), user)
                .fetch(url)
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(getLevel()) {

                    @Override
                    protected void onSuccess(@NotNull String result) {
                        // Parsing goes through the repository, so the returned PostList6 has the
                        // same shape as items loaded by DataLoader.
                        callback.onResult(getRepository().parse(result));

                    }

                    @Override
                    protected void onError(int statusCode, @NotNull String message) {
                        callback.onResult(null);
                    }

                });
    }
}
