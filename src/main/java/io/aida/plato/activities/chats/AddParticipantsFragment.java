/*
 * Lets the user pick people for a group chat, either to add them to an existing conversation or to
 * start a new group. loadUsers fetches users from ConversationRepository, removes the current user
 * and any current participants, and fills a searchable list whose adapter shares the addedUsers
 * selection. UserAddedEvent and UserRemovedEvent arrive through EventBus, update that selection
 * and rebuild the horizontal strip of chosen users. The floating button then either sends the
 * selection to the existing conversation or passes the chosen ids to
 * CreateGroupConversationModalActivity. Views are found through a per-fragment cache that
 * onDestroyView clears.
 */
package io.aida.plato.activities.chats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.search.SearchComponent;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.feature.ConversationRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.recyclerview.RecyclerViewUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * The anonymous callbacks and listeners reach private state through the static get/set helpers
 * below, which take the fragment as their argument; the helpers for conversationsService and
 * featureId throw if read before onCreate has set them.
 */
public final class AddParticipantsFragment extends BaseFragment {


    /**
     * Candidates shown in the search list; each successful loadUsers replaces it, after the
     * current user and existing participants have been removed.
     */
    private UserList users = new UserList();
    /**
     * Users chosen so far; the same object is passed to each new SearchUserAdapter and
     * SelectedUsersAdapter, so a reload of the candidates keeps the selection.
     */
    private UserList addedUsers = new UserList();
    private SelectedUsersAdapter addedUsersAdapter;
    private SearchUserAdapter userAdapter;
    private SearchComponent searchComponent;
    /**
     * Set only when the arguments carry a conversation JSON; non-null means participants are added
     * to that conversation, null means a new group is being started.
     */
    private Conversation conversation;
    private ConversationRepository conversationsService;
    private String featureId;
    /**
     * Created once in onCreate and reused each time loadUsers rebinds the list, and by
     * onProgressHidden when resetting the scroll position.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Requests users and, on success, rebuilds the candidate list. Example: loaded [me, A, B, C]
     * with existing participants [B] leaves [A, C]. The users field is replaced before the
     * activity check, so with no activity the data is stored but no adapter is built.
     */
    private final void loadUsers() {
        ConversationRepository service = this.conversationsService;
        if(service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
        }

        service.loadUsers(new ResultCallback<UserList>() {
            @Override
            public void onSuccess(UserList data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                UserAuthService authService = AddParticipantsFragment.getCurrentUserProvider(AddParticipantsFragment.this);
                User currentUser = authService.getCurrentUser();
                // A signed-in user is required here; a null current user throws
                // NullPointerException.
                if(currentUser == null) {
                    Intrinsics.throwNpe();
                }

                // The current user and existing participants cannot be added again
                List filterList = kotlin.collections.CollectionsKt.listOf(currentUser);
                data.removeUsers(new UserList(filterList));
                AddParticipantsFragment.setUsers(AddParticipantsFragment.this, data);
                Conversation existing = AddParticipantsFragment.getConversation(AddParticipantsFragment.this);
                // Existing participants are filtered out only in add-to-existing mode; for a new
                // group only the current user is removed.
                if(existing != null) {
                    AddParticipantsFragment.getUsers(AddParticipantsFragment.this).removeUsers(existing.getUsers());
                }

                androidx.fragment.app.FragmentActivity activity = AddParticipantsFragment.this.getActivity();
                if(activity == null) {
                    return;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                UserList userList = AddParticipantsFragment.getUsers(AddParticipantsFragment.this);
                UserList selected = AddParticipantsFragment.getAddedUsers(AddParticipantsFragment.this);
                OrganisationLevel level = AddParticipantsFragment.getConfig(AddParticipantsFragment.this);
                // A fresh adapter is built on every load, taking both the filtered candidates and
                // the shared selection.
                AddParticipantsFragment.setUserAdapter(AddParticipantsFragment.this, new SearchUserAdapter(activity, userList, selected, level));
                // The list is looked up three times by id; after the first lookup each comes from
                // the view cache.
                RecyclerView listView = (RecyclerView)AddParticipantsFragment.this.getViewById(ViewIds.list);
                if(listView == null) {
                    Intrinsics.throwNpe();
                }

                listView.setLayoutManager(AddParticipantsFragment.getLayoutManager(AddParticipantsFragment.this));
                listView = (RecyclerView)AddParticipantsFragment.this.getViewById(ViewIds.list);
                if(listView == null) {
                    Intrinsics.throwNpe();
                }
                listView.setHasFixedSize(true);
                listView = (RecyclerView)AddParticipantsFragment.this.getViewById(ViewIds.list);
                if(listView == null) {
                    Intrinsics.throwNpe();
                }
                SearchUserAdapter userAdapter = AddParticipantsFragment.getUserAdapter(AddParticipantsFragment.this);
                if(userAdapter == null) {
                    Intrinsics.throwNpe();
                }

                listView.setAdapter(AddParticipantsFragment.this.wrapAdapter(userAdapter));
                // The progress wheel is hidden only on this success path; onError shows a toast
                // and leaves it as it is.
                AddParticipantsFragment.hideProgress(AddParticipantsFragment.this);
            }

            @Override
            public void onError(List<String> validationErrors) {
                // The toast is skipped when the fragment is no longer attached to an activity.
                androidx.fragment.app.FragmentActivity activity = AddParticipantsFragment.this.getActivity();
                if(activity != null) {
                    ToastUtil.showToast(activity, AddParticipantsFragment.getTranslator(AddParticipantsFragment.this).getString("chat.message.load_users_failed"));
                }
            }
        });
    }

    /**
     * Rebuilds the strip of chosen users from addedUsers: hidden with GONE when the selection is
     * empty, shown otherwise, then bound to a new SelectedUsersAdapter. Both event handlers call
     * it after changing the selection.
     */
    private final void refreshAddedUsers() {
        RelativeLayout addedUsersLayout;

        if(this.addedUsers.isEmpty()) {
            addedUsersLayout = (RelativeLayout)this.getViewById(ViewIds.added_users);
            Intrinsics.checkExpressionValueIsNotNull(addedUsersLayout, "added_users");
            addedUsersLayout.setVisibility(View.GONE);
        } else {
            addedUsersLayout = (RelativeLayout)this.getViewById(ViewIds.added_users);
            Intrinsics.checkExpressionValueIsNotNull(addedUsersLayout, "added_users");
            addedUsersLayout.setVisibility(View.VISIBLE);
        }

        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        if(activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        UserList selected = this.addedUsers;
        OrganisationLevel level = this.getLevel();
        this.addedUsersAdapter = new SelectedUsersAdapter(activity, selected, level, null);
        RecyclerView listView = (RecyclerView)this.getViewById(ViewIds.added_users_list);
        if(listView == null) {
            Intrinsics.throwNpe();
        }
        // Orientation 0 is LinearLayoutManager.HORIZONTAL with no reversed layout, so the chosen
        // users scroll sideways.
        listView.setLayoutManager(new LinearLayoutManager(this.getActivity(), 0, false));
        listView = (RecyclerView)this.getViewById(ViewIds.added_users_list);
        if(listView == null) {
            Intrinsics.throwNpe();
        }
        listView.setHasFixedSize(true);
        listView = (RecyclerView)this.getViewById(ViewIds.added_users_list);
        if(listView == null) {
            Intrinsics.throwNpe();
        }
        SelectedUsersAdapter selectedAdapter = this.addedUsersAdapter;
        if(selectedAdapter == null) {
            Intrinsics.throwNpe();
        }

        listView.setAdapter(this.wrapAdapter(selectedAdapter));
        this.hideProgressWheel();
    }

    /**
     * Static accessors used by the anonymous callbacks in this class; each takes the fragment
     * whose state it reads or writes.
     */
    public static final SearchUserAdapter getUserAdapter(AddParticipantsFragment fragment) {
        return fragment.userAdapter;
    }

    public static final Conversation getConversation(AddParticipantsFragment fragment) {
        return fragment.conversation;
    }

    /**
     * Throws instead of returning null if onCreate has not yet created the repository.
     */
    public static final ConversationRepository getConversationsService(AddParticipantsFragment fragment) {
        ConversationRepository service = fragment.conversationsService;
        if(service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
        }

        return service;
    }

    public static final UserList getUsers(AddParticipantsFragment fragment) {
        return fragment.users;
    }

    /**
     * Throws if featureId is still unset; onCreate sets it from the required feature_id argument.
     */
    public static final String getFeatureId(AddParticipantsFragment fragment) {
        String id = fragment.featureId;
        if(id == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
        }

        return id;
    }

    public static final LinearLayoutManager getLayoutManager(AddParticipantsFragment fragment) {
        return fragment.layoutManager;
    }

    public static final OrganisationLevel getConfig(AddParticipantsFragment fragment) {
        return fragment.getLevel();
    }

    public static final LocalizedStrings getTranslator(AddParticipantsFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final UserList getAddedUsers(AddParticipantsFragment fragment) {
        return fragment.addedUsers;
    }

    public static final UserAuthService getCurrentUserProvider(AddParticipantsFragment fragment) {
        return fragment.getUserService();
    }

    public static final void hideProgress(AddParticipantsFragment fragment) {
        fragment.hideProgressWheel();
    }

    /**
     * Restarts the whole load, including filtering and rebuilding the list adapter.
     */
    public static final void reloadUsers(AddParticipantsFragment fragment) {
        fragment.loadUsers();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_group_conversation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();

        // feature_id is required: a missing argument bundle or a missing key throws
        // NullPointerException.
        String featureId = args != null ? args.getString("feature_id") : null;
        if(featureId == null) {
            Intrinsics.throwNpe();
        }
        this.featureId = featureId;

        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        if(activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        // The repository is bound to the host activity and the current level, so onCreate needs an
        // attached activity.
        this.conversationsService = new ConversationRepository(activity, this.getLevel());
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        String conversationJson = args.getString("conversation");
        // An absent conversation argument leaves conversation null, which selects the new-group
        // path when the button is clicked.
        if(conversationJson != null) {
            JSONObject conversation = JsonHelper.INSTANCE.parseJsonObject(conversationJson);
            this.conversation = new Conversation(conversation);
        }

    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down balances the registration in onViewCreated,
        // so no event reaches refreshAddedUsers once its views are gone.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Drops cached views of the destroyed layout; otherwise a recreated view would be served
        // stale entries.
        this.clearCache();
    }

    /**
     * EventBus delivers UserAddedEvent here by parameter type; the user is appended to the
     * selection and the strip is redrawn.
     */
    public final void onEvent(UserAddedEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.addedUsers.addUsers(new UserList(kotlin.collections.CollectionsKt.listOf(event.getUser())));
        this.refreshAddedUsers();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Registration waits until the view exists because both event handlers touch views.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        this.loadUsers();
    }

    @Override
    public void onProgressHidden() {
        // Passes the search adapter and the shared layout manager to resetScrollPosition before
        // the user data is checked again.
        RecyclerViewUtils.resetScrollPosition(this.userAdapter, this.layoutManager);
        ConversationRepository service = this.conversationsService;
        if(service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
        }

        // Fetches the user list again and, while attached, restarts loadUsers when the result
        // differs from users under null-safe equality; a failure shows the same toast as
        // loadUsers.
        service.loadParticipants(new ResultCallback<UserList>() {
            @Override
            public void onSuccess(UserList data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                // Reload only when the fetched users differ from the shown ones
                if(AddParticipantsFragment.this.isAttached()
                        && !Intrinsics.areEqual(AddParticipantsFragment.getUsers(AddParticipantsFragment.this), data)) {
                    AddParticipantsFragment.reloadUsers(AddParticipantsFragment.this);
                }
            }

            @Override
            public void onError(List<String> validationErrors) {
                ToastUtil.showToast(AddParticipantsFragment.this.getActivity(), AddParticipantsFragment.getTranslator(AddParticipantsFragment.this).getString("chat.message.load_users_failed"));
            }
        });
    }

    public static final void setUserAdapter(AddParticipantsFragment fragment, SearchUserAdapter adapter) {
        fragment.userAdapter = adapter;
    }

    @Override
    public void setupViews() {
        ((FloatingActionButton)this.getViewById(ViewIds.new_conversation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A non-null conversation means adding to it: the selection is sent by
                // conversation id, a success shows a long toast and closes the host activity, and
                // an error leaves the screen open with a toast.
                Conversation conversation = AddParticipantsFragment.getConversation(AddParticipantsFragment.this);
                if(conversation != null) {
                    AddParticipantsFragment.getConversationsService(AddParticipantsFragment.this).addParticipants(conversation.getId(), AddParticipantsFragment.getAddedUsers(AddParticipantsFragment.this), new ResultCallback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation data) {
                            Intrinsics.checkParameterIsNotNull(data, "data");
                            ToastUtil.showLongToast(AddParticipantsFragment.this.getActivity(), AddParticipantsFragment.getTranslator(AddParticipantsFragment.this).getString("chat.new_group.participants_added_success"));
                            Activity host = AddParticipantsFragment.this.getActivity();
                            if(host != null) {
                                host.finish();
                            }

                        }

                        @Override
                        public void onError(List<String> messages) {
                            ToastUtil.showToast(AddParticipantsFragment.this.getActivity(), AddParticipantsFragment.getTranslator(AddParticipantsFragment.this).getString("chat.new_group.participants_added_error"));
                        }
                    });
                } else {
                    Intent intent;
                    // Starting a new group needs at least one chosen user; with none, only a toast
                    // is shown.
                    if(AddParticipantsFragment.getAddedUsers(AddParticipantsFragment.this).size() == 0) {
                        ToastUtil.showToast(AddParticipantsFragment.this.getActivity(), AddParticipantsFragment.getTranslator(AddParticipantsFragment.this).getString("chat.new_group.no_participants_error"));
                    } else {
                        // Builds the hand-off to group creation with the level, the feature id and
                        // the chosen ids joined by commas, e.g. users u1 and u2 give "u1,u2";
                        // limit -1 means no truncation, and CreateGroupConversationFragment splits
                        // the string back on commas.
                        intent = new Intent(AddParticipantsFragment.this.getContext(), CreateGroupConversationModalActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.withLevel(AddParticipantsFragment.getConfig(AddParticipantsFragment.this));
                        builder.putString("feature_id", AddParticipantsFragment.getFeatureId(AddParticipantsFragment.this));
                        // Comma-separated ids of the selected users
                        builder.putString("user_ids", kotlin.collections.CollectionsKt.joinToString(AddParticipantsFragment.getAddedUsers(AddParticipantsFragment.this), ",", "", "", -1, "...", UserIdSelector.INSTANCE));
                        builder.apply();
                        Activity host = AddParticipantsFragment.this.getActivity();
                        if(host != null) {
                            host.startActivity(intent);
                        }

                        // The host is finished right after the next activity starts, so returning
                        // from group creation does not land back on this picker.
                        host = AddParticipantsFragment.this.getActivity();
                        if(host != null) {
                            host.finish();
                        }

                    }
                }
            }
        });
        // The search bar filters the loaded candidates as the query changes.
        this.searchComponent = new SearchComponent();
        SearchComponent component = this.searchComponent;
        if(component == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchableComponent");
        }

        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        View view = this.getView();
        if(view == null) {
            Intrinsics.throwNpe();
        }

        component.attach(activity, view, this.getThemer(), Boolean.valueOf(false), null, new SearchListener() {
            @Override
            protected void onSearchClosed() {
            }

            @Override
            protected void onQueryCleared() {
                // Clearing the query is handled as an empty query, so the filter is reset through
                // the same path.
                this.onQueryChanged("");
            }

            @Override
            protected void onQueryChanged(String s) {
                Intrinsics.checkParameterIsNotNull(s, "s");
                SearchUserAdapter userAdapter = AddParticipantsFragment.getUserAdapter(AddParticipantsFragment.this);
                // Queries typed before the first load finishes have no effect, since the adapter
                // does not exist yet.
                if(userAdapter != null) {
                    userAdapter.filter(s);
                }

            }
        });
    }

    @Override
    public void loadData() {
        // Resets the candidate RecyclerView through RecyclerViewUtils; the data itself is loaded
        // by initViews.
        RecyclerViewUtils.resetRecyclerView((RecyclerView)this.getViewById(ViewIds.list));
    }

    @Override
    public void refresh() {
        // Re-applies theme colours: card style on the root view, the accent colour on the button,
        // and the next_black icon tinted with the tertiary text colour.
        ThemeStyler themer = this.getThemer();
        View view = this.getView();
        if(view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        themer.applyCardStyle(view, kotlin.collections.CollectionsKt.emptyList(), kotlin.collections.CollectionsKt.emptyList());
        themer = this.getThemer();
        FloatingActionButton fab = (FloatingActionButton)this.getViewById(ViewIds.new_conversation);
        Intrinsics.checkExpressionValueIsNotNull(fab, "new_conversation");
        fab.setColorNormal(themer.getAccentColor());
        Activity activity = this.getActivity();
        BitmapDrawable icon = new BitmapDrawable((activity != null ? activity.getResources() : null), ImageUtils.loadTintedBitmap(this.getActivity(), R.drawable.next_black, this.getThemer().getTertiaryTextColor()));
        ((FloatingActionButton)this.getViewById(ViewIds.new_conversation)).setIconDrawable(icon);
    }

    /**
     * Removing a user undoes the choice in both places: the selection, and the search adapter
     * through removeUser when the adapter exists; the strip is then rebuilt.
     */
    public final void onEvent(UserRemovedEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.addedUsers.removeUsers(new UserList(kotlin.collections.CollectionsKt.listOf(event.getUser())));
        SearchUserAdapter adapter = this.userAdapter;
        if(adapter != null) {
            adapter.removeUser(event.getUser());
        }

        this.refreshAddedUsers();
    }

    /**
     * Maps view ids to looked-up views; created lazily and emptied by clearCache.
     */
    private HashMap viewCache;

    // Looks up views by id, caching the results until the view is destroyed
    public View getViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        // On a miss the current root view is searched. A null root returns null without caching,
        // and an id that is not found is cached as null, which reads as a miss and is searched
        // again next time.
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void clearCache() {
        HashMap cache = this.viewCache;
        if(cache != null) {
            cache.clear();
        }

    }

    /**
     * Replaces the candidate list with the loaded data; loadUsers calls it before the participant
     * filtering.
     */
    public static final void setUsers(AddParticipantsFragment fragment, UserList users) {
        fragment.users = users;
    }
}
