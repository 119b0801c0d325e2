/*
 * Fetches the badge list for the current organisation level and assigns a badge to a user. Each
 * request is sent as the user that UserAuthService reports as current. Responses are parsed from
 * JSON into a BadgeList or a User and passed to a ResultCallback, with null on any error.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.BadgeList;
import io.aida.plato.models.Tile;
import io.aida.plato.models.User;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class BadgeService {
    private final Context context;
    private final OrganisationLevel level;
    private final UserAuthService authService;

    public BadgeService(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        this.context = context;
        this.level = level;
        // The auth service shares this context and level; each call asks it for the current user
        // when the call is made, rather than keeping one here.
        this.authService = new UserAuthService(this.context, this.level);
    }

    public final void fetchBadges(final ResultCallback<BadgeList> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User currentUser = this.authService.getCurrentUser();
        // The level turns the relative path badges/list into the full JSON address.
        String url = this.level.buildJsonUrl("badges/list");
        RequestFactory.create(this.context.getApplicationContext(), this.level, currentUser).fetch(url).asString().withResponse().setCallback(new LevelResponseHandler(this.level) {
            @Override
            protected void onError(int code, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                callback.onResult((BadgeList)null);
            }

            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                // The body is parsed as a JSON array and wrapped in a BadgeList for the callback.
                callback.onResult(new BadgeList(JsonHelper.INSTANCE.parseJsonArray(result)));
            }
        });
    }

    public final void assignBadge(User toUser, Tile badge, String reason, final ResultCallback<User> callback) {
        Intrinsics.checkParameterIsNotNull(toUser, "toUser");
        Intrinsics.checkParameterIsNotNull(badge, "badge");
        Intrinsics.checkParameterIsNotNull(reason, "reason");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User modifiedUser  = this.authService.getCurrentUser();
        // For a recipient with id 5 the path is users/5/assign_badge; the request is sent as the
        // current user, not as the recipient.
        String url = this.level.buildJsonUrl("users/" + toUser.getId() + "/assign_badge");
        MultipartBodyBuilder requestB = RequestFactory.create(this.context.getApplicationContext(), this.level, modifiedUser)
                .post(url);

        // Badge id and reason go as multipart form fields; the cast below reaches the response
        // methods on the same builder.
        requestB.setMultipartParameter("badge_id", badge.getId());
        requestB.setMultipartParameter("reason", reason);
        ((Builders.Any.M) requestB)
                .asString().withResponse().setCallback(new LevelResponseHandler(this.level) {
            @Override
            protected void onError(int code, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                callback.onResult((User)null);
            }

            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                // The response body is parsed into a new User that is handed to the callback;
                // nothing is saved locally.
                callback.onResult(new User(JsonHelper.INSTANCE.parseJsonObject(result)));
            }
        });
    }
}
