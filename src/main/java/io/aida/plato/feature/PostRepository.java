/*
 * Wraps the posts feature endpoints for one feature id and level. createPost sends a multipart
 * post with text, title, video URL, category, identity and image. updatePost PUTs new text for an
 * existing post. fetchPost sends an HTTP DELETE for a post and records its id in the deleted-post
 * store. editPost and deletePost accept a Post, rebuild it as a Post2 from its string form and
 * forward to updatePost and fetchPost. Each request needs a logged-in user, and a failed
 * precondition or HTTP error reaches the callback as a null result.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.ArticleList;
import io.aida.plato.models.Post;
import io.aida.plato.models.Post2;
import io.aida.plato.models.StringList;
import io.aida.plato.models.User;
import io.aida.plato.repository.DeletedPostRepository;
import io.aida.plato.repository.base.LevelJsonRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

public final class PostRepository extends DataLoader<ArticleList> {
    public PostRepository(Context context, String featureId, OrganisationLevel level) {
        // The superclass gets the same-named storage repository from the repository package; the
        // null checks below run only after it is built.
        super(context, featureId, level, new io.aida.plato.repository.PostRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }

    @Override
    protected String getResourcePath() {
        return "posts";
    }

    public final void createPost(String title, String text, File image, String videoUrl, String category, boolean postToFb, String identity, final ResultCallback<Post2> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = getAuthorizable().getUser();
        // A post needs a user plus at least one of an existing image, non-blank text or a
        // non-empty video URL; e.g. text " " with no image and no video gets a null result and no
        // request is sent.
        boolean videoIsEmpty = StringUtils.isEmpty(videoUrl);
        boolean imageMissing = image == null || !image.exists();
        boolean textIsEmpty = text == null || text.trim().length() == 0;
        String trimmedTitle = null;
        if (user != null && (!imageMissing || !textIsEmpty || !videoIsEmpty)) {
            MultipartBodyBuilder createMultipartRequest = RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).fetch(getLevel().buildJsonUrl(getFeatureId(), "posts"));
            // The boolean is sent as the text "true" or "false".
            createMultipartRequest.setMultipartParameter("post_to_fb", String.valueOf(postToFb));
            Builders.Any.M createMultipartRequest2 = (Builders.Any.M) createMultipartRequest;
            // Null text is sent as an empty string, which is allowed when an image or video
            // carries the post.
            if (text == null) {
                text = "";
            }
            createMultipartRequest2.setMultipartParameter("text", text.trim());
            // The video URL is sent as given, without trimming.
            createMultipartRequest2.setMultipartParameter("video_url", videoUrl);
            if (title != null) {
                trimmedTitle = title.trim();
            }
            // The title is trimmed when given and passed as null otherwise.
            createMultipartRequest2.setMultipartParameter("title", trimmedTitle);
            // Category is sent only when non-empty and identity only when non-null, so those parts
            // are left out rather than sent blank.
            if (StringUtils.isNotEmpty(category)) {
                createMultipartRequest2.setMultipartParameter("category", category);
            }
            if (identity != null) {
                createMultipartRequest2.setMultipartParameter("identity", identity);
            }
            if (image != null) {
                // Here the image part is named image (blogs use cover1) and is always typed
                // image/png.
                createMultipartRequest2.setMultipartFile("image", "image/png", image);
            }
            createMultipartRequest2.asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
                @Override
                protected void onSuccess(String response) {
                    Intrinsics.checkParameterIsNotNull(response, "result");
                    // The callback runs before the significant-action count is bumped, and that
                    // count is stored under AppConfig's current level, not this repository's
                    // level.
                    callback.onResult(new Post2(JsonHelper.INSTANCE.parseJsonObject(response)));
                    PreferenceStore.instance.incrementSignificantActions(PostRepository.this.getContext(), AppConfig.AndroidVersion.getCurrentLevel());
                }

                @Override
                protected void onError(int responseCode, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    callback.onResult(null);
                }
            });
            return;
        }
        callback.onResult(null);
    }

    public final void updatePost(String text, Post2 postObj, final ResultCallback<Post2> callback) {
        Intrinsics.checkParameterIsNotNull(postObj, "postObj");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = getAuthorizable().getUser();
        boolean hasText = true;
        // hasText is false for null or whitespace-only text.
        if (text == null || text.trim().length() == 0) {
            hasText = false;
        }
        // An update needs a user and either non-blank text or an image already on the post; e.g.
        // blank text on a post that has an image still sends an update with empty text.
        if (user == null || !(!StringUtils.isEmpty(postObj.getImageUrl()) || hasText)) {
            callback.onResult(null);
            return;
        }
        // Sends a PUT to posts/<post id> under this feature's JSON URL; only the text part is
        // sent.
        MultipartBodyBuilder updateRequest = RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).put(getLevel().buildJsonUrl(getFeatureId(), "posts/" + postObj.getId()));
        if (text == null) {
            text = "";
        }
        updateRequest.setMultipartParameter("text", text.trim());
        ((Builders.Any.M) updateRequest).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
            @Override
            protected void onSuccess(String response) {
                Intrinsics.checkParameterIsNotNull(response, "result");
                callback.onResult(new Post2(JsonHelper.INSTANCE.parseJsonObject(response)));
            }

            @Override
            protected void onError(int responseCode, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                callback.onResult(null);
            }
        });
    }

    public final void fetchPost(final Post2 postObj, final ResultCallback<Post2> callback) {
        Intrinsics.checkParameterIsNotNull(postObj, "postObj");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = getAuthorizable().getUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        // This issues an HTTP DELETE on posts/<post id>; nothing is fetched.
        RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).delete(getLevel().buildJsonUrl(getFeatureId(), "posts/" + postObj.getId())).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
            @Override
            protected void onSuccess(String response) {
                Intrinsics.checkParameterIsNotNull(response, "result");
                Context context = PostRepository.this.getContext();
                String featureId = PostRepository.this.getFeatureId();
                if (featureId == null) {
                    Intrinsics.throwNpe();
                }
                // On success the id is added to the stored deleted-post list for this feature and
                // level by loading, appending and saving the whole JSON array, so ids recorded
                // before are kept.
                LevelJsonRepository<StringList> repository = new DeletedPostRepository(context, featureId, PostRepository.this.getLevel());
                StringList deletedPosts = repository.load();
                deletedPosts.add(postObj.getId());
                String jsonArray = deletedPosts.toJsonArray().toString();
                Intrinsics.checkExpressionValueIsNotNull((Object) jsonArray, "strings.toJson().toString()");
                repository.save(jsonArray);
                // The caller gets back the Post2 it passed in.
                callback.onResult(postObj);
            }

            @Override
            protected void onError(int responseCode, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                callback.onResult(null);
            }
        });
    }

    // The post screens hand a Post; the request methods take it as the Post2 it is read as.
    public final void editPost(String text, Post post, final ResultCallback<Post> callback) {
        // The Post's toString() output is parsed as a JSON object into a new Post2; the bridging
        // callback passes results through and routes onError to the caller's onFailure.
        updatePost(text, new Post2(JsonHelper.INSTANCE.parseJsonObject(post.toString())), new ResultCallback<Post2>() {
            @Override
            public void onResult(Post2 result) {
                callback.onResult(result);
            }

            @Override
            public void onError(List<String> errors) {
                callback.onFailure(errors);
            }
        });
    }

    /**
     * Uses the same conversion as editPost but forwards to fetchPost, so the post is deleted on
     * the server and its id recorded as deleted.
     */
    public final void deletePost(Post post, final ResultCallback<Post> callback) {
        fetchPost(new Post2(JsonHelper.INSTANCE.parseJsonObject(post.toString())), new ResultCallback<Post2>() {
            @Override
            public void onResult(Post2 result) {
                callback.onResult(result);
            }

            @Override
            public void onError(List<String> errors) {
                callback.onFailure(errors);
            }
        });
    }
}
