/*
 * Fetches the signed-in user's activity log from the server as pages of timeline items, filtered
 * by a list of types. Both fetch methods get the user from the UserAuthService built in the
 * constructor and build the URL with buildActivityLogUrl. They attach the types as a types[] query
 * and send the request asynchronously through the RequestFactory builder. The caller always gets
 * the outcome through the ResultCallback: null when no user is signed in or the request fails,
 * otherwise a TimelineItemList parsed from the JSON array body.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.RequestBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;


import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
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

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class ActivityLogFeature {
    private final Context context;
    private final OrganisationLevel level;
    private final UserAuthService userProvider;

    /**
     * Builds the user's activity_log path for this level and fills in the query template. The
     * argument order (after, before, page size) must match the template's order (after, before,
     * count). With both cursors empty, as fetchActivityLogByTypes passes them, the query reads
     * ?after=&before=&count= followed by the page size.
     */
    private final String buildActivityLogUrl(User user, String before, String after) {
        String urlFormat = this.level.buildPathUrl("users/" + user.getId() +
                "/activity_log") + "?after=%s&before=%s&count=%s";
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[] {after, before, AppConfig.AndroidVersion.getPageSize()};
        String url = String.format(urlFormat, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(url, "java.lang.String.format(format, *args)");
        return url;
    }

    /**
     * Requests the first page: the empty before and after cursors leave both bounds open.
     */
    public final void fetchActivityLogByTypes(final ResultCallback<TimelineItemList> callback, List<String> types) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        Intrinsics.checkParameterIsNotNull(types, "types");
        User user = this.userProvider.getCurrentUser();
        if (user == null) {
            // With no signed-in user the callback still fires, with null, and no request is sent.
            callback.onResult(null);
        } else {
            String url = this.buildActivityLogUrl(user, "", "");
            Map<String, List<String>> params = new HashMap<>();
            // The whole list is bound to the single key types[], which the request builder sends
            // as one query value per type.
            params.put("types[]", types);

            RequestBuilder request = RequestFactory.create(this.context, this.level, user).fetch(url);
            request.addQueries(params);
            LevelResponseHandler futureHandler = new LevelResponseHandler(this.level) {
                @Override
                protected void onError(int statusCode, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    // Every failure becomes null here; neither the status code nor the message is
                    // passed to the caller.
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    // The body is parsed as a JSON array of timeline items.
                    callback.onResult(new TimelineItemList(JsonHelper.INSTANCE.parseJsonArray(result)));
                }
            };
            ((Builders.Any.B) request).asString().withResponse().setCallback(futureHandler);

        }
    }

    /**
     * Follows the same flow as fetchActivityLogByTypes, but passes the caller's before and after
     * cursors into the URL to fetch a page bounded by them.
     */
    public final void fetchActivityLogPage(String before, String after, final ResultCallback<TimelineItemList> callback,
            List<String> types) {
        Intrinsics.checkParameterIsNotNull(before, "before");
        Intrinsics.checkParameterIsNotNull(after, "after");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        Intrinsics.checkParameterIsNotNull(types, "types");
        User user = this.userProvider.getCurrentUser();
        if (user == null) {
            callback.onResult(null);
        } else {
            String url = this.buildActivityLogUrl(user, before, after);
            Map<String, List<String>> params = new HashMap<>();
            params.put("types[]", types);
            Context context = this.context.getApplicationContext();
            RequestBuilder request = RequestFactory.create(context, this.level, user).fetch(url);
            request.addQueries(params);

            LevelResponseHandler handler = new LevelResponseHandler(this.level) {
                @Override
                protected void onError(int statusCode, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    callback.onResult(new TimelineItemList(JsonHelper.INSTANCE.parseJsonArray(result)));
                }
            };
            ((Builders.Any.B) request).asString().withResponse().setCallback(handler);
        }
    }

    /**
     * Returns this same instance; no new fetcher is created.
     */
    public ActivityLogFeature getFetcher() {
        return this;
    }

    public ActivityLogFeature(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        this.context = context;
        this.level = level;
        // The user lookup service is bound to the same context and level that the feature uses for
        // its URLs.
        this.userProvider = new UserAuthService(this.context, this.level);
    }
}
