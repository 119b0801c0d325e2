/*
 * Shows one chat conversation and lets the user send messages, either into an existing
 * conversation or as a first direct message that creates one. The arguments read in onCreate pick
 * the mode. With a conversation_id, the conversation and its messages are loaded through
 * ConversationRepository; without one, the first send goes to to_id. Fetched messages are kept in
 * `messages` and fed into a freshly built MessagesListAdapter, which pages further through its
 * load-more listener. While the fragment is resumed, an ActionCable consumer is subscribed to the
 * conversation's channel, and loading and retry overlays swap with the message container as
 * fetches start, succeed or fail.
 */
package io.aida.plato.activities.chats

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.Channel
import com.hosopy.actioncable.Consumer
import com.hosopy.actioncable.Subscription
import com.pnikosis.materialishprogress.ProgressWheel
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.Plato
import io.aida.plato.base.BaseFragment
import io.aida.plato.base.Loadable
import io.aida.plato.components.chatkit.messages.MessagesList
import io.aida.plato.components.chatkit.messages.MessagesListAdapter
import io.aida.plato.feature.ConversationRepository
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.ConnectMessage
import io.aida.plato.models.ConnectMessageList
import io.aida.plato.models.Conversation
import io.aida.plato.models.FeedItemList
import io.aida.plato.models.User
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.SafeRunner
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import org.greenrobot.eventbus.EventBus
import java.net.URI
import java.util.Arrays

class ConversationFragment : BaseFragment(), Loadable {
    internal var messagesAdapter: MessagesListAdapter<ConnectMessage>? = null
    internal lateinit var currentUser: User
    private var chatService: ConversationRepository? = null
    private var loadingContainer: View? = null
    private var conversation: Conversation? = null
    /**
     * Holds the messages in adapter order. A sent message is inserted at index 0 and the adapter
     * start, and loaded pages go at the end of both, so the two lists stay aligned.
     */
    internal var messages: ConnectMessageList = ConnectMessageList()
    private var loadingOverlay: View? = null
    private var container: View? = null
    private var messagesList: MessagesList? = null
    private var messageInput: EditText? = null
    private var editContainer: View? = null
    private var sendButton: ImageView? = null
    private var progressWheel3: ProgressWheel? = null
    private var loadingText: TextView? = null
    private var retryOverlay: View? = null
    private var retryButton: Button? = null
    private var retryContainer: View? = null
    private var retryText: TextView? = null
    /**
     * Set while a send request is in flight, so repeated taps on the send button are ignored until
     * the callback clears it.
     */
    private var sending = false
    private var conversationId: String? = null
    private var toId: String? = null
    internal var modalActivity: ConversationModalActivity? = null
    /**
     * A new consumer is created on every connectConsumer call and replaces this reference; only
     * the latest one is disconnected in onPause.
     */
    private var consumer: Consumer? = null
    private var subscription: Subscription? = null

    private val uri: URI = URI(AppConfig.AndroidVersion.cableUrl)
    /**
     * Shared between connections: connectConsumer overwrites reconnection and headers on it each
     * time before creating a consumer.
     */
    private val options = Consumer.Options()

    override fun onPause() {
        // Plato.versionName carries the open conversation's id only while resumed, and is cleared
        // here before the socket is closed.
        Plato.versionName = null
        this.disconnectConsumer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Plato.versionName = conversation?.id
        // Does nothing if the conversation is still unknown; loadConversation connects later once
        // the conversation is found.
        this.connectConsumer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds a new adapter on every call and replaces the list's adapter, seeding it with all of
     * `messages`. This is why each full fetch calls it again instead of updating the old adapter.
     */
    private fun setupMessagesList() {
        val layoutManager = LinearLayoutManager(this@ConversationFragment.activity)
        // Stacking from the end keeps the layout anchored at the bottom of the list.
        layoutManager.setStackFromEnd(true)
        messagesAdapter = MessagesListAdapter(currentUser.id, ConversationFragmentSetDataClosure, themer, localiser)
        messagesList!!.setAdapter(messagesAdapter)
        messagesAdapter!!.addToEnd(this@ConversationFragment.messages, false)

        // Each page request passes messages.lastMessageId, so the cursor moves as every loaded
        // page is appended to `messages` as well as to the adapter.
        messagesAdapter!!.setLoadMoreListener { page, totalItemsCount ->
            chatService!!.fetchConnectMessages(conversation!!, messages.lastMessageId, "", object : ResultCallback<ConnectMessageList> {
                override fun onSuccess(updatedMessages: ConnectMessageList) {
                    messages.addAll(updatedMessages)
                    messagesAdapter!!.addToEnd(updatedMessages, true)
                }

                override fun onError(errors: List<String>?) {
                    ToastUtil.showToast(activity, localiser.getString("chat.message.messages_load_error"))
                }
            })
        }
    }

    /**
     * Sets the modal activity's title to the conversation's display title for the current user,
     * run through SafeRunner.runSafely. It needs `conversation` to be non-null when called.
     */
    private fun setupBackHandler() {
        SafeRunner.runSafely(object : Refreshable {
            override fun refresh() {
                modalActivity?.setTitle(conversation!!.getDisplayTitle(currentUser.id))
            }
        })
    }

    private fun disconnectConsumer() {
        consumer?.disconnect()
    }

    /**
     * Handlers are registered on the subscription before connect() so no channel events are
     * missed. Each handler receives the conversation and this fragment.
     */
    private fun connectConsumer() {
        conversation?.let { conversation ->
            options.reconnection = true
            // The current user's auth header is recomputed on each connect rather than cached in
            // the options.
            options.headers = mapOf("Authorization" to currentUser.getAuthHeader())
            consumer = ActionCable.createConsumer(uri, options)

            consumer?.let {
                val channel = Channel("ConversationChannel")
                // The channel is scoped to one conversation through the conversation_id parameter.
                channel.addParam("conversation_id", conversation.id)
                subscription = it.subscriptions.create(channel)
                subscription?.onConnected(ConnectedHandler(conversation, this))
                subscription?.onDisconnected(DisconnectedHandler(conversation, this))
                subscription?.onFailed(FailedHandler(conversation, this))
                subscription?.onRejected(RejectedHandler(conversation, this))
                subscription?.onReceived(ReceivedHandler(conversation, this))
                it.connect()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The level argument is required and parsed from JSON; a missing argument throws here.
        val args = arguments!!
        val level = OrganisationLevel.factory.fromJson(JsonHelper.parseJsonObject(args.getString("level")!!))
        conversationId = args.getString("conversation_id")
        args.getString("feature_id")
        toId = args.getString("to_id")
        currentUser = userService.currentUser!!
        chatService = ConversationRepository(activity!!, level!!)

        // Without a conversation id the fragment stays in direct-message mode until the first
        // successful send creates a conversation.
        if (conversationId != null) {
            // This may leave `conversation` null, in which case loadConversation falls back to
            // fetching the full conversation list.
            conversation = chatService!!.findConversation(conversationId!!)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.conversation
    }

    override fun initViews() {
        // With a blank id there is nothing to load, and the list starts empty.
        if (StringUtils.isNotBlank(conversationId)) {
            loadConversation(true)
        }
        this@ConversationFragment.setupMessagesList()
        hideProgressWheel()
    }

    /**
     * Once the progress indicator is hidden, the conversation is marked read and a ConversationId
     * event is posted on the default EventBus for any subscribers.
     */
    override fun onProgressHidden() {
        if (StringUtils.isNotBlank(conversationId)) {
            chatService!!.markAsRead(conversationId!!)
            EventBus.getDefault().post(ConversationId(conversationId!!))
        }
    }

    /**
     * Relies on the views looked up in loadData; run earlier, the non-null assertions would throw.
     */
    override fun refresh() {
        themer.applyAccentButtonStyle(Arrays.asList(retryButton!!))
        themer.applyCardStyle(retryContainer!!, Arrays.asList(retryText!!), mutableListOf())
        themer.applyCardStyle(loadingContainer!!, Arrays.asList(loadingText!!), mutableListOf())
        themer.applyCardBackground(editContainer!!)

        themer.applyTextStyle(Arrays.asList<TextView>(messageInput!!))
        messageInput!!.setHintTextColor(themer.getPrimaryTextColor())
        sendButton!!.setImageBitmap(ImageUtils.getTintedBitmap(activity!!, R.drawable.chat_send, themer.getPrimaryTextColor()))
        themer.applyGradientBackground(view!!)
        progressWheel3!!.setBarColor(themer.getPrimaryTextColor())
    }

    override fun setupViews() {
        sendButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ignores taps while a send is in progress; the alpha of 0.5 below marks the
                // button as busy.
                if (sending) return
                val content = messageInput!!.text.toString()
                if (StringUtils.isBlank(content)) {
                    ToastUtil.showAlertToast(activity, localiser.getString("chat.message.no_message_error"))
                } else {
                    sendButton!!.alpha = 0.5f
                    sending = true
                    // No conversation yet: the message is sent directly to toId, and the JSON
                    // response describes the newly created conversation.
                    if (StringUtils.isBlank(conversationId)) {
                        chatService!!.sendDirectMessage(content, toId!!, object : ResultCallback<String> {
                            override fun onSuccess(updatedConversation: String) {
                                sendButton!!.alpha = 1f
                                sending = false
                                JsonHelper.parseJsonObject(updatedConversation)
                                // Switches this fragment into conversation mode. From here on,
                                // sends use postConnectMessage and the live channel can subscribe.
                                conversation = Conversation(JsonHelper.parseJsonObject(updatedConversation))
                                conversationId = conversation?.id
                                messageInput!!.setText("")
                                Plato.versionName = conversation?.id
                                // Reloads the message list without overlays, then opens the socket
                                // for the new conversation.
                                this@ConversationFragment.refreshMessages(false)
                                this@ConversationFragment.connectConsumer()
                            }

                            override fun onError(errors: List<String>?) {
                                // Re-enable sending so the user can retry
                                sendButton?.alpha = 1f
                                sending = false
                                ToastUtil.showToast(activity, localiser.getString("chat.send_message.error"))
                            }

                        })
                    } else {
                        chatService!!.postConnectMessage(content, conversation!!, object : ResultCallback<ConnectMessage> {

                            override fun onSuccess(message: ConnectMessage) {
                                sendButton!!.alpha = 1f
                                sending = false
                                // Inserts the posted message at the front of both `messages` and
                                // the adapter, keeping their order aligned.
                                messages.add(0, message)
                                messagesAdapter!!.addToStart(message, true)
                                messageInput!!.setText("")
                            }

                            override fun onError(errors: List<String>?) {
                                // Re-enable sending so the user can retry
                                sendButton?.alpha = 1f
                                sending = false
                                ToastUtil.showToast(activity, localiser.getString("chat.send_message.error"))
                            }
                        })
                    }
                }
            }

        })
        // Retry repeats the full load with the progress overlay shown.
        retryButton?.setOnClickListener {
            loadConversation(true)
        }
        this@ConversationFragment.setupMessagesList()
    }

    /**
     * Looks up every view used elsewhere; refresh, setupViews and loadConversation all assume
     * these fields are set.
     */
    override fun loadData() {
        // Views
        messagesList = view!!.findViewById<View>(R.id.list) as MessagesList
        container = view!!.findViewById(R.id.container)
        loadingOverlay = view!!.findViewById(R.id.loading_overlay)
        loadingContainer = view!!.findViewById(R.id.loading_container)
        loadingText = view!!.findViewById<View>(R.id.loading_text) as TextView
        progressWheel3 = view!!.findViewById<View>(R.id.progress_wheel) as ProgressWheel

        retryOverlay = view!!.findViewById(R.id.retry_overlay)
        retryContainer = view!!.findViewById(R.id.retry_container)
        retryText = view!!.findViewById<View>(R.id.retry_text) as TextView
        retryButton = view!!.findViewById<View>(R.id.retry) as Button

        sendButton = view!!.findViewById<View>(R.id.send) as ImageView
        messageInput = view!!.findViewById<View>(R.id.text) as EditText
        editContainer = view!!.findViewById(R.id.edit_container)


        // Both overlays start hidden until a load explicitly shows one.
        loadingOverlay?.visibility = View.GONE
        retryOverlay?.visibility = View.GONE
    }

    /**
     * When `conversation` is null, fetches all conversations and searches by conversationId. If
     * none matches, the retry overlay is shown instead of the message list.
     */
    private fun loadConversation(showProgress: Boolean) {
        if (conversation == null) {
            if (showProgress) {
                container!!.visibility = View.GONE
                retryOverlay!!.visibility = View.GONE
                loadingOverlay!!.visibility = View.VISIBLE
                progressWheel3!!.spin()
            }
            chatService!!.fetchConversations(object : ResultCallback<FeedItemList> {
                override fun onSuccess(conversations: FeedItemList) {
                    // The callback can arrive after the fragment is detached, so it returns early
                    // to avoid touching views.
                    if (!this@ConversationFragment.isAttached()) return
                    conversation = conversations.findById(conversationId!!)
                    if (conversation != null) {
                        this@ConversationFragment.setupBackHandler()
                        refreshMessages(showProgress)
                        // onResume may already have run while `conversation` was null, so the
                        // socket connects here, but only if the fragment is currently resumed.
                        if (this@ConversationFragment.isResumed) {
                            this@ConversationFragment.connectConsumer()
                        }
                    } else {
                        loadingOverlay!!.visibility = View.GONE
                        retryOverlay!!.visibility = View.VISIBLE
                    }
                }

                override fun onError(errors: List<String>?) {
                    if (!this@ConversationFragment.isAttached()) return
                    loadingOverlay!!.visibility = View.GONE
                    retryOverlay!!.visibility = View.VISIBLE
                }
            })

        } else {
            // The conversation came from onCreate's lookup, so messages are fetched directly.
            this@ConversationFragment.refreshMessages(showProgress)
            setupBackHandler()
        }
    }


    /**
     * With showProgress, the container is hidden behind the loading overlay until the first page
     * arrives. Without it, messages are swapped in silently. Both paths show the retry overlay on
     * error.
     */
    private fun refreshMessages(showProgress: Boolean) {

        if (showProgress) {
            container!!.visibility = View.GONE
            retryOverlay!!.visibility = View.GONE
            loadingOverlay!!.visibility = View.VISIBLE
            progressWheel3!!.spin()
            // Empty cursor arguments request the first page; the result replaces `messages` rather
            // than appending to it.
            chatService!!.fetchConnectMessages(conversation!!, "", "", object : ResultCallback<ConnectMessageList> {
                override fun onSuccess(updatedMessages: ConnectMessageList) {
                    if (!this@ConversationFragment.isAttached()) return
                    messages = updatedMessages
                    this@ConversationFragment.setupMessagesList()
                    loadingOverlay!!.visibility = View.GONE
                    container!!.visibility = View.VISIBLE
                }

                override fun onError(errors: List<String>?) {
                    ToastUtil.showToast(this@ConversationFragment.activity, localiser.getString("chat.message.messages_load_error"))
                    loadingOverlay!!.visibility = View.GONE
                    retryOverlay!!.visibility = View.VISIBLE
                }
            })
        } else {
            chatService!!.fetchConnectMessages(conversation!!, "", "", object : ResultCallback<ConnectMessageList> {
                override fun onSuccess(updatedMessages: ConnectMessageList) {
                    this@ConversationFragment.messages = updatedMessages
                    this@ConversationFragment.setupMessagesList()
                }

                override fun onError(errors: List<String>?) {
                    ToastUtil.showToast(this@ConversationFragment.activity, localiser.getString("chat.message.messages_load_error"))
                    loadingOverlay!!.visibility = View.GONE
                    retryOverlay!!.visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * Returns the settings drawable resource id.
     */
    override fun size(): Int {
        return R.drawable.modal_settings
    }

    /**
     * Opens the conversation settings modal with the level, an empty feature_id and the
     * conversation serialised with toString, then reports success with an empty string. If
     * `conversation` is null, nothing happens and the callback is never invoked.
     */
    override fun load(callback: ResultCallback<Any>) {
        conversation?.let {
            val intent = Intent(context, ConversationSettingsModalActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.withLevel(level)
            intentBuilder.putString("feature_id", "")
            intentBuilder.putString("conversation", it.toString())
            intentBuilder.apply()
            modalActivity?.startActivity(intent)
            callback.onSuccess("")
        }

    }

    /**
     * The modal activity is used for the title in setupBackHandler and to launch settings in load;
     * both calls are skipped while it is null.
     */
    fun setModalActivity(modalActivity: ConversationModalActivity) {
        this.modalActivity = modalActivity
    }
}
