/*
 * Sends like and unlike requests for labeled items on behalf of the signed-in user; subclasses
 * supply the two URLs from an item's label. Both requests post the user id as a multipart field.
 * The callback gets the server's raw response string, or null when no user is signed in or the
 * request fails. The vote methods at the end only route to like or unlike, and stored records come
 * from the UserItemRepository given to the RecordStore base.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;


import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.RecordStore;
import io.aida.plato.models.ItemReference;
import io.aida.plato.models.Labeled;
import io.aida.plato.models.User;
import io.aida.plato.repository.base.UserItemRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

import kotlin.jvm.internal.Intrinsics;

public abstract class LikableFeature extends RecordStore<ItemReference> {
    public LikableFeature(Context context, OrganisationLevel level, UserItemRepository<ItemReference>
            downVoteRepository) {
        super(context, level, downVoteRepository);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(downVoteRepository, "downVoteRepository");
    }

    /**
     * Subclasses map an item's label to the endpoint; like passes likable.getLabel() straight in.
     */
    protected abstract String buildLikeUrl(String label);

    protected abstract String buildUnlikeUrl(String label);

    /**
     * Posts the user field to the like URL and hands the response body to the callback unchanged,
     * leaving the caller to parse it.
     */
    public final void like(final Labeled likable, final ResultCallback<String> callback) {
        Intrinsics.checkParameterIsNotNull(likable, "likable");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.getUserAuthService().getCurrentUser();
        if (user == null) {
            callback.onResult(null);
        } else {
            String url = this.buildLikeUrl(likable.getLabel());
            // Requests are built with the application context rather than the feature's own
            // context.
            Context context = this.getContext().getApplicationContext();
            MultipartBodyBuilder request = RequestFactory.create(context, this.getLevel(), user).fetch(url);
            request.setMultipartParameter("user", user.getId());
            LevelResponseHandler handler = new LevelResponseHandler(this.getLevel()) {
                @Override
                protected void onError(int statusCode, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    callback.onResult(result);
                }
            };
            ((Builders.Any.M) request).asString().withResponse().setCallback(handler);
        }
    }

    /**
     * Mirrors like but sends to buildUnlikeUrl; the two methods differ only in the URL they use.
     */
    public final void unlike(final Labeled likable, final ResultCallback<String> callback) {
        Intrinsics.checkParameterIsNotNull(likable, "likable");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.getUserAuthService().getCurrentUser();
        if (user == null) {
            callback.onResult(null);
        } else {
            String url = this.buildUnlikeUrl(likable.getLabel());
            Context context = this.getContext().getApplicationContext();
            MultipartBodyBuilder request = RequestFactory.create(context, this.getLevel(), user).fetch(url);
            request.setMultipartParameter("user", user.getId());

            LevelResponseHandler handler = new LevelResponseHandler(this.getLevel()) {
                @Override
                protected void onError(int statusCode, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    callback.onResult(result);
                }
            };
            ((Builders.Any.M) request).asString().withResponse().setCallback(handler);
        }
    }

    // Adding the user's vote posts to the like url, removing it to the unlike url.
    public final void upVote(Labeled likable, ResultCallback<String> callback) {
        like(likable, callback);
    }

    public final void downVote(Labeled likable, ResultCallback<String> callback) {
        unlike(likable, callback);
    }

    /**
     * Routes through like, so the request goes to the same like URL that upVote uses.
     */
    public final void requestDownvote(Labeled likable, ResultCallback<String> callback) {
        like(likable, callback);
    }

    /**
     * Routes through unlike, as downVote and removeDownVote also do.
     */
    public final void requestRemoveDownvote(Labeled likable, ResultCallback<String> callback) {
        unlike(likable, callback);
    }

    public final void removeDownVote(Labeled likable, ResultCallback<String> callback) {
        unlike(likable, callback);
    }
}
