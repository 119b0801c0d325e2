/*
 * Shows the settings screen for one conversation: its title, a mute switch, the participant list
 * and, for group conversations, an editable title and an add-participants card. The conversation
 * arrives as a string in the fragment arguments and is parsed in onCreate. initViews then draws
 * from that copy. Later fetches and renames through the repository replace the held conversation
 * and redraw the screen. Anonymous listeners reach private state through the static accessors.
 * EventBus registration runs from onViewCreated to onDestroyView. View lookups go through a
 * per-view cache that is emptied when the view is destroyed.
 */
package io.aida.plato.activities.chats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;
import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.Callback;
import io.aida.plato.feature.ConversationRepository;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.UserList;
import io.aida.plato.recyclerview.RecyclerViewUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class ConversationSettingsFragment extends BaseFragment {

    /**
     * Rebuilt on every setupParticipants call; the list receives it through wrapAdapter rather
     * than directly.
     */
    private ParticipantsAdapter participantsAdapter;
    /**
     * Replaced by the list passed to setupParticipants, so the initial empty list only lasts until
     * the first draw.
     */
    private UserList participants = new UserList();
    private String featureId;
    /**
     * Parsed in onCreate, then replaced by each successful fetch or rename; every reader throws if
     * it is still unset.
     */
    private Conversation conversation;
    private ConversationRepository conversationsService;
    /**
     * True while the title EditText is shown; it decides whether the edit/save button starts
     * editing or sends the rename.
     */
    private boolean editingTitle;
    /**
     * Maps view ids to views found under the current root view; created lazily and emptied by
     * clearCache.
     */
    private HashMap _$_findViewCache;

    public ConversationSettingsFragment() {
        super();
        new UserList();
    }

    /**
     * Fills the header and the participant list from the held conversation and the given users.
     * The title is resolved against the signed-in attendee's identity for the current level.
     * Throws if the activity, the stored identity, the list view or the conversation is missing,
     * so it must run while the fragment is attached and its view exists.
     */
    private final void setupParticipants(final UserList data) {
        TextView title = (TextView)_$_findCachedViewById(ViewIds.title);
        Intrinsics.checkExpressionValueIsNotNull(title, "title");
        Conversation titleConversation = this.conversation;
        if(titleConversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
        }

        FragmentActivity activity = this.getActivity();
        if(activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        String attendeeIdentity = PreferenceStore.instance.getAttendeeIdentity(activity, this.getLevel());
        if(attendeeIdentity == null) {
            Intrinsics.throwNpe();
        }

        title.setText(titleConversation.getDisplayTitle(attendeeIdentity));
        Conversation muteConversation = this.conversation;
        if(muteConversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
        }

        // Only a muted conversation changes the switch here; an unmuted one leaves the switch in
        // whatever state it already has.
        if(muteConversation.isMuted()) {
            SwitchButton switchButton = (SwitchButton)_$_findCachedViewById(ViewIds.mute);
            Intrinsics.checkExpressionValueIsNotNull(switchButton, "mute");
            switchButton.setChecked(true);
        }

        this.participants = data;
        FragmentActivity adapterActivity = this.getActivity();
        if(adapterActivity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(adapterActivity, "activity!!");
        OrganisationLevel level = this.getLevel();
        Conversation adapterConversation = this.conversation;
        if(adapterConversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
        }

        // A new adapter is built on each call, so a reload replaces the whole list instead of
        // updating rows in place.
        this.participantsAdapter = new ParticipantsAdapter(adapterActivity, this.participants, level, adapterConversation, false);
        RecyclerView recyclerView = (RecyclerView)_$_findCachedViewById(ViewIds.list);
        if(recyclerView == null) {
            Intrinsics.throwNpe();
        }

        FragmentActivity fragmentActivity = this.getActivity();
        // Layout manager, fixed size and adapter are applied again on every call, each after a
        // fresh lookup of the list view.
        recyclerView.setLayoutManager(new LinearLayoutManager(fragmentActivity));
        recyclerView = (RecyclerView)_$_findCachedViewById(ViewIds.list);
        if(recyclerView == null) {
            Intrinsics.throwNpe();
        }

        recyclerView.setHasFixedSize(true);
        recyclerView = (RecyclerView)_$_findCachedViewById(ViewIds.list);
        if(recyclerView == null) {
            Intrinsics.throwNpe();
        }

        ParticipantsAdapter participantsAdapter = this.participantsAdapter;
        if(participantsAdapter == null) {
            Intrinsics.throwNpe();
        }

        recyclerView.setAdapter(wrapAdapter(participantsAdapter));
        // The progress wheel is hidden only once the list has its adapter.
        this.hideProgressWheel();
    }

    /**
     * Fetches the conversation by its id. On success the fetched copy replaces the held one, and
     * the header and list are redrawn from its users. The error callback does nothing, so after a
     * failed fetch the screen keeps showing the previous data.
     */
    private final void loadConversation() {
   ConversationRepository service = this.conversationsService;
        if(service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
        }

        Conversation conversation = this.conversation;
        if (conversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
        }

        service.fetchConversation(conversation.getId(), new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                ConversationSettingsFragment.this.conversation = data;
                ConversationSettingsFragment.this.setupParticipants(data.getUsers());
            }

            @Override
            public void onError(List<String> errors) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both the "feature_id" and "conversation" arguments are required; either one missing
        // throws here, because the accessors later assume both fields are set.
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        String featureId = null;
        if(arguments != null) {
            featureId = arguments.getString("feature_id");
        }

        if (featureId == null) {
            Intrinsics.throwNpe();
        }

        this.featureId = featureId;
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        String conversationJson = null;
        if (arguments != null) {
            conversationJson = arguments.getString("conversation");
        }
        if (conversationJson == null) {
            Intrinsics.throwNpe();
        }

        // The argument holds the conversation as a JSON string; the add-users click passes
        // conversation.toString() under the same key to the next screen.
        JSONObject jsonObject = jsonHelper.parseJsonObject(conversationJson);
        this.conversation = new Conversation(jsonObject);
        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(fragmentActivity, "activity!!");
        OrganisationLevel appConfig = this.getLevel();
        // This repository serves the fetches and renames; the mute toggle builds its own instance.
        this.conversationsService = new ConversationRepository(fragmentActivity, appConfig);
        FragmentActivity layoutActivity = this.getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(layoutActivity);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the register in onViewCreated, so removal events stop
        // arriving once the view is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        clearCache();
    }

    /**
     * EventBus handler for removal events. The work is posted to the main looper because a reload
     * redraws views. Only an event whose conversation id equals the held conversation's id
     * triggers a refetch; events for other conversations are ignored.
     */
    public final void onEvent(final ConversationRemovedEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public final void run() {
                if (Intrinsics.areEqual(event.getConversationId(), ConversationSettingsFragment.getConversation(ConversationSettingsFragment.this).getId())) {
                    ConversationSettingsFragment.reloadConversation(ConversationSettingsFragment.this);
                }

            }
        });
    }

    /**
     * Static accessors like this one let the anonymous listeners read private fields. Each
     * accessor for a field that may be unset throws rather than returning null.
     */
    public static final Conversation getConversation(ConversationSettingsFragment fragment) {
        Conversation conversation = fragment.conversation;
        if(conversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
        }

        return conversation;
    }

    public static final ConversationRepository getConversationsService(ConversationSettingsFragment fragment) {
        ConversationRepository conversationRepository = fragment.conversationsService;
        if(conversationRepository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
        }

        return conversationRepository;
    }

    public static final boolean isEditingTitle(ConversationSettingsFragment fragment) {
        return fragment.editingTitle;
    }

    public static final String getFeatureId(ConversationSettingsFragment fragment) {
        String featureId = fragment.featureId;
        if(featureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
        }

        return featureId;
    }

    public static final OrganisationLevel getAppConfig(ConversationSettingsFragment fragment) {
        return fragment.getLevel();
    }

    public static final LocalizedStrings getStrings(ConversationSettingsFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final ThemeStyler getLayoutHelper(ConversationSettingsFragment fragment) {
        return fragment.getThemer();
    }

    /**
     * Entry point the removal handler uses to refetch from the server.
     */
    public static final void reloadConversation(ConversationSettingsFragment fragment) {
        fragment.loadConversation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Registration happens after the view exists, so a delivered event can find the views it
        // redraws.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        Conversation conversation;
        Conversation conversation1 = this.conversation;
        if(conversation1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
        }

        setupParticipants(conversation1.getUsers());
        conversation = this.conversation;
        if (conversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");

        }

        // For a conversation that is not a group, the title row and the add-participants card are
        // hidden, so only groups can be renamed or extended from this screen.
        if (conversation.isGroup() == false) {
            ((RelativeLayout) _$_findCachedViewById(ViewIds.title_container)).setVisibility(View.GONE);
            ((RelativeLayout) _$_findCachedViewById(ViewIds.add_users_card)).setVisibility(View.GONE);
        }
    }

    @Override
    public void reload() {
        loadConversation();
    }

    public static final void showParticipants(ConversationSettingsFragment fragment, UserList users) {
        fragment.setupParticipants(users);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.conversation_settings;
    }

    @Override
    public void setupViews() {
        ((SwitchButton) _$_findCachedViewById(ViewIds.mute)).setOnCheckedChangeListener((SwitchButton.OnCheckedChangeListener) (new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                FragmentActivity fragmentActivity = ConversationSettingsFragment.this.getActivity();
                if(fragmentActivity == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(fragmentActivity, "getActivity()!!");
                OrganisationLevel appConfig = ConversationSettingsFragment.getAppConfig(ConversationSettingsFragment.this);
                // The requested state is the opposite of the stored flag, not the isChecked value.
                // The stored flag is flipped only after the server confirms.
                boolean mute = !ConversationSettingsFragment.getConversation(ConversationSettingsFragment.this).isMuted();
                // A fresh repository is built for each toggle rather than reusing
                // conversationsService.
                ConversationRepository conversationsService = new ConversationRepository(fragmentActivity, appConfig);
                String conversationId = ConversationSettingsFragment.getConversation(ConversationSettingsFragment.this).getId();
                conversationsService.setMuted(conversationId, mute, (new Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Intrinsics.checkParameterIsNotNull(data, "data");
                        // Flipping after success keeps the stored flag equal to what was sent. For
                        // example, a stored false sends true, becomes true here and shows the
                        // mute-success toast.
                        ConversationSettingsFragment.getConversation(ConversationSettingsFragment.this).setMuted(!ConversationSettingsFragment.getConversation(ConversationSettingsFragment.this).isMuted());
                        if (ConversationSettingsFragment.getConversation(ConversationSettingsFragment.this).isMuted()) {
                            ToastUtil.showLongToast(ConversationSettingsFragment.this.getActivity(), getStrings(ConversationSettingsFragment.this).getString("chat.message.mute_success"));
                        } else {
                            ToastUtil.showLongToast(ConversationSettingsFragment.this.getActivity(), getStrings(ConversationSettingsFragment.this).getString("chat.message.un_mute_success"));
                        }

                    }

                    @Override
                    public void onError(List<String> errors) {
                        // On failure the stored flag stays unchanged and only an error toast is
                        // shown.
                        ToastUtil.showToast(ConversationSettingsFragment.this.getActivity(), getStrings(ConversationSettingsFragment.this).getString("chat.message.mute_error"));
                    }
                }));
            }
        }));
        ((RelativeLayout) _$_findCachedViewById(ViewIds.add_users_card)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the group-conversation modal and passes along the level, the feature id
                // and the conversation's string form.
                Intent intent = new Intent(ConversationSettingsFragment.this.getContext(), NewGroupConversationModalActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.withLevel(ConversationSettingsFragment.getAppConfig(ConversationSettingsFragment.this));
                intentBuilder.putString("feature_id", ConversationSettingsFragment.getFeatureId(ConversationSettingsFragment.this));
                intentBuilder.putString("conversation", ConversationSettingsFragment.getConversation(ConversationSettingsFragment.this).toString());
                intentBuilder.apply();
                Activity activity = ConversationSettingsFragment.this.getActivity();
                // A null activity means the fragment is detached, so nothing is started.
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        }));
        // Toggles between editing the title and saving it
        ((ImageView) _$_findCachedViewById(ViewIds.edit_save_title)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // In editing mode a click sends the EditText's text as the new title; otherwise
                // the click switches into editing mode.
                if (ConversationSettingsFragment.isEditingTitle(ConversationSettingsFragment.this)) {
                    ConversationSettingsFragment.getConversationsService(ConversationSettingsFragment.this).renameConversation(ConversationSettingsFragment.getConversation(ConversationSettingsFragment.this).getId(), ((EditText) ConversationSettingsFragment.this._$_findCachedViewById(ViewIds.edit_title)).getText().toString(), (new Callback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation data) {
                            Intrinsics.checkParameterIsNotNull(data, "data");
                            ConversationSettingsFragment.this.conversation = data;
                            // If the view was destroyed while the rename was pending, only the
                            // flag is reset, so no lookups run against a missing root view.
                            if (ConversationSettingsFragment.this.getView() == null) {
                                ConversationSettingsFragment.setEditingTitle(ConversationSettingsFragment.this, false);
                                return;
                            }
                            TextView title = (TextView) ConversationSettingsFragment.this._$_findCachedViewById(ViewIds.title);
                            Intrinsics.checkExpressionValueIsNotNull(title, "title");
                            // The header shows the raw title here, while setupParticipants shows
                            // getDisplayTitle resolved for the attendee.
                            title.setText(data.getTitle());
                            ConversationSettingsFragment.setEditingTitle(ConversationSettingsFragment.this, false);
                            EditText editTitle = (EditText) ConversationSettingsFragment.this._$_findCachedViewById(ViewIds.edit_title);
                            Intrinsics.checkExpressionValueIsNotNull(editTitle, "edit_title");
                            editTitle.setVisibility(View.GONE);
                            TextView title1 = (TextView) ConversationSettingsFragment.this._$_findCachedViewById(ViewIds.title);
                            Intrinsics.checkExpressionValueIsNotNull(title1, "title");
                            title1.setVisibility(View.VISIBLE);
                            ImageView editSave = (ImageView) ConversationSettingsFragment.this._$_findCachedViewById(ViewIds.edit_save_title);
                            FragmentActivity activity = ConversationSettingsFragment.this.getActivity();
                            if (activity == null) {
                                Intrinsics.throwNpe();
                            }
                            // Restores the edit icon, tinted with the theme's accent color, to
                            // mark that the next click starts editing again.
                            editSave.setImageBitmap(ImageUtils.createTintedBitmap(activity, R.drawable.edit, getLayoutHelper(ConversationSettingsFragment.this).getAccentColor()));
                            ToastUtil.showLongToast(ConversationSettingsFragment.this.getActivity(), getStrings(ConversationSettingsFragment.this).getString("chat.message.title_change_success"));
                        }

                        @Override
                        public void onError(List<String> errors) {
                            ToastUtil.showToast(ConversationSettingsFragment.this.getActivity(), getStrings(ConversationSettingsFragment.this).getString("chat.message.title_change_error"));
                        }
                    }));
                } else {
                    // The flag is set first, so the next click saves. The title text is then
                    // swapped for an EditText prefilled with the current title. The button becomes
                    // a tinted confirm icon, and the input takes focus.
                    ConversationSettingsFragment.setEditingTitle(ConversationSettingsFragment.this, true);
                    EditText editTitle = (EditText) ConversationSettingsFragment.this._$_findCachedViewById(ViewIds.edit_title);
                    Intrinsics.checkExpressionValueIsNotNull(editTitle, "edit_title");
                    editTitle.setVisibility(View.VISIBLE);
                    TextView title = (TextView) ConversationSettingsFragment.this._$_findCachedViewById(ViewIds.title);
                    Intrinsics.checkExpressionValueIsNotNull(title, "title");
                    title.setVisibility(View.GONE);
                    EditText titleInput = (EditText) ConversationSettingsFragment.this._$_findCachedViewById(ViewIds.edit_title);
                    titleInput.setText(ConversationSettingsFragment.getConversation(ConversationSettingsFragment.this).getTitle());
                    ImageView editSave = (ImageView) ConversationSettingsFragment.this._$_findCachedViewById(ViewIds.edit_save_title);
                    FragmentActivity activity = ConversationSettingsFragment.this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    editSave.setImageBitmap(ImageUtils.createTintedBitmap(activity, R.drawable.modal_ok, getLayoutHelper(ConversationSettingsFragment.this).getAccentColor()));
                    ((EditText) ConversationSettingsFragment.this._$_findCachedViewById(ViewIds.edit_title)).requestFocus();
                }

            }
        }));
    }

    @Override
    public void loadData() {
        // Only applies the shared list defaults; no data is fetched here.
        RecyclerViewUtils.applyDefaults((RecyclerView)_$_findCachedViewById(ViewIds.list));
    }

    @Override
    public void refresh() {
        // Applies the theme's gradient, text and card styles, sets the localized labels for the
        // add-participants, participants and mute texts, sets the edit icon and hides the title
        // editor. Throws if the view is missing.
        ThemeStyler themer = this.getThemer();
        View rootView = this.getView();
        if(rootView == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
        themer.applyGradientBackground(rootView);
        EditText editTitle = (EditText)_$_findCachedViewById(ViewIds.edit_title);
        this.getThemer().applyTextBackgroundStyle(CollectionsKt.listOf(editTitle));
        themer = this.getThemer();
        RelativeLayout muteContainer = (RelativeLayout)_$_findCachedViewById(ViewIds.mute_container);
        Intrinsics.checkExpressionValueIsNotNull(muteContainer, "mute_container");
        themer.applyCardBackground(muteContainer);
        themer = this.getThemer();
        RelativeLayout titleContainer = (RelativeLayout)_$_findCachedViewById(ViewIds.title_container);
        Intrinsics.checkExpressionValueIsNotNull(titleContainer, "title_container");
        themer.applyCardBackground(titleContainer);
        themer = this.getThemer();
        TextView participantsLabel = (TextView)_$_findCachedViewById(ViewIds.participants_label);
        Intrinsics.checkExpressionValueIsNotNull(participantsLabel, "participants_label");
        themer.applyCardBackground((View) participantsLabel);
        themer = this.getThemer();
        RelativeLayout addUsers = (RelativeLayout)_$_findCachedViewById(ViewIds.add_users_card);
        Intrinsics.checkExpressionValueIsNotNull(addUsers, "add_users_card");
        TextView newGroup = (TextView)_$_findCachedViewById(ViewIds.new_group);
        // The card is styled with no primary texts and the new-group label as its only secondary
        // text.
        themer.applyCardStyle(addUsers, (List)CollectionsKt.emptyList(), (List)CollectionsKt.listOf(newGroup));
        ImageView editSave = (ImageView)_$_findCachedViewById(ViewIds.edit_save_title);
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        editSave.setImageBitmap(ImageUtils.createTintedBitmap(activity, R.drawable.edit, this.getThemer().getAccentColor()));
        TextView newGroup2 = (TextView)_$_findCachedViewById(ViewIds.new_group);
        Intrinsics.checkExpressionValueIsNotNull(newGroup2, "new_group");
        newGroup2.setText(this.getLocaliser().getString("chats.labels.add_participants"));
        TextView participantsLabel2 = (TextView)_$_findCachedViewById(ViewIds.participants_label);
        Intrinsics.checkExpressionValueIsNotNull(participantsLabel2, "participants_label");
        participantsLabel2.setText(this.getLocaliser().getString("chats.labels.participants"));
        TextView label = (TextView)_$_findCachedViewById(ViewIds.label);
        Intrinsics.checkExpressionValueIsNotNull(label, "label");
        label.setText(this.getLocaliser().getString("chats.labels.mute"));
        EditText editTitle2 = (EditText)_$_findCachedViewById(ViewIds.edit_title);
        Intrinsics.checkExpressionValueIsNotNull(editTitle2, "edit_title");
        editTitle2.setVisibility(View.GONE);
    }

    public static final void setEditingTitle(ConversationSettingsFragment fragment, boolean flag) {
        fragment.editingTitle = flag;
    }

    // Caches view lookups by id; returns null while there is no root view
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        // A cached null is treated as a miss, so an id that was not found before is looked up
        // again on the next call.
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                _$_findViewCache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override
    public void clearCache() {
        if (_$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }
}
