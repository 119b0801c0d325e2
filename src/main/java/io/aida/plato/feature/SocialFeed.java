/*
 * Manages one feature's social wall of tweets and Instagram posts, stored in SocialFeedRepository
 * under the "social" folder. load only dispatches the cached TimelineList, while fetchSocialFeed
 * requests the paged URL and parses the reply straight into a TimelineList. The publish and save
 * methods build a path from an item's social id, tag id and own id and send it for the current
 * user. Each of them reports null when there is no user or the request fails, and TRUE on success.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.Article;
import io.aida.plato.models.InstagramPost;
import io.aida.plato.models.TimelineList;
import io.aida.plato.models.User;
import io.aida.plato.repository.SocialFeedRepository;

import java.util.Arrays;

public final class SocialFeed extends DataLoader<TimelineList> {

    @Override
    protected String getFolder() {
        return "social";
    }

    public SocialFeed(Context context, String str, OrganisationLevel organisationLevel) {
        super(context, str, organisationLevel, new SocialFeedRepository(context, str, organisationLevel));
    }

    @Override
    protected String getUrl(String str, String str2) {
        String buildUrl;
        User currentUser = getUserAuthService().getCurrentUser();
        if (currentUser == null || !currentUser.isAdmin()) {
            // The URL is the level's published URL for this feature's folder, the two paging
            // arguments and the language.
            buildUrl = getLevel().getPublishedUrl(getFeatureId(), getFolder(), str, str2, getLanguage());
        } else {
            buildUrl = getLevel().getPublishedUrl(getFeatureId(), getFolder(), str, str2, getLanguage());
        }
        return buildUrl;
    }

    // Shows the stored feed only: the fragment fetches the wall (sync) or the hidden items (fetchSocialFeed) itself, and
    // DataLoader.load's fetched published list would replace the hidden items.
    @Override
    public void load(GuardedDispatcher<TimelineList> dispatcher) {
        // Calls dispatch directly with whatever getCached returns and false as the first argument;
        // no request starts here.
        dispatcher.dispatch(false, getCached());
    }

    public final void publishInstagramPost(InstagramPost instagramPost, final ResultCallback<Boolean> resultCallback) {
        User currentUser = getUserAuthService().getCurrentUser();
        if (currentUser == null) {
            resultCallback.onResult(null);
            return;
        }
        // For example, social id 3, tag id 7 and post id 9 give
        // "social/3/instagram_tags/7/instagram_posts/9/publish", which buildJsonUrl resolves under
        // the feature id.
        Object[] objArr = {getFolder(), instagramPost.getSocialId(), instagramPost.getTagId(), instagramPost.getId()};
        String format = String.format("%s/%s/instagram_tags/%s/instagram_posts/%s/publish", Arrays.copyOf(objArr, objArr.length));
        String buildJsonUrl = getLevel().buildJsonUrl(getFeatureId(), format);
        // Sent through RequestFactory.post; the reply body is ignored and success only yields
        // TRUE.
        RequestFactory.create(getContext(), getLevel(), currentUser).post(buildJsonUrl).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {

            @Override
            protected void onError(int errorCode, String str) {
                resultCallback.onResult(null);
            }

            @Override
            protected void onSuccess(String str) {
                resultCallback.onResult(Boolean.valueOf(true));
            }
        });
    }

    public final void saveInstagramPost(InstagramPost instagramPost, final ResultCallback<Boolean> resultCallback) {
        User currentUser = getUserAuthService().getCurrentUser();
        if (currentUser == null) {
            resultCallback.onResult(null);
            return;
        }
        Object[] objArr = {getFolder(), instagramPost.getSocialId(), instagramPost.getTagId(), instagramPost.getId()};
        // Uses the same path as publishInstagramPost minus "/publish", and sends it through
        // RequestFactory.delete instead of post.
        String format = String.format("%s/%s/instagram_tags/%s/instagram_posts/%s", Arrays.copyOf(objArr, objArr.length));
        String buildJsonUrl = getLevel().buildJsonUrl(getFeatureId(), format);
        RequestFactory.create(getContext(), getLevel(), currentUser).delete(buildJsonUrl).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {

            @Override
            protected void onError(int errorCode, String str) {
                resultCallback.onResult(null);
            }

            @Override
            protected void onSuccess(String str) {
                resultCallback.onResult(Boolean.valueOf(true));
            }
        });
    }

    public final void publishTweet(Article article, final ResultCallback<Boolean> resultCallback) {
        User currentUser = getUserAuthService().getCurrentUser();
        if (currentUser == null) {
            resultCallback.onResult(null);
            return;
        }
        Object[] objArr = {getFolder(), article.getSocialId(), article.getTagId(), article.getId()};
        // The Twitter counterpart of the Instagram path: the same ids 3, 7 and 9 give
        // "social/3/twitter_tags/7/tweets/9/publish".
        String format = String.format("%s/%s/twitter_tags/%s/tweets/%s/publish", Arrays.copyOf(objArr, objArr.length));
        String buildJsonUrl = getLevel().buildJsonUrl(getFeatureId(), format);
        RequestFactory.create(getContext(), getLevel(), currentUser).post(buildJsonUrl).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {

            @Override
            protected void onError(int errorCode, String str) {
                resultCallback.onResult(null);
            }

            @Override
            protected void onSuccess(String str) {
                resultCallback.onResult(Boolean.valueOf(true));
            }
        });
    }

    public final void saveTweet(Article article, final ResultCallback<Boolean> resultCallback) {
        User currentUser = getUserAuthService().getCurrentUser();
        if (currentUser == null) {
            resultCallback.onResult(null);
            return;
        }
        Object[] objArr = {getFolder(), article.getSocialId(), article.getTagId(), article.getId()};
        // Uses the tweet path without "/publish" and sends it through RequestFactory.delete,
        // mirroring saveInstagramPost.
        String format = String.format("%s/%s/twitter_tags/%s/tweets/%s", Arrays.copyOf(objArr, objArr.length));
        String buildJsonUrl = getLevel().buildJsonUrl(getFeatureId(), format);
        RequestFactory.create(getContext(), getLevel(), currentUser).delete(buildJsonUrl).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {

            @Override
            protected void onError(int errorCode, String str) {
                resultCallback.onResult(null);
            }

            @Override
            protected void onSuccess(String str) {
                resultCallback.onResult(Boolean.valueOf(true));
            }
        });
    }

    public final void fetchSocialFeed(final ResultCallback<TimelineList> resultCallback) {
        User currentUser = getUserAuthService().getCurrentUser();
        if (currentUser == null) {
            // With no user, the callback gets null and nothing is fetched.
            resultCallback.onResult(null);
        } else {
            // Both paging arguments are passed empty to buildPagedUrl.
            RequestFactory.create(getContext().getApplicationContext(), getLevel(), currentUser).fetch(buildPagedUrl("", "")).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {

                @Override
                protected void onError(int errorCode, String str) {
                    resultCallback.onResult(null);
                }

                @Override
                protected void onSuccess(String str) {
                    // The reply is parsed in the response callback itself rather than in an
                    // AsyncJob, and the resulting list is not written to the repository here.
                    resultCallback.onResult(new TimelineList(JsonHelper.INSTANCE.parseJsonArray(str)));
                }
            });
        }
    }

    private final String buildPagedUrl(String str, String str2) {
        // The paged counterpart of getUrl, built from the same feature id, folder and language
        // through the level's buildPagedUrl.
        return getLevel().buildPagedUrl(getFeatureId(), getFolder(), str, str2, getLanguage());
    }
}
