/*
 * Wraps the blogs feature endpoints for one feature id and organisation level, with a same-named
 * storage repository handed to the superclass. createBlog posts a multipart blog with an optional
 * cover image. saveBlog sends an HTTP DELETE for a blog and records its identity in the
 * deleted-post store. loadBlogPost reads one item through fetchItem. Both request methods first
 * need a user from getAuthorizable(), and on each of their paths they end in one onResult call,
 * with null meaning failure.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.Blog;
import io.aida.plato.models.BlogList;
import io.aida.plato.models.StringList;
import io.aida.plato.models.User;
import io.aida.plato.repository.DeletedPostRepository;
import io.aida.plato.repository.base.LevelJsonRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class BlogRepository extends DataLoader<BlogList> {
    public BlogRepository(Context context, String featureId, OrganisationLevel level) {
        // The superclass is built before the null checks below run, so a null argument reaches it
        // before these checks can throw.
        super(context, featureId, level, new io.aida.plato.repository.BlogRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }

    @Override
    protected String getResourcePath() {
        return "blogs";
    }

    public final void createBlog(String title, String content, File image, final ResultCallback<Blog> callback) {
        Intrinsics.checkParameterIsNotNull(content, "content");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = getAuthorizable().getUser();
        // A request needs a user and at least an existing image file or a non-blank title; e.g.
        // title "  " with no image makes both flags true, so the method answers null and sends no
        // request.
        boolean imageMissing = image == null || !image.exists();
        boolean titleIsEmpty = title == null || title.trim().length() == 0;
        if (user != null && (!imageMissing || !titleIsEmpty)) {
            MultipartBodyBuilder createMultipartRequest = RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).fetch(getLevel().buildJsonUrl(getFeatureId(), "blogs/user_blog"));
            // A null title is allowed when an image carries the blog; it is then sent as an empty
            // string.
            if (title == null) {
                title = "";
            }
            createMultipartRequest.setMultipartParameter("title", title.trim());
            // This is the same builder object, cast so the later calls can chain into asString();
            // the title part set before the cast stays on it.
            Builders.Any.M createMultipartRequest2 = (Builders.Any.M) createMultipartRequest;
            createMultipartRequest2.setMultipartParameter("content", content.trim());
            // The cover goes in part cover1, typed image/png, whenever a File is passed.
            if (image != null) {
                createMultipartRequest2.setMultipartFile("cover1", "image/png", image);
            }
            // The handler's two overrides take either the body or a code and message; every error
            // is reduced to a null result.
            createMultipartRequest2.asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
                @Override
                protected void onSuccess(String response) {
                    Intrinsics.checkParameterIsNotNull(response, "result");
                    // The body is parsed as one JSON object and wrapped as the created Blog.
                    callback.onResult(new Blog(JsonHelper.INSTANCE.parseJsonObject(response)));
                }

                @Override
                protected void onError(int responseCode, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    callback.onResult(null);
                }
            });
            // Returning here skips the null result below, which covers only the
            // failed-precondition case.
            return;
        }
        callback.onResult(null);
    }

    public final void saveBlog(final Blog blog, final ResultCallback<Blog> callback) {
        Intrinsics.checkParameterIsNotNull(blog, "blog");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = getAuthorizable().getUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        // This issues an HTTP DELETE on blogs/<identity> under this feature's JSON URL; the blog
        // itself is not sent.
        RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).delete(getLevel().buildJsonUrl(getFeatureId(), "blogs/" + blog.getIdentity())).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
            @Override
            protected void onSuccess(String response) {
                Intrinsics.checkParameterIsNotNull(response, "result");
                Context context = BlogRepository.this.getContext();
                String featureId = BlogRepository.this.getFeatureId();
                if (featureId == null) {
                    Intrinsics.throwNpe();
                }
                // On success the identity is added to the deleted-post list for this feature and
                // level by loading it, appending, and saving the whole list back as a JSON array
                // string, so ids recorded earlier are kept.
                LevelJsonRepository<StringList> repository = new DeletedPostRepository(context, featureId, BlogRepository.this.getLevel());
                StringList deletedBlogs = repository.load();
                deletedBlogs.add(blog.getIdentity());
                String jsonArray = deletedBlogs.toJsonArray().toString();
                Intrinsics.checkExpressionValueIsNotNull((Object) jsonArray, "strings.toJson().toString()");
                repository.save(jsonArray);
                // The caller gets back the same Blog it passed in, not a copy from the server.
                callback.onResult(blog);
            }

            @Override
            protected void onError(int responseCode, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                callback.onResult(null);
            }
        });
    }

    // The JSON of one blog post.
    public final void loadBlogPost(String itemId, ResultCallback<String> callback) {
        fetchItem(itemId, callback);
    }
}
