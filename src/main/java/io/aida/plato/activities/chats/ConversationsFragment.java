/*
 * Shows a list of chat conversations and, when that list is empty, swaps it for a picker of other
 * users to start a chat with. initViews binds whatever the repository loads and hides the progress
 * wheel. onProgressHidden then asks the repository for a refresh and rebinds only when the
 * refreshed list differs from the one held. The showingUsers flag records which adapter currently
 * fills the shared RecyclerView, so search queries reach the right one. Buttons open modal
 * activities for new one-to-one or group chats, EventBus events update single rows, and views are
 * looked up through a cache that is emptied together with the view.
 */
package io.aida.plato.activities.chats;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.search.SearchComponent;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.feature.ConversationRepository;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.App;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeedItemList;
import io.aida.plato.models.UserList;
import io.aida.plato.recyclerview.RecyclerViewUtils;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public final class ConversationsFragment extends BaseFragment {
    /**
     * Rebuilt on every non-empty bind and null until the first one, which is why onEvent and the
     * search listener check it before use.
     */
    private ConversationsAdapter conversationsAdapter;
    /**
     * Starts empty, so the first refresh compares against an empty list; its emptiness decides
     * whether the user picker is shown and whether late user results may still be bound.
     */
    private FeedItemList conversations = new FeedItemList();
    private ConversationRepository conversationsService;
    /**
     * Read from the fragment arguments in onCreate and forwarded to both modal activities so they
     * open against the same feature.
     */
    private String featureId;
    private SearchComponent searchableComponent;
    /**
     * True while the list shows users rather than conversations: set in the fetchUsers success
     * path, cleared when conversations are bound, and read by the search listener to pick the
     * adapter to filter.
     */
    private boolean showingUsers;
    private ParticipantsAdapter usersAdapter;
    /**
     * Stays null when onCreate cannot find the feature; setupViews then hides the group card.
     */
    private GroupChatPolicy chatConfig;
    /**
     * Users last put in the picker, with the current user removed; refreshUsers results are
     * compared against it to decide whether to load again.
     */
    private UserList users = new UserList();

    public ConversationsFragment() {
    }

    /**
     * On success the fresh data is not bound directly; bindConversations is called, which loads
     * through the repository again, and only when the result differs from the held list. Results
     * that arrive after the fragment is detached are dropped.
     */
    private void fetchConversations() {
        this.conversationsService.refreshConversations(new ResultCallback<FeedItemList>() {
            @Override
            public void onSuccess(FeedItemList data) {
                if (ConversationsFragment.this.isAttached()) {
                    if (!ConversationsFragment.this.conversations.equals(data)) {
                        ConversationsFragment.this.bindConversations();
                    }
                }
            }

            @Override
            public void onError(List<String> error) {
                if (ConversationsFragment.this.isAttached()) {
                    ToastUtil.showToast(ConversationsFragment.this.getActivity(), ConversationsFragment.this.getLocaliser().getString("chat.conversations.load_error"));
                }
            }
        });
    }

    private void bindConversations() {
        // The dispatcher is built with this fragment, and onDispatch binds the same way whether or
        // not the data came from cache, since the cached flag is not read.
        this.conversationsService.loadConversations(new GuardedDispatcher<FeedItemList>(this) {
            @Override
            protected void onDispatch(boolean cached, FeedItemList data) {
                ConversationsFragment.this.conversations = data;
                // An empty result switches the screen to the user picker and leaves the
                // conversation adapter and showingUsers unchanged.
                if (ConversationsFragment.this.conversations.isEmpty()) {
                    ConversationsFragment.this.showUsersPicker();
                    return;
                }
                // From here the list holds conversations: the new-conversation button shows and
                // the group card hides, overriding what setupViews set from chatConfig.
                ConversationsFragment.this.showingUsers = false;

                ((FloatingActionButton) ConversationsFragment.this._$_findCachedViewById(ViewIds.new_conversation)).setVisibility(View.VISIBLE);
                ((RelativeLayout) ConversationsFragment.this._$_findCachedViewById(ViewIds.new_group_conversation_card)).setVisibility(View.GONE);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ConversationsFragment.this.getActivity());
                ConversationsFragment conversationsFragment = ConversationsFragment.this;
                // A new adapter is made on each bind, so later onEvent updates go to the adapter
                // of the latest bind.
                conversationsFragment.conversationsAdapter = new ConversationsAdapter(conversationsFragment.getActivity(), ConversationsFragment.this.conversations, ConversationsFragment.this.getLevel());
                ((RecyclerView) ConversationsFragment.this._$_findCachedViewById(ViewIds.list)).setLayoutManager(layoutManager);
                ((RecyclerView) ConversationsFragment.this._$_findCachedViewById(ViewIds.list)).setHasFixedSize(true);
                ((RecyclerView) ConversationsFragment.this._$_findCachedViewById(ViewIds.list)).setAdapter(ConversationsFragment.this.wrapAdapter(ConversationsFragment.this.conversationsAdapter));
                RecyclerViewUtils.setupRecyclerView((RecyclerView) ConversationsFragment.this._$_findCachedViewById(ViewIds.list));
            }
        });
    }

    /**
     * Shows the group card whatever chatConfig says, then runs a one-off user load and a
     * background refresh side by side.
     */
    private void showUsersPicker() {
        ((FloatingActionButton) _$_findCachedViewById(ViewIds.new_conversation)).setVisibility(View.GONE);
        ((RelativeLayout) _$_findCachedViewById(ViewIds.new_group_conversation_card)).setVisibility(View.VISIBLE);
        fetchUsers();

        this.conversationsService.refreshUsers(new ResultCallback<UserList>() {
            @Override
            public void onSuccess(UserList data) {
                if (ConversationsFragment.this.isAttached()) {
                    // A second fetchUsers runs only if the fragment is attached, conversations are
                    // still empty and the refreshed users differ from the list now held; in every
                    // other case the refresh result is discarded.
                    if (ConversationsFragment.this.conversations.isEmpty()) {
                        if (!data.equals(ConversationsFragment.this.users)) {
                            ConversationsFragment.this.fetchUsers();
                            return;
                        }
                        return;
                    }
                    return;
                }
            }

            @Override
            public void onError(List<String> error) {
                ToastUtil.showToast(ConversationsFragment.this.getActivity(), ConversationsFragment.this.getLocaliser().getString("chat.message.load_users_failed"));
            }
        });
    }

    private void fetchUsers() {
        // Users load only when AccessGuard allows it for this level.
        AccessGuard.runIfAllowedOnly(getActivity(), getLevel(), new Refreshable() {
            @Override
            public void refresh() {
                conversationsService.loadUsers(new ResultCallback<UserList>() {
                    @Override
                    public void onSuccess(UserList data) {
                        // Conversations are checked again here so a late user result cannot
                        // replace a conversation list that was bound meanwhile.
                        if (ConversationsFragment.this.isAttached() && ConversationsFragment.this.conversations.isEmpty()) {
                            ConversationsFragment.this.showingUsers = true;
                            // the signed-in user is not offered as a chat partner
                            data.removeUsers(new UserList(kotlin.collections.CollectionsKt.listOf(getUserService().getCurrentUser())));
                            ConversationsFragment.this.users = data;
                            ConversationsFragment.this.usersAdapter = new ParticipantsAdapter(ConversationsFragment.this.getActivity(), ConversationsFragment.this.users, ConversationsFragment.this.getLevel(), null, true);
                            ((RecyclerView) ConversationsFragment.this._$_findCachedViewById(ViewIds.list)).setLayoutManager(new LinearLayoutManager(ConversationsFragment.this.getActivity()));
                            ((RecyclerView) ConversationsFragment.this._$_findCachedViewById(ViewIds.list)).setHasFixedSize(true);
                            ((RecyclerView) ConversationsFragment.this._$_findCachedViewById(ViewIds.list)).setAdapter(ConversationsFragment.this.wrapAdapter(ConversationsFragment.this.usersAdapter));
                        }
                    }

                    @Override
                    public void onError(List<String> error) {

                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, and feature_id is read from them.
        this.featureId = getArguments().getString("feature_id");
        // The repository and the user service are set up here, before initViews and
        // onProgressHidden, which both go through them.
        this.conversationsService = new ConversationRepository(getActivity(), getLevel());
        setUserService(new UserAuthService(getActivity(), getLevel()));
        App app = getLevel().createHandler(getActivity()).getApp();
        Feature feature = app.getFeature(this.featureId);
        // Without a matching feature the host activity is closed and chatConfig stays null.
        if (feature != null) {
            this.chatConfig = new GroupChatPolicy(feature.getConfig());
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so events stop arriving once the view is
        // gone; clearCache then drops views from the destroyed hierarchy so a recreated view is
        // looked up afresh.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
        clearCache();
    }

    public void onEvent(final ConversationId event) {
        // The adapter update is posted to the main looper so it runs on the UI thread. The
        // conversation is read from the repository by id, and nothing happens if it is unknown or
        // no conversation adapter exists yet.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Conversation conversation = conversationsService.getConversation(event.getConversationId());
                if (conversation != null && conversationsAdapter != null) {
                    conversationsAdapter.update(conversation);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        // Binds from the repository first, then hides the progress wheel; the network refresh runs
        // from onProgressHidden.
        bindConversations();
        hideProgressWheel();
    }

    @Override
    protected void onProgressHidden() {
        // The refresh runs only when AccessGuard allows it for this level.
        AccessGuard.runIfAllowedOnly(getActivity(), getLevel(), new Refreshable() {
            @Override
            public void refresh() {
                ConversationsFragment.this.fetchConversations();
            }
        });
    }

    @Override
    public void setupViews() {
        this.searchableComponent = new SearchComponent();
        SearchComponent searchableComponent = this.searchableComponent;
        androidx.fragment.app.FragmentActivity activity = getActivity();
        View view = getView();
        Boolean expanded = Boolean.valueOf(false);
        SearchListener listener = new SearchListener() {
            @Override
            protected void onSearchOpened() {
            }

            @Override
            protected void onSearchCleared() {
                // Clearing the search passes an empty query to whichever adapter is active.
                onQueryChanged("");
            }

            @Override
            protected void onQueryChanged(String s) {
                // Queries go to the users adapter while the picker is shown and to the
                // conversations adapter otherwise; a null adapter simply ignores the query.
                if (!ConversationsFragment.this.showingUsers) {
                    if (conversationsAdapter != null) {
                        conversationsAdapter.filter(s);
                    }
                } else if (usersAdapter != null) {
                    usersAdapter.filter(s);
                }
            }
        };
        // The search component is attached in its collapsed state.
        searchableComponent.attach(activity, view, getThemer(), expanded, null, listener);
        ((FloatingActionButton) _$_findCachedViewById(ViewIds.new_conversation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons build their intent the same way, attaching the level and
                // feature_id, and start the activity only while the fragment still has one.
                Intent intent = new Intent(ConversationsFragment.this.getContext(), StartConversationModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(ConversationsFragment.this.getLevel());
                builder.putString("feature_id", featureId);
                builder.apply();
                Activity activity = ConversationsFragment.this.getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        });
        ((TextView) _$_findCachedViewById(ViewIds.new_group)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationsFragment.this.getContext(), NewGroupConversationModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(ConversationsFragment.this.getLevel());
                builder.putString("feature_id", featureId);
                builder.apply();
                Activity activity = ConversationsFragment.this.getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        });
        // This visibility holds only until the first bind: bindConversations hides the card and
        // showUsersPicker shows it.
        if (this.chatConfig != null && this.chatConfig.isEnabled()) {
            ((RelativeLayout) _$_findCachedViewById(ViewIds.new_group_conversation_card)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) _$_findCachedViewById(ViewIds.new_group_conversation_card)).setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        ThemeStyler themer = getThemer();
        View view = getView();
        themer.applyTheme(view, kotlin.collections.CollectionsKt.emptyList(), kotlin.collections.CollectionsKt.emptyList());
        // Themes the group card with the new_group label as its only text view.
        getThemer().applyCardTheme((RelativeLayout) _$_findCachedViewById(ViewIds.new_group_conversation_card), kotlin.collections.CollectionsKt.emptyList(), kotlin.collections.CollectionsKt.listOf((TextView) _$_findCachedViewById(ViewIds.new_group)));
        ((FloatingActionButton) _$_findCachedViewById(ViewIds.new_conversation)).setColorNormal(getThemer().getPrimaryColor());
        ((FloatingActionButton) _$_findCachedViewById(ViewIds.new_conversation)).setIconDrawable(new BitmapDrawable(getActivity() != null ? getActivity().getResources() : null, ImageUtils.getTintedBitmap(getActivity(), R.drawable.plus_black, getThemer().getPrimaryTextColor())));
        ((AvatarView) _$_findCachedViewById(ViewIds.image)).setImageBitmap(ImageUtils.getTintedBitmap(getActivity(), R.drawable.groups_selected, getThemer().getPrimaryColor()));
        ((TextView) _$_findCachedViewById(ViewIds.new_group)).setText(getLocaliser().getString("chats.labels.new_group"));
        ((CardView) _$_findCachedViewById(ViewIds.card)).setElevation(0.0f);
        ((AppBarLayout) _$_findCachedViewById(ViewIds.appbarlayout)).setElevation(0.0f);
    }

    @Override
    public void loadData() {
    }
    /**
     * Maps view ids, boxed as Integer, to views; created on first lookup.
     */
    private HashMap _$_findViewCache;
    @Override
    protected int getLayoutId() {
        return R.layout.conversations;
    }

    // looks a view up once and keeps it until the cache is cleared
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        // A null entry, left by an id missing from the view, counts as a miss and is searched
        // again on the next call.
        View view = (View) _$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            // With no view, null is returned and nothing is cached, so calls made before the view
            // exists or after it is destroyed get null.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            _$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void clearCache() {
        // The map is kept and only emptied, so the next lookup refills it from the current view.
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
