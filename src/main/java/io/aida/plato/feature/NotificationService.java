package io.aida.plato.feature;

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
    private final UserAuthService localStore;

    public NotificationService(Context context, OrganisationLevel organisationLevel) {
        this.context = context;
        this.level = organisationLevel;
        this.localStore = new UserAuthService(this.context, this.level);
    }

    public final void updatePublished(Boolean bool, final ResultCallback<PostList> resultCallback) {
        User currentUser = this.localStore.getCurrentUser();
        if (currentUser == null) {
            resultCallback.onResult(null);
            return;
        }
        f.l.b.t.r_2 request = RequestFactory.create(this.context.getApplicationContext(), this.level, currentUser).get(this.level.buildJsonUrl("notifications"));
        if (bool != null) {
            request.b("is_published", String.valueOf(bool.booleanValue()));
            ((f.l.b.t.d_2) request).b().a().b(new LevelResponseHandler(this.level) {

                @Override
                protected void onError(int errorCode, String str) {
                    resultCallback.onResult(null);
                }

                @Override
                protected void onSuccess(final String str) {
                    f.a.a.a_2.d_2 task = new f.a.a.a_2.d_2<>();
                    task.a(new f.a.a.a_2.c_2<PostList>() {
                        @Override
                        public final PostList a() {
                            return new PostList(JsonHelper.INSTANCE.parseJsonArray(str));
                        }
                    });
                    task.a(new f.a.a.a_2.e_2<PostList>() {
                        @Override
                        public void a(PostList result) {
                            resultCallback.onResult(result);
                        }
                    });
                    task.a().b();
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
        Object[] objArr = {str};
        String format = String.format("notifications/%s/publish", Arrays.copyOf(objArr, objArr.length));
        f.l.b.t.q_2 request = factory.fetch(organisationLevel.buildJsonUrl(format));
        request.c("id", str);
        ((f.l.b.t.h_2) request).b().a().b(new LevelResponseHandler(this.level) {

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

    public final void createNotification(String str, File file, final ResultCallback<Boolean> resultCallback) {
        if (StringUtils.isBlank(str)) {
            resultCallback.onResult(null);
            return;
        }
        User currentUser = this.localStore.getCurrentUser();
        if (currentUser == null) {
            resultCallback.onResult(null);
            return;
        }
        f.l.b.t.q_2 request = RequestFactory.create(this.context.getApplicationContext(), this.level, currentUser).fetch(this.level.buildJsonUrl("notifications/crublish"));
        // trim leading and trailing characters up to ' '
        int length = str.length() - 1;
        int i = 0;
        boolean trimmingEnd = false;
        while (i <= length) {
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
        request.c("text", str.subSequence(i, length + 1).toString());
        f.l.b.t.h_2 bodyRequest = (f.l.b.t.h_2) request;
        bodyRequest.c("access_level", "0");
        f.l.b.t.h_2 multipartRequest = (f.l.b.t.h_2) bodyRequest;
        if (file != null) {
            multipartRequest.a("image", "image/png", file);
        }
        multipartRequest.b().a().b(new LevelResponseHandler(this.level) {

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
