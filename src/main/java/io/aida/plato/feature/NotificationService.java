/*
 * Lists, creates and publishes notifications for one organisation level through Ion requests built
 * by RequestFactory. Each request-sending method first asks UserAuthService for the current user;
 * if there is none, it calls the callback with null and sends nothing. Replies arrive through
 * LevelResponseHandler: an error becomes a null result and a successful write becomes TRUE. A
 * fetched list is parsed into a PostList in an AsyncJob background action before the callback
 * runs. FALSE is never delivered, so callers detect failure by null.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.RequestBuilder;
import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.Builders;
import com.arasthel.asyncjob.AsyncJob;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.models.PostList;
import io.aida.plato.models.User;

import java.io.File;
import java.util.Arrays;

public final class NotificationService {
    private final Context context;
    private final OrganisationLevel level;
    /**
     * Source of the current user handed to RequestFactory; it is built from the same context and
     * level as this service.
     */
    private final UserAuthService localStore;

    public NotificationService(Context context, OrganisationLevel organisationLevel) {
        this.context = context;
        this.level = organisationLevel;
        this.localStore = new UserAuthService(this.context, this.level);
    }

    /**
     * The user check runs first, so with no user even a null bool gets a null result; with a user,
     * a null bool skips the request and reaches the NullPointerException at the end, so callers
     * must pass TRUE or FALSE.
     */
    public final void updatePublished(Boolean bool, final ResultCallback<PostList> resultCallback) {
        User currentUser = this.localStore.getCurrentUser();
        if (currentUser == null) {
            resultCallback.onResult(null);
            return;
        }
        RequestBuilder request = RequestFactory.create(this.context.getApplicationContext(), this.level, currentUser).get(this.level.buildJsonUrl("notifications"));
        if (bool != null) {
            // For example, Boolean.TRUE adds is_published=true to the notifications query.
            request.addQuery("is_published", String.valueOf(bool.booleanValue()));
            ((Builders.Any.B) request).asString().withResponse().setCallback(new LevelResponseHandler(this.level) {

                @Override
                protected void onError(int errorCode, String str) {
                    resultCallback.onResult(null);
                }

                @Override
                protected void onSuccess(final String str) {
                    // The JSON array is parsed into a PostList in the background action, and
                    // doWhenFinished then hands that list to the caller's callback.
                    AsyncJob.AsyncJobBuilder task = new AsyncJob.AsyncJobBuilder<>();
                    task.doInBackground(new AsyncJob.AsyncAction<PostList>() {
                        @Override
                        public final PostList doAsync() {
                            return new PostList(JsonHelper.INSTANCE.parseJsonArray(str));
                        }
                    });
                    task.doWhenFinished(new AsyncJob.AsyncResultAction<PostList>() {
                        @Override
                        public void onResult(PostList result) {
                            resultCallback.onResult(result);
                        }
                    });
                    task.create().start();
                }
            });
            return;
        }
        throw new NullPointerException();
    }

    public final void publishNotification(String str, final ResultCallback<Boolean> resultCallback) {
        User currentUser = this.localStore.getCurrentUser();
        if (currentUser == null) {
            resultCallback.onResult(null);
            return;
        }
        RequestFactory factory = RequestFactory.create(this.context.getApplicationContext(), this.level, currentUser);
        OrganisationLevel organisationLevel = this.level;
        // For example, id "15" gives the path "notifications/15/publish"; the same id is also sent
        // as the multipart "id" field.
        Object[] objArr = {str};
        String format = String.format("notifications/%s/publish", Arrays.copyOf(objArr, objArr.length));
        MultipartBodyBuilder request = factory.fetch(organisationLevel.buildJsonUrl(format));
        request.setMultipartParameter("id", str);
        ((Builders.Any.M) request).asString().withResponse().setCallback(new LevelResponseHandler(this.level) {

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

    public final void sendNotification(String str, ResultCallback<Boolean> resultCallback) {
        // Delegates to publishNotification without a separate request, so it has the same null and
        // TRUE results.
        publishNotification(str, resultCallback);
    }

    public final void createNotification(String str, File file, final ResultCallback<Boolean> resultCallback) {
        // Blank text is rejected before the user is looked up, so no request is built for it.
        if (StringUtils.isBlank(str)) {
            resultCallback.onResult(null);
            return;
        }
        User currentUser = this.localStore.getCurrentUser();
        if (currentUser == null) {
            resultCallback.onResult(null);
            return;
        }
        MultipartBodyBuilder request = RequestFactory.create(this.context.getApplicationContext(), this.level, currentUser).fetch(this.level.buildJsonUrl("notifications/crublish"));
        // trim leading and trailing characters up to ' '
        int length = str.length() - 1;
        int i = 0;
        boolean trimmingEnd = false;
        while (i <= length) {
            // While trimmingEnd is false, the loop moves i forward past leading characters at or
            // below ' ' (space and control characters); after the first visible one, it moves
            // length backward. Example: " a " ends with i=1 and length=1, so the text sent is "a".
            boolean isWhitespace = str.charAt(!trimmingEnd ? i : length) <= ' ';
            if (!trimmingEnd) {
                if (!isWhitespace) {
                    trimmingEnd = true;
                } else {
                    i++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                length--;
            }
        }
        request.setMultipartParameter("text", str.subSequence(i, length + 1).toString());
        Builders.Any.M bodyRequest = (Builders.Any.M) request;
        // Every created notification is sent with the access_level field set to the string "0".
        bodyRequest.setMultipartParameter("access_level", "0");
        Builders.Any.M multipartRequest = (Builders.Any.M) bodyRequest;
        // The image is optional; when present, it is attached as the "image" part declared as
        // image/png.
        if (file != null) {
            multipartRequest.setMultipartFile("image", "image/png", file);
        }
        multipartRequest.asString().withResponse().setCallback(new LevelResponseHandler(this.level) {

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
}
