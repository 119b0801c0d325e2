/*
 * Base record store of ItemFeedback that sends like, unlike, comment and fetch requests for feed
 * items. Subclasses supply the URLs through the abstract builders. Each request method builds a
 * request with RequestFactory for the current user and level, sends it, and turns the string
 * response into a ResultCallback call. Failures always reach the caller as onFailure(null), with
 * no status or message. Like, unlike and comment need a signed-in user and fail at once without
 * one, while the fetch methods send the request with whatever getCurrentUser returns.
 */
package io.aida.plato.feature;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.UrlEncodedBuilder;
import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.RecordStore;
import io.aida.plato.models.ItemFeedback;
import io.aida.plato.models.ItemSource;
import io.aida.plato.models.SortedPostList;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.repository.base.UserItemRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public abstract class ItemRepositoryBase extends RecordStore<ItemFeedback> {

    /**
     * The checks run after super because Java requires the super call to come first, so the base
     * constructor receives the arguments before they are checked.
     */
    public ItemRepositoryBase(Context context, OrganisationLevel organisationLevel,
                              UserItemRepository<ItemFeedback> repository) {
        super(context, organisationLevel, repository);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(organisationLevel, "level");
        Intrinsics.checkParameterIsNotNull(repository, "repository");
    }

    /**
     * The base version checks the id and then always throws, so fetchById works only in subclasses
     * that override this method.
     */
    protected String buildUrl(String identity) {
        Intrinsics.checkParameterIsNotNull(identity, "id");
        throw new IllegalArgumentException();
    }

    /**
     * URL for fetchDetails, whose response is parsed as a JSON array into a SortedPostList.
     */
    protected abstract String buildDetailUrl(String identity);

    /**
     * URL for fetchItem, whose JSON array response becomes a UserList.
     */
    protected abstract String buildItemUrl(String identity);

    /**
     * URL used by requestUnlike and also returned by getItemPath.
     */
    protected abstract String buildUnlikeUrl(String identity);

    /**
     * URL used by requestLike.
     */
    protected abstract String buildLikeUrl(String identity);

    /**
     * URL used by postComment.
     */
    protected abstract String buildCommentUrl(String identity);

    /**
     * The item path reuses the unlike builder, so the stored path and the unlike request share one
     * endpoint.
     */
    @Override
    public String getItemPath(String identity) {
        Intrinsics.checkParameterIsNotNull(identity, "itemId");
        return buildUnlikeUrl(identity);
    }

    // Api fetch methods
    public final void requestLike(final ItemSource item,
                                  final ResultCallback<String> callback) {
        // Posts the user id to the like URL for the item. With no current user, the callback gets
        // onFailure(null) before any request is built; otherwise the response string is passed to
        // onResult unchanged.
        Intrinsics.checkParameterIsNotNull(item, "likable");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User currentUser = getAuthService().getCurrentUser();
        if (currentUser == null) {
            callback.onFailure(null);
            return;
        }
        currentUser.getAuthHeader();
        String requestUrl = buildLikeUrl(item.getItemId());
        UrlEncodedBuilder likePost = RequestFactory.create(getContext().getApplicationContext(),
                getLevel(), currentUser).fetch(requestUrl);
        // The body carries only the user id, and the item is identified by the URL.
        likePost.setBodyParameter("user",
                currentUser.getId());
        ((Builders.Any.U) likePost).asString().withResponse().setCallback(new
                LevelResponseHandler(getLevel()) {
                    // Any error status maps to onFailure(null), and the status code and message
                    // are dropped.
                    @Override
                    protected void onError(int status, String message) {
                        Intrinsics.checkParameterIsNotNull(message, "message");
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        Intrinsics.checkParameterIsNotNull(response, "result");
                        callback.onResult(response);
                    }
                });
    }

    /**
     * Follows the same flow as requestLike but targets buildUnlikeUrl. With no user, it calls
     * onFailure(null) and sends no request; otherwise it posts the user id and passes the raw
     * response string to onResult.
     */
    public final void requestUnlike(final ItemSource item,
                                    final ResultCallback<String> callback) {
        Intrinsics.checkParameterIsNotNull(item, "likable");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User currentUser = getAuthService().getCurrentUser();
        if (currentUser == null) {
            callback.onFailure(null);
            return;
        }
        String requestUrl = buildUnlikeUrl(item.getItemId());
        UrlEncodedBuilder unlikePost = RequestFactory.create(getContext().getApplicationContext(),
                getLevel(), currentUser).fetch(requestUrl);

        unlikePost.setBodyParameter("user",
                currentUser.getId());
        ((Builders.Any.U) unlikePost).asString().withResponse().setCallback(new
                LevelResponseHandler(getLevel()) {
                    @Override
                    protected void onError(int status, String message) {
                        Intrinsics.checkParameterIsNotNull(message, "message");
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        Intrinsics.checkParameterIsNotNull(response, "result");
                        callback.onResult(response);
                    }
                });
    }

    // The like url is the one buildUnlikeUrl makes (the names are swapped), as LikeToggleAction uses them
    public final void addLike(ItemSource item, ResultCallback<String> callback) {
        requestUnlike(item, callback);
    }

    /**
     * Goes through requestLike, so a removal posts to the buildLikeUrl endpoint.
     */
    public final void removeLike(ItemSource item, ResultCallback<String> callback) {
        requestLike(item, callback);
    }

    /**
     * Requests the item URL and parses the response as a JSON array into a UserList. Unlike the
     * like and comment calls, it makes no user check, and the request is built with whatever
     * getCurrentUser returns.
     */
    public final void fetchItem(String itemId,
                                final ResultCallback<UserList> callback) {
        Intrinsics.checkParameterIsNotNull(itemId, "identity");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User currentUser = getAuthService().getCurrentUser();
        String requestUrl = buildItemUrl(itemId);
        RequestFactory.create(getContext().getApplicationContext(),
                        getLevel(), currentUser).fetch(requestUrl).asString().withResponse().setCallback(new
                        LevelResponseHandler(getLevel()) {
                            @Override
                            protected void onError(int status, String message) {
                                Intrinsics.checkParameterIsNotNull(message,
                                        "message");
                                callback.onFailure(null);
                            }

                            @Override
                            protected void onSuccess(String response) {
                                Intrinsics.checkParameterIsNotNull(response, "result");
                                // Parsing runs inside the success handler, so a UserList is built
                                // only for a successful response.
                                callback.onResult(new UserList(JsonHelper.INSTANCE.
                                        parseJsonArray(response)));
                            }
                        }
                );
    }

    /**
     * Sends a request to buildUrl for the feedback id and passes the raw response string to
     * onResult. With the base buildUrl, the exception reaches the caller before any request is
     * made, not the callback.
     */
    public final void fetchById(String feedbackId,
                                final ResultCallback<String> callback) {
        Intrinsics.checkParameterIsNotNull(feedbackId, "id");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User currentUser = getAuthService().getCurrentUser();
        String requestUrl = buildUrl(feedbackId);
        RequestFactory.create(getContext().getApplicationContext(),
                        getLevel(), currentUser).fetch(requestUrl).asString().withResponse().setCallback(new
                        LevelResponseHandler(getLevel()) {
                            @Override
                            protected void onError(int status, String message) {
                                Intrinsics.checkParameterIsNotNull(message,
                                        "message");
                                callback.onFailure(null);
                            }

                            @Override
                            protected void onSuccess(String response) {
                                Intrinsics.checkParameterIsNotNull(response, "result");
                                callback.onResult(response);
                            }
                        }
                );
    }

    /**
     * Posts a comment as the current user. Two cases fail at once with onFailure(null): no current
     * user, and a comment that StringUtils.isBlank reports as blank.
     */
    public final void postComment(String feedbackId, String comment,
                                  final ResultCallback<String> callback) {
        Intrinsics.checkParameterIsNotNull(feedbackId, "identity");
        Intrinsics.checkParameterIsNotNull(comment, "comment");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User currentUser = getAuthService().getCurrentUser();
        if (currentUser == null) {
            callback.onFailure(null);
            return;
        }
        // The user check comes first and each check returns, so a signed-out user with a blank
        // comment still gets a single failure callback.
        if (StringUtils.isBlank(comment)) {
            callback.onFailure(null);
            return;
        }

        currentUser.getAuthHeader();
        String requestUrl = buildCommentUrl(feedbackId);
        UrlEncodedBuilder likePost = RequestFactory.create(getContext().getApplicationContext(),
                getLevel(), currentUser).fetch(requestUrl);

        // The body holds two fields: user, with the user id, and text, with the comment. The cast
        // below only changes the static type of the same builder.
        likePost.setBodyParameter("user",
                currentUser.getId());
        UrlEncodedBuilder commentPost =
                (Builders.Any.U) likePost;
        commentPost.setBodyParameter("text", comment);

        ((Builders.Any.U) commentPost).asString().withResponse().setCallback(new
                LevelResponseHandler(getLevel()) {
                    @Override
                    protected void onError(int status, String message) {
                        Intrinsics.checkParameterIsNotNull(message, "message");
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        // On success the caller is told first, and then the significant-action
                        // count in PreferenceStore is increased for this context; errors do not
                        // increase it.
                        Intrinsics.checkParameterIsNotNull(response, "result");
                        callback.onResult(response);
                        PreferenceStore preferenceStore = PreferenceStore.instance;
                        // The anonymous handler reaches the store's context through the static
                        // helper on ItemRepositoryBase.this.
                        Context context1 = getContext(ItemRepositoryBase.this);
                        preferenceStore.incrementSignificantActions(context1,
                                AppConfig.AndroidVersion.getLevel());
                    }
                });
    }

    /**
     * Requests the detail URL for the identity and passes onResult a SortedPostList built from the
     * JSON array response. Like fetchItem, it makes no user check.
     */
    public final void fetchDetails(String identity,
                                   final ResultCallback<SortedPostList> callback) {
        Intrinsics.checkParameterIsNotNull(identity, "identity");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User currentUser = getAuthService().getCurrentUser();
        String requestUrl = this.buildDetailUrl(identity);

        RequestFactory.create(getContext().getApplicationContext(),
                        getLevel(), currentUser).fetch(requestUrl).asString().withResponse().setCallback(new
                        LevelResponseHandler(getLevel()) {
                            @Override
                            protected void onError(int status, String message) {
                                Intrinsics.checkParameterIsNotNull(message,
                                        "message");
                                callback.onFailure(null);
                            }

                            @Override
                            protected void onSuccess(String response) {
                                Intrinsics.checkParameterIsNotNull(response, "result");
                                callback.onResult(new SortedPostList(
                                        JsonHelper.INSTANCE.parseJsonArray(response)));
                            }
                        }
                );
    }

    /**
     * Static accessor that returns the repository's context; postComment's success handler uses
     * it.
     */
    public static final Context getContext(ItemRepositoryBase repository) {
        return repository.getContext();
    }
}
