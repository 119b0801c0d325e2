/*
 * Lists the users someone can start a chat with and offers a card that opens a new group chat.
 * onCreate reads the feature id, builds the repository and layout manager, and loads the feature's
 * group chat policy. setupViews wires the new group card and the search box, and loadConversations
 * fetches participants, drops the current user and installs a filtering adapter. When the progress
 * view hides, a second fetch of users reloads the list only if it differs from the list shown.
 * Found views are cached in a map that is cleared when the view is destroyed.
 */
package io.aida.plato.activities.chats;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.search.SearchComponent;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.ConversationRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.App;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.recyclerview.RecyclerViewUtils;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class StartConversationFragment extends BaseFragment {
    /**
     * Maps a view id to the View found for it. It is filled lazily by _$_findCachedViewById and
     * emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;
    /**
     * The participants now shown, without the signed-in user. It starts empty, so the comparison
     * in onProgressHidden has a list even before the first load.
     */
    private UserList conversations = new UserList();
    private LinearLayoutManager layoutManager;
    /**
     * Null until the first successful participant load; search skips filtering while it is null.
     */
    private ParticipantsAdapter adapter;
    private SearchComponent searchableComponent;
    private ConversationRepository conversationsService;
    private String featureId;
    /**
     * Stays null when the feature id is not found in the app. setupViews then leaves the new group
     * card's visibility as the layout set it.
     */
    private GroupChatPolicy chatConfig;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments2 = this.getArguments();
        // A missing arguments bundle or a missing feature_id key throws a NullPointerException, so
        // the fragment must be created with feature_id set.
        final String string = (arguments2 != null) ? arguments2.getString("feature_id") : null;
        if (string == null) {
            Intrinsics.throwNpe();
        }
        this.featureId = string;
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        final OrganisationLevel level = this.getLevel();
        this.conversationsService = new ConversationRepository(activity, level);
        final FragmentActivity activity2 = this.getActivity();
        this.layoutManager = new LinearLayoutManager(activity2);
        // The app model is resolved through the level's handler for this activity and is then
        // asked for the feature by id.
        final App app = this.getLevel().createHandler(this.getActivity()).getApp();
        final String featureId = this.featureId;
        if (featureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
        }
        final Feature feature = app.getFeature(featureId);
        if (feature != null) {
            final FeatureConfig config = feature.getConfig();
            this.chatConfig = new GroupChatPolicy(config);
        } else {
            // Without a matching feature there is no chat policy, so the hosting activity is
            // finished and chatConfig stays null.
            final FragmentActivity activity3 = this.getActivity();
            if (activity3 != null) {
                activity3.finish();
            }
        }
    }

    @Override
    protected void initViews() {
        // Only starts the participant load; the list itself is built in the load callback.
        this.loadConversations();
    }

    @Override
    public void onProgressHidden() {
        // First redraws the rows already on screen. It then asks the repository for the user list
        // to check whether the shown participants are out of date.
        RecyclerViewUtils.refreshVisibleItems(this.adapter, this.layoutManager);
        final ConversationRepository conversationsService = this.conversationsService;
        if (conversationsService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
        }
        conversationsService.fetchUsers(new ResultCallback<UserList>() {
            @Override
            public void onSuccess(final UserList data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                // Reloads only when the fragment is still attached and the fetched list is not
                // equal to the stored one, as judged by equals. The XOR with true negates the
                // equality test.
                if (isAttached() && Intrinsics.areEqual(conversations, data) ^ true) {
                    loadConversations();
                }
            }

            @Override
            public void onError(final List<String> errors) {
                // A failed check shows a localized toast and leaves the current list in place.
                ToastUtil.showToast(getActivity(), getLocaliser().getString("chat.message.load_users_failed"));
            }
        });
    }

    @Override
    public void setupViews() {
        ((TextView)this._$_findCachedViewById(ViewIds.new_group)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View it) {
                // Opens the new group modal for the same feature and level, then finishes the
                // hosting activity, which closes this screen.
                final Intent intent = new Intent(StartConversationFragment.this.getContext(), NewGroupConversationModalActivity.class);
                final IntentBuilder b = new IntentBuilder(intent);
                b.withLevel(StartConversationFragment.this.getLevel());
                b.putString("feature_id", StartConversationFragment.this.featureId);
                b.apply();
                final Activity activity = StartConversationFragment.this.getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
                final Activity activity2 = StartConversationFragment.this.getActivity();
                if (activity2 != null) {
                    activity2.finish();
                }
            }
        });
        // The search box is set up on the fragment's root view, and each query goes straight to
        // the adapter's filter.
        this.searchableComponent = new SearchComponent();
        final SearchComponent searchableComponent = this.searchableComponent;
        if (searchableComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchableComponent");
        }
        final FragmentActivity activity = this.getActivity();
        final View view = this.getView();
        if (view == null) {
            // getView must be non-null here, so setupViews can only run once the fragment's view
            // exists.
            Intrinsics.throwNpe();
        }
        searchableComponent.setup(activity, view, this.getThemer(), Boolean.valueOf(false), null, new SearchListener() {
            @Override
            protected void onSearch(final String s) {
                Intrinsics.checkParameterIsNotNull(s, "s");
                final ParticipantsAdapter adapter = StartConversationFragment.this.adapter;
                if (adapter != null) {
                    adapter.filter(s);
                }
            }

            @Override
            protected void onCancel() {
            }

            @Override
            protected void onClear() {
                // Clearing the search is treated as an empty query and passes an empty string to
                // the adapter's filter.
                onSearch("");
            }
        });
        // With no policy, because the feature was unknown, the method returns early and the card
        // keeps its layout visibility.
        final GroupChatPolicy chatConfig = this.chatConfig;
        if (chatConfig == null) {
            return;
        }
        // The policy decides whether the new group card is shown. GONE also removes the card's
        // space from the layout.
        if (chatConfig.isGroupChatAllowed()) {
            final RelativeLayout relativeLayout = (RelativeLayout)this._$_findCachedViewById(ViewIds.new_group_conversation_card);
            Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "new_group_conversation_card");
            relativeLayout.setVisibility(View.VISIBLE);
        }
        else {
            final RelativeLayout relativeLayout2 = (RelativeLayout)this._$_findCachedViewById(ViewIds.new_group_conversation_card);
            Intrinsics.checkExpressionValueIsNotNull(relativeLayout2, "new_group_conversation_card");
            relativeLayout2.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        // Only prepares the list widget; its layout manager and adapter are set later, when
        // participants arrive.
        RecyclerViewUtils.prepareRecyclerView((RecyclerView)this._$_findCachedViewById(ViewIds.list));
    }

    @Override
    public void refresh() {
        final ThemeStyler themer = this.getThemer();
        final View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        themer.applyCardTextStyle(view, CollectionsKt.emptyList(), CollectionsKt.emptyList());
        final ThemeStyler themer2 = this.getThemer();
        final RelativeLayout relativeLayout = (RelativeLayout)this._$_findCachedViewById(ViewIds.new_group_conversation_card);
        Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "new_group_conversation_card");
        // The new group label is passed as the card's text view, so it takes the card text
        // styling.
        themer2.applyCardStyle(relativeLayout, CollectionsKt.emptyList(), CollectionsKt.listOf((TextView)this._$_findCachedViewById(ViewIds.new_group)));
        final TextView textView = (TextView)this._$_findCachedViewById(ViewIds.new_group);
        Intrinsics.checkExpressionValueIsNotNull(textView, "new_group");
        textView.setText(this.getLocaliser().getString("chats.labels.new_group"));
        final CardView cardView = (CardView)this._$_findCachedViewById(ViewIds.card);
        Intrinsics.checkExpressionValueIsNotNull(cardView, "card");
        // Setting the card and app bar elevations to zero means neither casts a shadow.
        cardView.setElevation(0.0f);
        final AppBarLayout appBarLayout = (AppBarLayout)this._$_findCachedViewById(ViewIds.appbarlayout);
        Intrinsics.checkExpressionValueIsNotNull(appBarLayout, "appbarlayout");
        appBarLayout.setElevation(0.0f);
        final AvatarView avatarView = (AvatarView)this._$_findCachedViewById(ViewIds.image);
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        // The group avatar shows the groups drawable tinted with the theme accent colour.
        avatarView.setImageBitmap(ImageUtils.getTintedBitmap(activity, R.drawable.groups_selected, this.getThemer().getAccentColor()));
    }

    private final void loadConversations() {
        final ConversationRepository conversationsService = this.conversationsService;
        if (conversationsService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
        }
        conversationsService.loadParticipants(new ResultCallback<UserList>() {
            @Override
            public void onSuccess(final UserList data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                // A signed-in user must exist here, or a NullPointerException is thrown.
                final User currentUser = StartConversationFragment.this.getUserSession().getCurrentUser();
                if (currentUser == null) {
                    Intrinsics.throwNpe();
                }
                // The fetched list is changed in place to drop the current user before it is
                // stored, so the list never offers the signed-in user.
                data.removeUsers(new UserList(CollectionsKt.listOf(currentUser)));
                conversations = data;
                final StartConversationFragment fragment = StartConversationFragment.this;
                final FragmentActivity activity = StartConversationFragment.this.getActivity();
                // If the fragment has lost its activity by the time the response arrives, the list
                // is stored but no adapter is built.
                if (activity == null) {
                    return;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                // A new adapter is built on every successful load and replaces the previous one.
                fragment.adapter = new ParticipantsAdapter(activity, StartConversationFragment.this.conversations, StartConversationFragment.this.getLevel(), null, true);
                final RecyclerView list = (RecyclerView)StartConversationFragment.this._$_findCachedViewById(ViewIds.list);
                if (list == null) {
                    Intrinsics.throwNpe();
                }
                // The layout manager made in onCreate is reused across reloads. setHasFixedSize
                // tells the RecyclerView that content changes do not change its own size.
                list.setLayoutManager(StartConversationFragment.this.layoutManager);
                final RecyclerView list2 = (RecyclerView)StartConversationFragment.this._$_findCachedViewById(ViewIds.list);
                if (list2 == null) {
                    Intrinsics.throwNpe();
                }
                list2.setHasFixedSize(true);
                final RecyclerView list3 = (RecyclerView)StartConversationFragment.this._$_findCachedViewById(ViewIds.list);
                if (list3 == null) {
                    Intrinsics.throwNpe();
                }
                final StartConversationFragment host = StartConversationFragment.this;
                final ParticipantsAdapter adapter = host.adapter;
                if (adapter == null) {
                    Intrinsics.throwNpe();
                }
                // The adapter is wrapped by the base fragment before it is attached, and then
                // refreshList updates the display.
                list3.setAdapter(host.wrapAdapter(adapter));
                refreshList();
            }

            @Override
            public void onError(final List<String> errors) {
            }
        });
    }

    /**
     * Returns the view for an id from the cache, or looks it up in the fragment's root view and
     * caches the result. With no root view it returns null without caching, so a later call after
     * the view exists still finds the view. For example, the first call for ViewIds.list runs
     * findViewById and stores the result, and later calls return the stored view.
     */
    public View _$_findCachedViewById(final int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view;
        final View viewById = (View)this._$_findViewCache.get(i);
        if (viewById == null) {
            final View view2 = this.getView();
            if (view2 == null) {
                view = null;
            }
            else {
                view = view2.findViewById(i);
                this._$_findViewCache.put(i, view);
            }
        }
        else {
            view = viewById;
        }
        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared once the view is destroyed, so a recreated view is looked up afresh
        // and not served from stale entries.
        this._$_clearFindViewByIdCache();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.start_conversation;
    }
}
