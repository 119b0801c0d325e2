/*
 * Loads and searches the users of one connect group. The base loader gets a repository keyed by
 * the group id, while getPath builds the request path from both the connect id and the group id.
 * buildUrl and searchUsers both resolve that path through the level for this feature id.
 * searchUsers sends a live request with a search query and hands back the parsed list, or null on
 * any error; fetchUsers returns what the loader has cached.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.RequestBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.repository.ConnectGroupUserRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

public final class ConnectGroupUsersFeed extends DataLoader<UserList> {
    private final String connectGroupId;
    private final String connectId;

    public ConnectGroupUsersFeed(Context context, OrganisationLevel organisationLevel, String featureId, String connectId, String connectGroupId) {
        super(context, featureId, organisationLevel, new ConnectGroupUserRepository(context, featureId, connectGroupId, organisationLevel));
        this.connectId = connectId;
        this.connectGroupId = connectGroupId;
    }

    @Override
    protected String getPath() {
        // For connect id c1 and group id g2 this yields connect/c1/connect_groups/g2/users.
        StringBuilder sb = new StringBuilder();
        sb.append("connect/");
        sb.append(this.connectId);
        sb.append("/connect_groups/");
        sb.append(this.connectGroupId);
        sb.append("/users");
        return sb.toString();
    }

    public final void searchUsers(String search, final ResultCallback<UserList> callback) {
        User user = getSession().getUser();
        String url = getLevel().buildUrl(getFeatureId(), getPath());
        RequestBuilder request = RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).fetch(url);
        // The search text is sent as the "search" query parameter on the group users url.
        request.addQuery("search", search);
        ((Builders.Any.B) request).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
            @Override
            protected void onError(int code, String message) {
                // Any failure reaches the caller as a null list, with no code or message.
                callback.onResult(null);
            }

            @Override
            protected void onSuccess(String result) {
                // The response is parsed by the same repository that holds this group's users, so
                // search results have the stored list type.
                callback.onResult(ConnectGroupUsersFeed.this.getRepository().parse(result));
            }
        });
    }

    @Override
    protected String buildUrl(String before, String after) {
        // The before and after arguments are not used, so every load asks for the same url.
        return getLevel().buildUrl(getFeatureId(), getPath());
    }

    // The stored users of the group.
    public final UserList fetchUsers() {
        return getCached();
    }
}
