package io.aida.plato.feature;

import android.content.Context;

import f.l.b.t.d_2;
import f.l.b.t.r_2;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.likes.BaseList;
import io.aida.plato.models.TimelineItem;
import io.aida.plato.models.TimelineItemList;
import io.aida.plato.models.User;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.x.d.Intrinsics;
import m.x.d.StringCompanionObject;

public final class ActivityLogFeature extends BaseList<TimelineItem> {
    private final Context context;
    private final OrganisationLevel level;
    private final UserAuthService userProvider;

    private final String buildActivityLogUrl(User user, String before, String after) {
        String urlFormat = this.level.buildPathUrl("users/" + user.getId() +
                "/activity_log") + "?after=%s&before=%s&count=%s";
        StringCompanionObject stringCompanion = StringCompanionObject.a;
        Object[] formatArgs = new Object[] {after, before, AppConfig.AndroidVersion.getPageSize()};
        String url = String.format(urlFormat, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.a(url, "java.lang.String.format(format, *args)");
        return url;
    }

    public final void fetchActivityLogByTypes(final ResultCallback<TimelineItemList> callback, List<String> types) {
        Intrinsics.b(callback, "callback");
        Intrinsics.b(types, "types");
        User user = this.userProvider.getCurrentUser();
        if (user == null) {
            callback.onResult(null);
        } else {
            String url = this.buildActivityLogUrl(user, "", "");
            Map<String, List<String>> params = new HashMap<>();
            params.put("types[]", types);

            r_2 request = RequestFactory.create(this.context, this.level, user).c(url);
            request.a(params);
            LevelResponseHandler futureHandler = new LevelResponseHandler(this.level) {
                @Override
                protected void onError(int statusCode, String message) {
                    Intrinsics.b(message, "message");
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.b(result, "result");
                    callback.onResult(new TimelineItemList(JsonHelper.INSTANCE.parseJsonArray(result)));
                }
            };
            ((d_2) request).b().a().b(futureHandler);

        }
    }

    public final void fetchActivityLogPage(String before, String after, final ResultCallback<TimelineItemList> callback,
            List<String> types) {
        Intrinsics.b(before, "before");
        Intrinsics.b(after, "after");
        Intrinsics.b(callback, "callback");
        Intrinsics.b(types, "types");
        User user = this.userProvider.getCurrentUser();
        if (user == null) {
            callback.onResult(null);
        } else {
            String url = this.buildActivityLogUrl(user, before, after);
            Map<String, List<String>> params = new HashMap<>();
            params.put("types", types);
            Context context = this.context.getApplicationContext();
            r_2 request = RequestFactory.create(context, this.level, user).c(url);
            request.a(params);

            LevelResponseHandler handler = new LevelResponseHandler(this.level) {
                @Override
                protected void onError(int statusCode, String message) {
                    Intrinsics.b(message, "message");
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.b(result, "result");
                    callback.onResult(new TimelineItemList(JsonHelper.INSTANCE.parseJsonArray(result)));
                }
            };
            ((d_2) request).b().a().b(handler);
        }
    }

    @Override
    public BaseList<TimelineItem> getFetcher() {
        return this;
    }

    public ActivityLogFeature(Context context, OrganisationLevel level) {
        super();
        Intrinsics.b(context, "context");
        Intrinsics.b(level, "level");

        this.context = context;
        this.level = level;
        this.userProvider = new UserAuthService(this.context, this.level);
    }
}
