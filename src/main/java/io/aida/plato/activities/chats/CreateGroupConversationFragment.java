/*
 * Final step of creating a group chat: it shows the users whose ids arrived in the comma-separated
 * user_ids argument and creates a named group conversation with them. The list starts empty in
 * initViews. onProgressHidden then fetches the repository's participant list, and refreshUserList
 * rebuilds selectedUsers by matching each passed id against it. The floating button rejects a
 * blank title and calls createGroupConversation with the selection. On success it opens
 * ConversationModalActivity with the new conversation id and name and closes the host.
 */
package io.aida.plato.activities.chats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.feature.ConversationRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.recyclerview.RecyclerViewUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * The static helpers below let the anonymous callbacks read the repository, level, localiser and
 * selection; getConversationsService throws before onCreate has run.
 */
public final class CreateGroupConversationFragment extends BaseFragment {


    private ConversationRepository conversationsService;
    /**
     * Users last received from the repository; onProgressHidden compares new data against it, and
     * refreshUserList searches it by id when building the selection.
     */
    private UserList allUsers = new UserList();
    /**
     * Ids split from the user_ids argument, in the order given; that order becomes the order of
     * selectedUsers.
     */
    private List<String> userIds;
    /**
     * Recreated empty on each refreshUserList, so it reflects only the latest allUsers.
     */
    private UserList selectedUsers = new UserList();
    private ParticipantsAdapter adapter;

    public final UserList getAllUsers() {
        return this.allUsers;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_group_conversation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // feature_id must be present; a missing bundle or a missing key throws
        // NullPointerException.
        String featureId = args != null ? args.getString("feature_id") : null;
        if(featureId == null) {
            Intrinsics.throwNpe();
        }


        String userIds = args != null ? args.getString("user_ids") : null;
        if(userIds == null) {
            Intrinsics.throwNpe();
        }
        // Splits on every comma with no limit: "u1,u2" gives ["u1", "u2"].
        this.userIds = kotlin.text.StringsKt.split(userIds, new String[]{","}, false, 0);


        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        if(activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        this.conversationsService = new ConversationRepository(activity, this.getLevel());
        new LinearLayoutManager(this.getActivity());
    }

    @Override
    public void onPause() {
        ImageUtils.hideKeyboard(this.getActivity());
        super.onPause();
    }

    @Override
    protected void initViews() {
        // Starts from an empty list. With no users to match, the selection is empty and the list
        // stays blank until onProgressHidden supplies data.
        this.refreshUserList(new UserList());

    }

    @Override
    public void onProgressHidden() {
        ConversationRepository service = this.conversationsService;
        if(service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
        }

        // Rebuilds only while attached and when the data differs from allUsers; the failure toast
        // uses a fixed text rather than a localised string.
        service.loadParticipants(new ResultCallback<UserList>() {
            @Override
            public void onSuccess(UserList data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                // Only rebuild the list when the fetched users differ from the shown ones
                if(CreateGroupConversationFragment.this.isAttached()
                        && !Intrinsics.areEqual(CreateGroupConversationFragment.this.getAllUsers(), data)) {
                    updateUsers(CreateGroupConversationFragment.this, data);
                }
            }

            @Override
            public void onError(List<String> validationErrors) {
                ToastUtil.showToast(CreateGroupConversationFragment.this.getActivity(), "loading failed!!");
            }
        });
        // Focus and the keyboard go to the title field once loading has finished; onPause hides
        // the keyboard again.
        ImageUtils.showKeyboard(this.getActivity(), (EditText)this.getViewById(ViewIds.title));
    }

    public static final ConversationRepository getConversationsService(CreateGroupConversationFragment fragment) {
        ConversationRepository service = fragment.conversationsService;
        if(service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
        }

        return service;
    }

    public static final OrganisationLevel getConfig(CreateGroupConversationFragment fragment) {
        return fragment.getLevel();
    }

    public static final LocalizedStrings getTranslator(CreateGroupConversationFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final UserList getSelectedUsers(CreateGroupConversationFragment fragment) {
        return fragment.selectedUsers;
    }

    /**
     * Stores users, then picks out the passed ids in order. Example: ids [u1, u9] and users [u1,
     * u2] give [u1]; u9 has no match and is skipped. An id listed twice adds its user twice. The
     * list is then bound to a new ParticipantsAdapter and the progress wheel is hidden.
     */
    private final void refreshUserList(UserList users) {
        this.allUsers = users;
        this.selectedUsers = new UserList();

        List<String> ids = this.userIds;
        if(ids == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userIds");
        }

        // Select the users whose ids were passed in the arguments
        for(String userId : ids) {
            // Linear search for the first user whose id equals userId; element ends as null when
            // the iterator runs out.
            Iterator<User> iterator = this.allUsers.iterator();

            Object element;
            do {
                if(!iterator.hasNext()) {
                    element = null;
                    break;
                }

                element = iterator.next();
            } while(!Intrinsics.areEqual((Object)((User)element).getId(), (Object)userId));

            User user = (User)element;
            if(user != null) {
                this.selectedUsers.add(user);
            }
        }

        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        if(activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        UserList selected = this.selectedUsers;
        OrganisationLevel level = this.getLevel();
        this.adapter = new ParticipantsAdapter(activity, selected, level, null, false);
        RecyclerView listView = (RecyclerView)this.getViewById(ViewIds.list);
        if(listView == null) {
            Intrinsics.throwNpe();
        }
        listView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        listView = (RecyclerView)this.getViewById(ViewIds.list);
        if(listView == null) {
            Intrinsics.throwNpe();
        }
        listView.setHasFixedSize(true);
        listView = (RecyclerView)this.getViewById(ViewIds.list);
        if(listView == null) {
            Intrinsics.throwNpe();
        }
        ParticipantsAdapter participantsAdapter = this.adapter;
        if(participantsAdapter == null) {
            Intrinsics.throwNpe();
        }

        listView.setAdapter(this.wrapAdapter(participantsAdapter));
        this.hideProgressWheel();


    }

    @Override
    public void setupViews() {
        FloatingActionButton fab = (FloatingActionButton)this.getViewById(ViewIds.new_conversation);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The name is read when the button is clicked and captured as final, so the
                // success callback passes that text even if the field changes meanwhile.
                EditText titleView = (EditText)CreateGroupConversationFragment.this.getViewById(ViewIds.title);
                Intrinsics.checkExpressionValueIsNotNull(titleView, "title");
                final String name = titleView.getText().toString();
                // isBlank rejects empty and whitespace-only titles such as "  " before any request
                // is sent.
                if(kotlin.text.StringsKt.isBlank(name)) {
                    ToastUtil.showToast(CreateGroupConversationFragment.this.getActivity(), CreateGroupConversationFragment.getTranslator(CreateGroupConversationFragment.this).getString("chat.create.no_name_error"));
                } else {
                    CreateGroupConversationFragment.getConversationsService(CreateGroupConversationFragment.this).createGroupConversation(name, CreateGroupConversationFragment.getSelectedUsers(CreateGroupConversationFragment.this), new ResultCallback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation conversation) {
                            Intrinsics.checkParameterIsNotNull(conversation, "conversation");
                            ToastUtil.showLongToast(CreateGroupConversationFragment.this.getActivity(), CreateGroupConversationFragment.getTranslator(CreateGroupConversationFragment.this).getString("chat.new_group.create_success"));
                            Intent intent = new Intent(CreateGroupConversationFragment.this.getContext(), ConversationModalActivity.class);
                            androidx.fragment.app.FragmentActivity activity = CreateGroupConversationFragment.this.getActivity();
                            // With no activity left, the success path stops after the toast and
                            // nothing is opened.
                            if(activity == null) {
                                return;
                            }
                            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                            OrganisationLevel level = CreateGroupConversationFragment.getConfig(CreateGroupConversationFragment.this);
                            (new ConversationRepository(activity, level)).getConversations();
                            // The intent carries the level, the new conversation id and the group
                            // name typed here.
                            IntentBuilder builder = new IntentBuilder(intent);
                            builder.withLevel(CreateGroupConversationFragment.getConfig(CreateGroupConversationFragment.this));
                            builder.putString("conversation_id", conversation.getId());
                            builder.apply();
                            builder.putString("name", name);
                            builder.apply();
                            Activity host = CreateGroupConversationFragment.this.getActivity();
                            if(host != null) {
                                host.startActivity(intent);
                            }

                            // The host is finished after the conversation screen starts, so going
                            // back does not return to this form.
                            host = CreateGroupConversationFragment.this.getActivity();
                            if(host != null) {
                                host.finish();
                            }

                        }

                        @Override
                        public void onError(List<String> messages) {
                            ToastUtil.showToast(CreateGroupConversationFragment.this.getActivity(), CreateGroupConversationFragment.getTranslator(CreateGroupConversationFragment.this).getString("chats.message.group_create_error"));
                        }
                    });
                }

            }
        });
    }

    @Override
    public void loadData() {
        RecyclerViewUtils.resetRecyclerView((RecyclerView)this.getViewById(ViewIds.list));
    }

    @Override
    public void refresh() {
        // Applies the gradient background, the accent button colour, the modal_ok icon tinted with
        // the tertiary text colour, and the title's text style and localised hint.
        ThemeStyler themer = this.getThemer();
        View view = this.getView();
        if(view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        themer.applyGradientBackground(view);
        themer = this.getThemer();
        FloatingActionButton fab = (FloatingActionButton)this.getViewById(ViewIds.new_conversation);
        Intrinsics.checkExpressionValueIsNotNull(fab, "new_conversation");
        fab.setColorNormal(themer.getAccentColor());
        Activity activity = this.getActivity();
        BitmapDrawable icon = new BitmapDrawable((activity != null ? activity.getResources() : null), ImageUtils.loadTintedBitmap(this.getActivity(), R.drawable.modal_ok, this.getThemer().getTertiaryTextColor()));
        ((FloatingActionButton)this.getViewById(ViewIds.new_conversation)).setIconDrawable(icon);
        this.getThemer().applyTextStyle(kotlin.collections.CollectionsKt.listOf((EditText)this.getViewById(ViewIds.title)));
        ((EditText)this.getViewById(ViewIds.title)).setHint(this.getLocaliser().getString("chats.labels.group_name"));

    }

    /**
     * Lets the participant callback rebuild the list and selection from freshly fetched users.
     */
    public static final void updateUsers(CreateGroupConversationFragment fragment, UserList users) {
        fragment.refreshUserList(users);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the view cache keeps a recreated view from being served views of the destroyed
        // layout.
        this.clearCache();
    }

    /**
     * Map from view id to view, created on the first lookup.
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
        // again.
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
}
