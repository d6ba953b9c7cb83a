/*
 * Base for collections. It tracks each instance's lifecycle under a lock. Once registerHandlers
 * runs, it subscribes to the session's connection and channel events and turns each one into a
 * call to an abstract or open hook, tagged with a CollectionEventSource. Subclasses implement the
 * required hooks, call registerHandlers to start receiving events, and call ensureInitialized
 * before work that needs a finished initialization. dispose marks the collection DISPOSED and then
 * removes both handlers by their per-instance keys. Channel events for channels that are not
 * GroupChannel are dropped before any hook runs.
 */
package app.collection

import app.broadcast.dispatch.ChannelMessageHandler
import app.channel.BaseChannel
import app.channel.ChannelType
import app.channel.GroupChannel
import app.chat.core.AppSession
import app.chat.sender.RestrictedUser
import app.chat.sender.User
import app.core.ChatClient
import app.emoji.BaseMessage
import app.error.ChatException
import app.listener.ConnectionStateListener
import app.log.Logger
import java.util.UUID

/**
 * Parent class of collections that handles the collection lifecycle and the connection and channel events.
 */
sealed class BaseCollection {
    /**
     * Session whose connection broadcaster and channel manager hold this collection's handlers. It
     * is fixed at construction.
     */
    val context: AppSession
    /**
     * A random suffix per instance makes both handler keys differ between collections, so removing
     * by key targets only this instance's handlers.
     */
    private val handlerSuffix: String = UUID.randomUUID().toString()
    private val connectionHandlerId: String = "COLLECTION_CONNECTION_HANDLER_ID_$handlerSuffix"
    private val channelHandlerId: String = "COLLECTION_CHANNEL_HANDLER_ID_$handlerSuffix"
    /**
     * Starts at CREATED. It is read and written only through getLifecycle and setLifecycle, and
     * both hold lock.
     */
    private var lifecycle = CollectionLifecycle.CREATED

    /**
     * Monitor that guards lifecycle. It is protected, so subclasses can synchronize on the same
     * object.
     */
    @JvmField
    protected val lock = Any()


    /**
     * Creates a collection bound to the given context.
     */
    protected constructor(context: AppSession) {
        this.context = context
    }

    /**
     * Reads under lock, so a state set on another thread is seen here.
     */
    internal fun getLifecycle(): CollectionLifecycle = synchronized(lock) { lifecycle }

    /**
     * Logs each transition and replaces the state without any ordering check, so any state may
     * follow any other.
     */
    @JvmSynthetic
    internal fun setLifecycle(collectionLifecycle: CollectionLifecycle) {
        synchronized(lock) {
            Logger.dev("set lifeCycle: $collectionLifecycle")
            lifecycle = collectionLifecycle
        }
    }

    /**
     * Compares enum identity. It is true only after dispose or after an explicit set to DISPOSED.
     */
    @JvmSynthetic
    protected fun isDisposed(): Boolean {
        return getLifecycle() === CollectionLifecycle.DISPOSED
    }

    /**
     * Logs the state at info level on every call. Only INITIALIZED returns true, so
     * INITIALIZED_CACHE still counts as not initialized.
     */
    @JvmSynthetic
    protected fun isInitialized(): Boolean {
        Logger.info("BaseCollection lifecycle: ${getLifecycle()}")
        return getLifecycle() === CollectionLifecycle.INITIALIZED
    }

    /**
     * Throws code 800600 when DISPOSED, and 800100 when CREATED or INITIALIZED_CACHE.
     * INITIALIZE_STARTED reaches the empty branch and returns without throwing, as INITIALIZED
     * does.
     */
    @Throws(ChatException::class)
    @JvmSynthetic
    protected fun ensureInitialized() {
        if (!isInitialized()) {
            when (getLifecycle()) {
                CollectionLifecycle.DISPOSED -> throw ChatException(
                    "Collection has been disposed.",
                    800600
                )
                CollectionLifecycle.CREATED, CollectionLifecycle.INITIALIZED_CACHE -> throw ChatException(
                    "Collection has not been initialized.",
                    800100
                )

                else -> {}
            }
        }
    }

    /**
     * Sets DISPOSED before removing the handlers, so an event delivered in between already finds
     * isDisposed() true. An override that skips super leaves the handlers registered.
     */
    open fun dispose() {
        setLifecycle(CollectionLifecycle.DISPOSED)
        unregisterHandlers()
    }

    /**
     * Registers both handlers under this instance's keys; no hook below fires until this runs.
     * Calling it again reuses the same keys.
     */
    open fun registerHandlers() {
        // Connection events.
        context.connectionHandlerBroadcaster.putWithKey(
            connectionHandlerId,
            object : ConnectionStateListener {
                // Only reconnect start and reconnect success reach the collection. The failure,
                // disconnect and connect callbacks here are empty.
                override fun onReconnectStarted() {
                    this@BaseCollection.onReconnectStarted()
                }

                override fun onReconnectFailed() {

                }

                override fun onDisconnected(userId: String) {

                }

                override fun onReconnectSucceeded() {
                    // A successful reconnect is routed to onReconnected, so subclasses refresh.
                    this@BaseCollection.onReconnected()
                }

                override fun onConnected(userId: String) {
                }

            }, true
        )

        // Channel events, each forwarded with its event source.
        context.channelManager.addHandler(
            channelHandlerId,
            object : ChannelMessageHandler() {
                // Callbacks that already receive a GroupChannel are forwarded without a type
                // check.
                override fun onChannelEntered(channel: GroupChannel) {
                    onChannelChanged(CollectionEventSource.EVENT_READ_STATUS_UPDATED, channel)
                }

                override fun onChannelExited(channel: GroupChannel) {
                    onChannelChanged(CollectionEventSource.EVENT_TYPING_STATUS_UPDATED, channel)
                }

                override fun onUserInvited(
                    channel: GroupChannel,
                    inviter: User?,
                    invitee: User
                ) {
                    onLeaveChannel(
                        CollectionEventSource.EVENT_USER_DECLINED_INVITATION,
                        channel,
                        invitee
                    )
                }

                override fun onUserJoined(channel: GroupChannel, user: User) {
                    onChannelChanged(CollectionEventSource.EVENT_USER_JOINED, channel)
                }

                // Goes through onLeaveChannel: a leave by the current user reaches onSelfLeft, and
                // a leave by any other member reaches onChannelChanged.
                override fun onUserLeft(channel: GroupChannel, user: User) {
                    onLeaveChannel(
                        CollectionEventSource.EVENT_USER_LEFT, channel, user
                    )
                }

                // The inviter and the invitee list are not passed on; only the channel reaches the
                // hook.
                override fun onUsersInvited(
                    channel: GroupChannel, inviter: User?, invitees: List<User>
                ) {
                    onChannelChanged(
                        CollectionEventSource.EVENT_USER_RECEIVED_INVITATION,
                        channel
                    )
                }


                // Callbacks typed with BaseChannel forward only GroupChannel instances. Any other
                // channel type produces no hook call.
                override fun onChannelChanged(channel: BaseChannel) {
                    if (channel is GroupChannel) {
                        onChannelChanged(CollectionEventSource.EVENT_CHANNEL_CHANGED, channel)
                    }
                }

                // Only a URL and a type arrive here, so the check on ChannelType.GROUP replaces
                // the instance check. The hook receives just the URL.
                override fun onChannelDeleted(channelUrl: String, channelType: ChannelType) {
                    if (channelType == ChannelType.GROUP) {
                        onChannelDeleted2(
                            CollectionEventSource.EVENT_CHANNEL_DELETED, channelUrl
                        )
                    }
                }

                override fun onChannelFrozen(channel: BaseChannel) {
                    if (channel is GroupChannel) {
                        onChannelChanged(CollectionEventSource.EVENT_CHANNEL_FROZEN, channel)
                    }
                }

                override fun onChannelUnfrozen(channel: BaseChannel) {
                    if (channel is GroupChannel) {
                        onChannelChanged(CollectionEventSource.EVENT_CHANNEL_UNFROZEN, channel)
                    }
                }

                // Empty, so this update callback reaches no hook, and neither does onMessageSent
                // below.
                override fun onMessageUpdated3(channel: BaseChannel, message: BaseMessage) {
                }

                override fun onMessageUpdated(channel: BaseChannel, message: BaseMessage) {
                    if (channel is GroupChannel) {
                        onChannelChanged(CollectionEventSource.EVENT_MENTION, channel)
                    }
                }

                // Forwards the deleted message's id, not a message object, to onMessageDeleted2,
                // which does nothing unless a subclass overrides it.
                override fun onMessageDeleted(channel: BaseChannel, messageId: Long) {
                    if (channel is GroupChannel) {
                        onMessageDeleted2(
                            CollectionEventSource.EVENT_MESSAGE_DELETED, channel, messageId
                        )
                    }
                }

                // Forwarded to the open onMessageReceived hook, which is a no-op unless
                // overridden.
                override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {
                    if (channel is GroupChannel) {
                        onMessageReceived(
                            CollectionEventSource.EVENT_MESSAGE_RECEIVED, channel, message
                        )
                    }
                }

                override fun onMessageSent(channel: BaseChannel, message: BaseMessage) {
                }

                // Wraps the single message in a one-element list to fit onMessageUpdated2's list
                // parameter.
                override fun onMessageRead(channel: BaseChannel, message: BaseMessage) {
                    if (channel is GroupChannel) {
                        onMessageUpdated2(
                            CollectionEventSource.EVENT_MESSAGE_UPDATED,
                            channel,
                            listOf(message)
                        )
                    }
                }

                // The counter and metadata maps or key lists are dropped. Each of these callbacks
                // passes only the channel, with a source of its own.
                override fun onMetaCountersCreated(
                    channel: BaseChannel,
                    metaCounterMap: Map<String, Int>
                ) {
                    if (channel is GroupChannel) {
                        onChannelChanged(
                            CollectionEventSource.EVENT_CHANNEL_METACOUNTER_CREATED, channel
                        )
                    }
                }

                override fun onMetaCountersDeleted(channel: BaseChannel, keys: List<String>) {
                    if (channel is GroupChannel) {
                        onChannelChanged(
                            CollectionEventSource.EVENT_CHANNEL_METACOUNTER_DELETED, channel
                        )
                    }
                }

                override fun onMetaCountersUpdated(
                    channel: BaseChannel,
                    metaCounterMap: Map<String, Int>
                ) {
                    if (channel is GroupChannel) {
                        onChannelChanged(
                            CollectionEventSource.EVENT_CHANNEL_METACOUNTER_UPDATED, channel
                        )
                    }
                }

                override fun onMetaDataUpdated(channel: BaseChannel, metaDataMap: Map<String, String>) {
                    if (channel is GroupChannel) {
                        onChannelChanged(
                            CollectionEventSource.EVENT_CHANNEL_METADATA_CREATED, channel
                        )
                    }
                }

                override fun onMetaDataDeleted(channel: BaseChannel, keys: List<String>) {
                    if (channel is GroupChannel) {
                        onChannelChanged(
                            CollectionEventSource.EVENT_CHANNEL_METADATA_DELETED, channel
                        )
                    }
                }

                override fun onMetaDataCreated(channel: BaseChannel, metaDataMap: Map<String, String>) {
                    if (channel is GroupChannel) {
                        onChannelChanged(
                            CollectionEventSource.EVENT_CHANNEL_METADATA_UPDATED, channel
                        )
                    }
                }

                override fun onChannelHidden(channel: BaseChannel) {
                    if (channel is GroupChannel) {
                        onChannelChanged(CollectionEventSource.EVENT_OPERATOR_UPDATED, channel)
                    }
                }

                // The banned user is checked against the current user as a leave would be: banning
                // the current user reaches onSelfLeft.
                override fun onUserBanned(channel: BaseChannel, restrictedUser: RestrictedUser) {
                    if (channel is GroupChannel) {
                        onLeaveChannel(
                            CollectionEventSource.EVENT_USER_BANNED,
                            channel,
                            restrictedUser
                        )
                    }
                }

                override fun onUserUnbanned(channel: BaseChannel, user: User) {
                    if (channel is GroupChannel) {
                        onChannelChanged(
                            CollectionEventSource.EVENT_USER_MUTED, channel
                        )
                    }
                }

                override fun onUserMuted(channel: BaseChannel, user: User) {
                    if (channel is GroupChannel) {
                        onChannelChanged(
                            CollectionEventSource.EVENT_USER_UNBANNED, channel
                        )
                    }
                }

                override fun onUserUnmuted(channel: BaseChannel, user: User) {
                    if (channel is GroupChannel) {
                        onChannelChanged(
                            CollectionEventSource.EVENT_USER_UNMUTED, channel
                        )
                    }
                }


                override fun onChannelCreated(channel: GroupChannel) {
                    onChannelChanged(
                        CollectionEventSource.EVENT_CHANNEL_HIDDEN,
                        channel
                    )
                }

                // The whole retrieved list goes to onMemberCountChanged in one call, and an empty
                // list is passed through unchanged.
                override fun onChannelsRetrieved(
                    groupChannels: List<GroupChannel>
                ) {
                    onMemberCountChanged(
                        CollectionEventSource.EVENT_CHANNEL_MEMBER_COUNT_CHANGED,
                        groupChannels
                    )
                }

                override fun onChannelActivated(channel: GroupChannel) {
                    onChannelChanged(
                        CollectionEventSource.EVENT_DELIVERY_STATUS_UPDATED,
                        channel
                    )
                }

            })
    }


    /**
     * Removes both handlers by this instance's keys. dispose calls this right after marking
     * DISPOSED.
     */
    open fun unregisterHandlers() {
        Logger.dev("unregister")
        context.connectionHandlerBroadcaster.removeByKey(connectionHandlerId)
        context.channelManager.removeHandler(true, channelHandlerId)
    }

    /**
     * Does nothing by default; unlike onReconnected, subclasses need not override it.
     */
    protected open fun onReconnectStarted() {

    }

    @JvmSynthetic
    protected abstract fun onReconnected()

    /**
     * Receives only the URL of a deleted group channel, because the delete callback carries no
     * channel object.
     */
    @JvmSynthetic
    protected abstract fun onChannelDeleted2(source: CollectionEventSource, channelUrl: String)

    /**
     * The central hook. Most channel callbacks end here, as do leave events from onLeaveChannel
     * for users other than the current one, each with the source naming the event.
     */
    @JvmSynthetic
    protected abstract fun onChannelChanged(source: CollectionEventSource, channel: GroupChannel)

    /**
     * Takes the list exactly as onChannelsRetrieved delivers it.
     */
    @JvmSynthetic
    protected abstract fun onMemberCountChanged(
        source: CollectionEventSource, groupChannels: List<GroupChannel>
    )

    /**
     * Elements are nullable in this signature, while the read callback passes a one-element list
     * holding a non-null message.
     */
    protected open fun onMessageUpdated2(
        source: CollectionEventSource, channel: GroupChannel, messages: List<BaseMessage?>
    ) {
    }

    protected open fun onMessageDeleted2(source: CollectionEventSource, channel: GroupChannel, messageId: Long) {

    }

    protected open fun onMessageReceived(
        source: CollectionEventSource, channel: GroupChannel, message: BaseMessage
    ) {

    }

    /**
     * Called instead of onChannelChanged when onLeaveChannel finds that the affected user is the
     * current user.
     */
    @JvmSynthetic
    protected abstract fun onSelfLeft(source: CollectionEventSource, channel: GroupChannel)

    // Treats the event as the current user leaving when the affected user is the current user.
    private fun onLeaveChannel(
        source: CollectionEventSource, channel: GroupChannel, user: User
    ) {
        Logger.dev(
            "onLeaveChannel() source: $source, channel: ${channel.url}, user: ${user.userId}"
        )
        // With no current user, the let block is skipped and the event falls through to
        // onChannelChanged. For example, current user "a" with affected user "a" calls onSelfLeft
        // and returns, while affected user "b" calls onChannelChanged.
        ChatClient.currentUser?.let {
            if (it.userId == user.userId) {
                onSelfLeft(source, channel)
                return
            }
        }
        onChannelChanged(source, channel)
    }
}
