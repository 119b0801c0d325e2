/*
 * Shows the users of one connect group, sorted by name, in a vertical list. onCreate reads the
 * required arguments and builds the group's users feed. initViews starts the first load through a
 * GuardedDispatcher, whose result shows the users and hides the progress wheel. onProgressHidden
 * then loads again and redraws only when the new list differs from the one shown.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.ConnectGroupUsersFeed;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.SearchCategory;
import io.aida.plato.models.UserList;
import io.aida.plato.util.json.JsonHelper;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

// One tab of the Connect screen: the users of one connect group, by name.
public final class ConnectGroupFragment extends BaseFragment {
    private ConnectGroupUsersFeed usersFeed;
    private UserList users = new UserList();
    private UserListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every argument here is required. A missing bundle, feature_id, connect_id or group
        // throws NullPointerException from requireNonNull.
        Bundle arguments = Objects.requireNonNull(getArguments());
        String featureId = Objects.requireNonNull(arguments.getString("feature_id"));
        String connectId = Objects.requireNonNull(arguments.getString("connect_id"));
        // group arrives as a JSON string, and only the parsed category's id is passed to the feed.
        SearchCategory group = new SearchCategory(JsonHelper.INSTANCE.parseJsonObject(Objects.requireNonNull(arguments.getString("group"))));
        this.usersFeed = new ConnectGroupUsersFeed(Objects.requireNonNull(getActivity()), getLevel(), featureId, connectId, group.getId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupViews() {
        RecyclerView list = getView().findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setHasFixedSize tells RecyclerView that changes to the items do not change the list's
        // own size.
        list.setHasFixedSize(true);
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
    }

    @Override
    protected void initViews() {
        loadUsers();
    }

    private void loadUsers() {
        usersFeed.load(new GuardedDispatcher<UserList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, UserList data) {
                showUsers(data);
                hideProgressWheel();
            }
        });
    }

    private void showUsers(UserList data) {
        // Sorts the feed's list in place before keeping it, so users always holds a name-sorted
        // list.
        Collections.sort(data, UserNameComparator.INSTANCE);
        users = data;
        // A new adapter is built for each result instead of updating the old one.
        adapter = new UserListAdapter(Objects.requireNonNull(getActivity()), users, getLevel(), null);
        RecyclerView list = getView().findViewById(R.id.list);
        list.setAdapter(wrapAdapter(adapter));
    }

    // reloads from the server and shows the users again when they changed
    @Override
    protected void onProgressHidden() {
        usersFeed.load(new ResultCallback<UserList>() {
            @Override
            public void onSuccess(UserList data) {
                // Redraws only while the fragment is attached and only when the fresh list is not
                // equal to the sorted list now in users.
                if (isAttached() && !users.equals(data)) {
                    showUsers(data);
                }
            }

            @Override
            public void onError(List<String> errors) {
            }
        });
    }
}
