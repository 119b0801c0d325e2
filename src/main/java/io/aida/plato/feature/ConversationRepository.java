/*
 * Keeps conversations and messages in step between a remote API and two local stores for the
 * current attendee. Local reads run either directly on the caller's thread (getConversations,
 * findConversation) or inside an AsyncJob whose finish action forwards the result. Network methods
 * build a request through RequestFactory with the signed-in user, handle the reply in a
 * LevelResponseHandler, and report to a ResultCallback, passing null to onError on every failure.
 * fetchConversations is the point where the stores are synced: it replaces the stored conversation
 * set with the server's. The create, add, rename, remove and direct-message calls each run it
 * before they answer, so the local store already shows the change when the caller hears back.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.Builders;
import com.arasthel.asyncjob.AsyncJob;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.models.ConnectMessage;
import io.aida.plato.models.ConnectMessageList;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.FeedItemList;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.repository.ConversationUserRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ConversationRepository {
    /**
     * The attendee identity is read from preferences here and handed to the conversation store,
     * which every later read and write in this class goes through.
     */
    public ConversationRepository(Context context, OrganisationLevel level) {
        this.context = context;
        this.environment = level;
        this.session = new UserAuthService(this.context, this.environment);
        conversationStorage = new io.aida.plato.repository.ConversationRepository(this.context, environment, PreferenceStore.Companion.getAttendeeIdentity(this.context, environment));
        messageStorage = new ConversationUserRepository(this.context, "", environment);
    }

    private final Context context;
    private final OrganisationLevel environment;
    /**
     * Supplies the signed-in user for each request; the methods that test it stop with
     * onError(null) when it returns null.
     */
    private final UserAuthService session;
    /**
     * Local conversation store. fetchConversations rewrites it, the unread-count methods update
     * it, and getLocalStore exposes it.
     */
    private final io.aida.plato.repository.ConversationRepository conversationStorage;
    /**
     * Local user store. loadParticipants reads from it, and fetchUsers uses it only to parse the
     * server reply.
     */
    private final ConversationUserRepository messageStorage;

    /**
     * Reads the stored users in a background action. ParticipantsResultHandler then passes the
     * list to callback.onResult. No network request is made, and onError is never called from this
     * path.
     */
    public final void loadParticipants(final ResultCallback<UserList> callback) {
        // initialise background job
        AsyncJob.AsyncJobBuilder<UserList> builder = new AsyncJob.AsyncJobBuilder<>();
        // load from local storage
        builder.doInBackground(new AsyncJob.AsyncAction<UserList>() {
            @Override
            public UserList doAsync() {
                return ConversationRepository.this.messageStorage.getUsers();
            }
        });
        // report result to the caller
        builder.doWhenFinished(new ParticipantsResultHandler(callback));
        // build and start the job
        builder.create().start();
    }

    /**
     * Reads every stored conversation for the attendee on the calling thread. loadConversations
     * runs the same read inside a background job.
     */
    public final FeedItemList getConversations() {
        return this.conversationStorage.findAllForUser();
    }

    /**
     * Downloads the user list, then parses the body in a background job with the user store's
     * parser before calling onResult. A failed request becomes onError(null), and no parsing is
     * attempted.
     */
    public final void fetchUsers(final ResultCallback<UserList> callback) {
        // current user for the request
        final User user = this.session.getCurrentUser();
        String url = this.environment.buildUrl(
                null,
                "conversations/users"
        );
        Builders.Any.B request = RequestFactory.create(
                this.context.getApplicationContext(),
                this.environment,
                user
        )
                .fetch(url)
                ;
        // withResponse() makes Ion deliver the full response, not just the body string, to the
        // handler.
        request
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(environment) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onError(null);
                    }

                    @Override
                    protected void onSuccess(final String result) {
                        // initialise background job
                        AsyncJob.AsyncJobBuilder<UserList> builder = new AsyncJob.AsyncJobBuilder<>();
                        // parse the users from the response
                        builder.doInBackground(new AsyncJob.AsyncAction<UserList>() {
                            @Override
                            public UserList doAsync() {
                                // Parsing runs inside the background action. result is declared
                                // final so this anonymous class can capture it.
                                return ConversationRepository.this.messageStorage.parseUsers(result);
                            }
                        });
                        // report result to the caller
                        builder.doWhenFinished(
                                new AsyncJob.AsyncResultAction<UserList>() {
                                    @Override
                                    public void onResult(UserList actionResult) {
                                        callback.onResult(actionResult);
                                    }
                                }
                        );
                        // build and start the job
                        builder.create().start();
                    }
                });
    }

    /**
     * Downloads the user's conversations and makes the local store match them. Every returned
     * conversation is saved, and every stored one whose id is missing from the reply is deleted.
     * The callback gets the parsed server list, not a new read of storage. Example: stored ids a
     * and b, server returns b and c; b and c are saved, a is deleted, and the caller receives [b,
     * c].
     */
    public final void fetchConversations(final ResultCallback<FeedItemList> callback) {
        // current user for the request
        final User user = this.session.getCurrentUser();
        String url = this.environment.buildJsonUrl(
                "conversations"
        );
        Builders.Any.B request = RequestFactory.create(
                this.context.getApplicationContext(),
                this.environment,
                user
        )
                .fetch(url)
                ;
        request
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(environment) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onError(null);
                    }

                    @Override
                    protected void onSuccess(String result) {
                        // The reply is parsed as a JSON array, and the FeedItemList built from it
                        // is iterated below as Conversation objects.
                        final FeedItemList conversations = new FeedItemList(
                                JsonHelper.INSTANCE.parseJsonArray(result)
                        );

                        // collect stored conversations that the server no longer returns
                        Iterable storedConversations = conversationStorage.findAllForUser();
                        Collection removedConversations = new ArrayList();
                        // Each stored conversation triggers a linear scan of the server list, so
                        // the cost grows with the stored count times the returned count.
                        for (Object storedItem : storedConversations) {
                            Conversation stored = (Conversation) storedItem;
                            Conversation candidate;
                            Iterator iterator = conversations.iterator();
                            Object match;
                            // The loop leaves match null only when the iterator runs out.
                            // Otherwise it stops on the first candidate whose id equals the stored
                            // id. Intrinsics.areEqual compares null-safely, so two null ids count
                            // as equal.
                            do {
                                if (!iterator.hasNext()) {
                                    match = null;
                                    break;
                                }
                                match = iterator.next();
                                candidate = (Conversation) match;
                            } while (!Intrinsics.areEqual(candidate.getId(), stored.getId()));
                            // Example: a stored id a checked against server ids b and c never
                            // matches, so match stays null and a is queued for deletion.
                            Boolean missing = match == null;
                            if (missing) {
                                removedConversations.add(storedItem);
                            }
                        }
                        // Saving runs before deleting. The two sets share no ids, because a
                        // conversation is queued for removal only when no returned item has its
                        // id.
                        for (Conversation c : conversations) {
                            conversationStorage.save(c);
                        }
                        // The list is raw, but every element came from the stored Iterable and was
                        // already cast to Conversation above, so this cast holds.
                        for (Conversation c : (List<Conversation>) removedConversations) {
                            conversationStorage.delete(c);
                        }

                        callback.onResult(conversations);
                    }
                });
    }

    /**
     * Sets one conversation's unread count to zero. If it is not stored, conversations are
     * refreshed and the lookup is tried once more. If it is still missing, or the refresh fails,
     * nothing changes and nothing is reported.
     */
    public final void markAsRead(final String conversationId) {
        // This first lookup uses findById over the full stored list, while the retry below goes
        // through findConversation (findByItemId on the store).
        Conversation conversation = getConversations().findById(conversationId);

        // can we find the conversation?
        if (conversation != null) {
            conversationStorage.setUnread(conversation, 0);
        }
        else {
            // update conversations and then update unread count of conversation
            fetchConversations(new ResultCallback<FeedItemList>() {
                @Override
                public void onError(List<String> errors) {
                }

                @Override
                public void onResult(FeedItemList data) {
                    // try find conversation again now after data refresh
                    Conversation conversation = findConversation(conversationId);
                    if (conversation != null) {
                        conversationStorage.setUnread(conversation, 0);
                    }
                }
            });
        }
    }


    /**
     * Creates a group with the given title and participants, refreshes the local list, then
     * returns a Conversation built from the create response rather than from the refreshed list. A
     * failure in either request reports onError(null), so the caller can get an error even after
     * the server accepted the create.
     */
    public final void createGroupConversation(String title, UserList participants,  final ResultCallback<Conversation> callback) {
        // check user present
        User user = this.session.getCurrentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }

        Builders.Any.B request = RequestFactory.create(
                this.context.getApplicationContext(),
                this.environment,
                user
        )
                .fetch(environment.buildJsonUrl("conversations"));
        request.setMultipartParameter("is_group", "true");
        request.setMultipartParameter("title", title);
        // Joins participant ids with commas and no prefix or postfix. A limit of -1 means no
        // truncation, so "..." is never appended. Example: users with ids 4 and 9 give "4,9"; an
        // empty list gives no ids.
        request.setMultipartParameter("user_ids", CollectionsKt.joinToString(
                (Iterable)participants,
                ",",
                "",
                "",
                -1,
                "...",
                ParticipantIdSelectorAlt.INSTANCE
        ));

        request
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(environment) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onError(null);
                    }

                    // result is final because the nested refresh callback reads the create
                    // response only after fetchConversations reports back.
                    @Override
                    protected void onSuccess(final String result) {
                        // refresh conversations before returning the created conversation
                        fetchConversations(new ResultCallback<FeedItemList>() {
                            @Override
                            public void onError(List<String> errors) {
                                callback.onError(null);
                            }

                            @Override
                            public void onResult(FeedItemList data) {
                                // build the conversation from the response
                                callback.onResult(new Conversation(JsonHelper.INSTANCE.parseJsonObject(result)));
                            }
                        });
                    }
                });
    }

    /**
     * Runs getConversations in a background job and hands the list to
     * ConversationListResultHandler, which dispatches it through the GuardedDispatcher with a true
     * flag.
     */
    public void loadConversations(final GuardedDispatcher<FeedItemList> callback) {
        // initialise background job
        AsyncJob.AsyncJobBuilder<FeedItemList> builder = new AsyncJob.AsyncJobBuilder<>();
        // load from local storage
        builder.doInBackground(new AsyncJob.AsyncAction<FeedItemList>() {
            @Override
            public FeedItemList doAsync() {
                return ConversationRepository.this.getConversations();
            }
        });
        // report result to the caller
        builder.doWhenFinished(new ConversationListResultHandler(callback));
        // build and start the job
        builder.create().start();
    }

    /**
     * Sends the comma-joined ids of the new users to the conversation's conversation_users path,
     * then refreshes the list the same way as createGroupConversation. It returns the Conversation
     * parsed from this request's reply.
     */
    public final void addParticipants(String conversationId, UserList participants, final ResultCallback<Conversation> callback) {
        // check user present
        User user = this.session.getCurrentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }

        final String userIds = CollectionsKt.joinToString(
                (Iterable)participants,
                ",",
                "",
                "",
                -1,
                "...",
                ParticipantIdSelector.INSTANCE
        );
        // Example: conversationId "c5" gives the path "conversations/c5/conversation_users".
        String url = environment.buildUrl(
                "",
                "conversations/" + conversationId + "/conversation_users"
        );
        Builders.Any.B request = RequestFactory.create(
                this.context.getApplicationContext(),
                this.environment,
                user
        )
                .fetch(url);
        request.setMultipartParameter("user_ids", userIds);

        request
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(environment) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onError(null);
                    }

                    @Override
                    protected void onSuccess(final String result) {
                        // refresh conversations before returning the updated conversation
                        fetchConversations(new ResultCallback<FeedItemList>() {
                            @Override
                            public void onError(List<String> errors) {
                                callback.onError(null);
                            }

                            @Override
                            public void onResult(FeedItemList data) {
                                // build the conversation from the response
                                callback.onResult(new Conversation(JsonHelper.INSTANCE.parseJsonObject(result)));
                            }
                        });
                    }
                });
    }

    /**
     * Sends the new title with put to conversations/<id>, refreshes the list, and returns the
     * Conversation parsed from the rename reply.
     */
    public final void renameConversation(String conversationId, String title, final ResultCallback<Conversation> callback) {
        // check user present
        User user = this.session.getCurrentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }

        String url = environment.buildUrl(
                "",
                "conversations/" + conversationId
        );
        Builders.Any.B request = RequestFactory.create(
                this.context.getApplicationContext(),
                this.environment,
                user
        )
                .put(url);
        request.setMultipartParameter("title", title);

        request
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(environment) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onError(null);
                    }

                    @Override
                    protected void onSuccess(final String result) {
                        // refresh conversations before returning the updated conversation
                        fetchConversations(new ResultCallback<FeedItemList>() {
                            @Override
                            public void onError(List<String> errors) {
                                callback.onError(null);
                            }

                            @Override
                            public void onResult(FeedItemList data) {
                                // build the conversation from the response
                                callback.onResult(new Conversation(JsonHelper.INSTANCE.parseJsonObject(result)));
                            }
                        });
                    }
                });
    }

    /**
     * Removes one participant through a delete on conversation_users/<participant id>, refreshes,
     * and returns the Conversation parsed from the delete reply. participant must be non-null,
     * because its id is read directly.
     */
    public final void removeParticipant(String conversationId, User participant, final ResultCallback<Conversation> callback) {
        // check user present
        User user = this.session.getCurrentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }

        // Example: conversation "c5" and participant id "u3" give
        // "conversations/c5/conversation_users/u3".
        String url = environment.buildUrl(
                "",
                "conversations/" + conversationId + "/conversation_users/" + participant.getId()
        );
        Builders.Any.B request = RequestFactory.create(
                this.context.getApplicationContext(),
                this.environment,
                user
        )
                .delete(url);

        request
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(environment) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onError(null);
                    }

                    @Override
                    protected void onSuccess(final String result) {
                        // refresh conversations before returning the updated conversation
                        fetchConversations(new ResultCallback<FeedItemList>() {
                            @Override
                            public void onError(List<String> errors) {
                                callback.onError(null);
                            }

                            @Override
                            public void onResult(FeedItemList data) {
                                // build the conversation from the response
                                callback.onResult(new Conversation(JsonHelper.INSTANCE.parseJsonObject(result)));
                            }
                        });
                    }
                });
    }

    /**
     * Sends is_muted as "true" or "false". On success it passes back the conversation id rather
     * than the response body. The local store is not refreshed here.
     */
    public final void setMuted(final String conversationId, final boolean muted, final ResultCallback<String> callback) {
        // check user present
        final User user = this.session.getCurrentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        String url = environment.buildJsonUrl(
                String.format("conversations/%s/mute", conversationId)
        );
        Builders.Any.B request = RequestFactory.create(
                this.context.getApplicationContext(),
                this.environment,
                user
        )
                .fetch(url)
                ;

        request.setMultipartParameter("is_muted", String.valueOf(muted));

        request
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(environment) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onError(null);
                    }

                    @Override
                    protected void onSuccess(String result) {
                        callback.onResult(conversationId);
                    }
                });
    }

    /**
     * Fetches one conversation with get and builds it from the JSON object reply. The result is
     * returned only and is not saved to the local store.
     */
    public final void fetchConversation(String conversationId, final ResultCallback<Conversation> callback) {
        // check user present
        final User user = this.session.getCurrentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }

        String url = environment.buildJsonUrl(
                String.format("conversations/%s", conversationId)
        );
        RequestFactory.create(
                this.context.getApplicationContext(),
                this.environment,
                user
        )
                .get(url)
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(environment) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onError(null);
                    }

                    @Override
                    protected void onSuccess(String result) {
                        callback.onResult(new Conversation(JsonHelper.INSTANCE.parseJsonObject(result)));
                    }
                });

    }

    /**
     * Requests a conversation's messages with count=100 and the before and after markers in the
     * query string, and returns them as a ConnectMessageList parsed from a JSON array.
     */
    public final void fetchConnectMessages(Conversation conversation, String before, String after, final ResultCallback<ConnectMessageList> callback) {
        // current user for the request
        final User user = this.session.getCurrentUser();

        String pattern = environment.buildJsonUrl(String.format("conversations/%s/connect_messages", conversation.getId()));
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        // The query is appended to the built path before formatting. Example: before "m10" and
        // after "m2" give "...connect_messages?count=100&before=m10&after=m2". String.format
        // writes a null marker as the text null.
        String url = String.format(pattern + "?count=100&before=%s&after=%s", Arrays.copyOf(new Object[]{before, after}, 2));

        Builders.Any.B request = RequestFactory.create(
                this.context.getApplicationContext(),
                this.environment,
                user
        )
                .fetch(url)
                ;

        request
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(environment) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onError(null);
                    }

                    @Override
                    protected void onSuccess(String result) {
                        callback.onResult(new ConnectMessageList(JsonHelper.INSTANCE.parseJsonArray(result)));
                    }
                });
    }

    /**
     * Posts the trimmed text to the conversation's connect_messages path and returns the
     * ConnectMessage parsed from the reply. The conversation list is not refreshed.
     */
    public final void postConnectMessage(String post, Conversation conversation, final ResultCallback<ConnectMessage> callback) {
        // check user present
        final User user = this.session.getCurrentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }

        String url = environment.buildJsonUrl(
                String.format("conversations/%s/connect_messages", conversation.getId())
        );
        Builders.Any.B request = RequestFactory.create(
                this.context.getApplicationContext(),
                this.environment,
                user
        )
                .fetch(url)
                ;

        // trim() strips leading and trailing whitespace, so post must be non-null.
        request.setMultipartParameter("text", post.trim());

        request
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(environment) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onError(null);
                    }

                    @Override
                    protected void onSuccess(String result) {
                        callback.onResult(new ConnectMessage(JsonHelper.INSTANCE.parseJsonObject(result)));
                    }
                });
    }

    /**
     * Adds one to a conversation's stored unread count, for example 3 becomes 4. If the
     * conversation is not stored, the list is refreshed and the lookup is tried once more. A
     * failed refresh or a still-missing id leaves all counts unchanged.
     */
    public final void incrementUnreadCount(final String conversationId) {
        Conversation conversation = findConversation(conversationId);

        // can we find the conversation?
        if (conversation != null) {
            int count = conversation.getUnreadCount();
            conversationStorage.setUnread(conversation, count + 1);
        }
        else {
            // update conversations and then update unread count of conversation
            fetchConversations(new ResultCallback<FeedItemList>() {
                @Override
                public void onError(List<String> errors) {
                }

                @Override
                public void onResult(FeedItemList data) {
                    // try find conversation again now after data refresh
                    Conversation conversation = findConversation(conversationId);
                    if (conversation != null) {
                        int count = conversation.getUnreadCount();
                        conversationStorage.setUnread(conversation, count + 1);
                    }
                }
            });
        }
    }

    /**
     * Posts the trimmed text with a to_user recipient id to the conversations path, then refreshes
     * the list so the conversation is stored locally. Finally it returns the raw response body
     * string.
     */
    public final void sendDirectMessage(String post, String toUserId, final ResultCallback<String> callback) {
        // check user present
        final User user = this.session.getCurrentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }

        String url = environment.buildJsonUrl(
                "conversations"
        );
        Builders.Any.B request = RequestFactory.create(
                this.context.getApplicationContext(),
                this.environment,
                user
        )
                .fetch(url)
                ;

        request.setMultipartParameter("text", post.trim());
        request.setMultipartParameter("to_user", toUserId);

        request
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(environment) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onError(null);
                    }

                    @Override
                    protected void onSuccess(final String result) {
                        // refresh conversations before returning the response
                        fetchConversations(new ResultCallback<FeedItemList>() {
                            @Override
                            public void onError(List<String> errors) {
                                callback.onError(null);
                            }

                            @Override
                            public void onResult(FeedItemList data) {
                                // return the response body
                                callback.onResult(result);
                            }
                        });
                    }
                });
    }

    /**
     * Same as loadParticipants: stored users only, no network request.
     */
    public final void loadUsers(ResultCallback<UserList> callback) {
        loadParticipants(callback);
    }

    /**
     * Same as fetchUsers.
     */
    public final void refreshUsers(ResultCallback<UserList> callback) {
        fetchUsers(callback);
    }

    /**
     * Same as fetchConversations, so it also rewrites the local store.
     */
    public final void refreshConversations(ResultCallback<FeedItemList> callback) {
        fetchConversations(callback);
    }

    /**
     * Same as findConversation.
     */
    public final Conversation getConversation(String conversationId) {
        return findConversation(conversationId);
    }

    /**
     * Returns the live store field itself, so writes through it are seen by every lookup in this
     * class.
     */
    public final io.aida.plato.repository.ConversationRepository getLocalStore() {
        return conversationStorage;
    }

    /**
     * Looks up one stored conversation by item id. markAsRead and incrementUnreadCount test the
     * result for null to decide whether to refresh first.
     */
    public final Conversation findConversation(String conversationId) {
        return this.conversationStorage.findByItemId(conversationId);
    }
}
