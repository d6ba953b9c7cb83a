/*
 * Turns inbound server commands into channel state changes and listener callbacks, and also serves
 * channel update, fetch, list and collection requests. onCommand first resolves the channel of a
 * message command from ChannelDataSource, falling back to a blocking API fetch when the entry is
 * missing or dirty, then dispatches on the command's type to one private handler. Handlers change
 * the channel object, store it with upsertChannel or drop it with deleteChannel, and then notify
 * listeners through broadcast, broadcastGroupChannel or broadcastOpenChannel. Every path that
 * turns server JSON into a cached channel runs createChannelFromCache and the following upsert
 * while holding a cacheLock. Connection commands start, restart or stop the once-per-second typing
 * check.
 */
package app.broadcast.dispatch

import app.core.ChatClient
import app.events.Broadcaster
import app.channel.datasource.ChannelDataSource
import app.command.EventListener
import app.log.Logger
import app.request.RequestQueue
import d.m.a.v.w.inbound.ApiRequest
import d.m.a.v.w.inbound.Command
import app.net.request.message.GroupChannelChangelogRequest
import app.channel.group.params.GetGroupChannelRequest
import app.channel.group.params.UpdateChannelMultipartRequest
import app.channel.group.params.GroupChannelUpdateParams as UpdateGroupChannelRequest
import app.channel.open.params.OpenChannelCoverUploadRequest
import app.channel.open.params.OpenChannelRequest
import app.channel.open.params.OpenChannelUpdateParams as UpdateOpenChannelRequest
import app.connection.command.LogiEventSentCommand
import app.connection.command.ConnectingCommand
import app.connection.command.ConnectionCommand
import app.connection.command.DisconnectedCommand
import app.connection.command.LogoutCommand
import app.connection.command.LogiEventReceivedCommand
import app.connection.command.ReconnectingCommand
import app.chat.command.BaseCommand
import app.chat.command.DeleteMessageCommand
import app.chat.command.DeliveryCommand
import app.chat.command.MediaInfo
import app.chat.command.ChannelListResponse
import app.chat.command.MessageAckCommand
import app.chat.command.PayloadMessage
import app.chat.command.Reaction
import app.chat.command.ReadStatusCommand
import app.chat.command.SystemEvent
import app.chat.command.UpdatePoll
import app.chat.command.UserEventCommand
import app.chat.command.UserMessageCommand
import app.chat.command.VotePoll
import app.poll.db.DelegatingPollStore
import app.poll.db.PollJsonParser
import app.chat.core.AppSession
import app.user.event.UserEvent
import app.util.DelayedTask
import app.util.Either
import app.util.Response
import app.util.getAsOrNull
import app.util.mapToList
import app.util.missingKeyMessage
import app.channel.BaseChannel
import app.channel.ChannelType
import app.channel.GroupChannel
import app.channel.HiddenState
import app.channel.OpenChannel
import app.channel.OperatorFilter
import app.collection.GroupChannelCollection
import app.collection.MessageCollection
import app.error.ChatException
import app.error.InvalidArgumentsException
import app.error.MalformedDataException
import app.listener.ChannelHandler
import app.listener.GroupChannelHandler
import app.listener.GroupChannelListResultHandler
import app.listener.OpenChannelResultHandler
import app.listener.OpenChannelHandler
import app.emoji.BaseMessage
import app.emoji.MentionType
import app.emoji.UserMessage
import app.params.GroupChannelChangeLogsParams
import app.params.GroupChannelCollectionCreateParams
import app.params.GroupChannelUpdateParams
import app.params.MessageCollectionCreateParams
import app.params.OpenChannelUpdateParams
import app.poll.PollUpdateEvent
import app.poll.PollVoteEvent
import app.chat.sender.ChannelQuery
import app.chat.sender.MemberState
import app.chat.sender.RestrictedUser
import app.chat.sender.User
import com.sendbird.android.push.PushNotificationHandler
import com.google.gson.JsonObject
import com.google.gson.JsonArray
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Receives each Command through onCommand as an EventListener. requestQueue carries the API calls,
 * channelCacheManager holds cached channels and messages, and pollCacheManager merges poll data
 * arriving with messages and poll events.
 */
internal class ChannelCommandProcessor(
    private val context: AppSession,
    val requestQueue: RequestQueue,
    val channelCacheManager: ChannelDataSource,
    private val pollManager: PollJsonParser,
    val pollCacheManager: DelegatingPollStore
) : EventListener {
    /**
     * Handler registries keyed by the string passed to addHandler. broadcast visits
     * channelHandlers first, then groupHandlers, then sessionHandlers.
     */
    private val sessionHandlers = Broadcaster<OpenChannelHandler>(true)
    private val groupHandlers = Broadcaster<GroupChannelHandler>(true)
    val channelHandlers = Broadcaster<ChannelMessageHandler>(false)
    /**
     * Held around createChannelFromCache together with the upsert that stores its result, so that
     * building a channel from JSON and caching it happen as one step with respect to other holders
     * of this lock.
     */
    val cacheLock = ReentrantLock()

    // Checks the cached group channels every second and notifies handlers of typing status changes.
    private val dispatchDebouncer = DelayedTask(
        1000L,
        true,
        { _ ->
            channelCacheManager.getAllChannels().forEach { channel ->
                if (channel.refreshTypingStatus()) {
                    broadcastGroupChannel { it.onChannelExited(channel) }
                }
            }
        },
        null
    )

    /**
     * The first matching branch wins, so a handler that matches several of these types is stored
     * only in the first registry. A handler matching none of them is ignored without an error, and
     * reusing a key goes through putWithKey on the chosen registry.
     */
    fun addHandler(key: String, handler: ChannelHandler) {
        when (handler) {
            is ChannelMessageHandler -> channelHandlers.putWithKey(key, handler)
            is OpenChannelHandler -> sessionHandlers.putWithKey(key, handler)
            is GroupChannelHandler -> groupHandlers.putWithKey(key, handler)
        }
    }

    /**
     * With isInternal true, only channelHandlers is searched. Otherwise groupHandlers is tried
     * first and sessionHandlers only when that lookup returns null, so when the same key exists in
     * both, a single call removes just the group entry. Returns null when no registry held the
     * key.
     */
    fun removeHandler(isInternal: Boolean, key: String): ChannelHandler? =
        if (isInternal) {
            channelHandlers.removeByKey(key)
        } else {
            val handler = groupHandlers.removeByKey(key)
            handler ?: sessionHandlers.removeByKey(key)
        }

    /**
     * Runs the same callback on every registered handler of all three kinds, in registry order. It
     * is used for events that concern both open and group channels.
     */
    fun broadcast(block: (ChannelHandler) -> Unit) {
        channelHandlers.forEachListener(block)
        groupHandlers.forEachListener(block)
        sessionHandlers.forEachListener(block)
    }

    /**
     * Leaves out sessionHandlers, so open-channel listeners never receive these group-only
     * callbacks.
     */
    private fun broadcastGroupChannel(block: (GroupChannelHandler) -> Unit) {
        channelHandlers.forEachListener(block)
        groupHandlers.forEachListener(block)
    }

    /**
     * Only open-channel listeners are reached.
     */
    private fun broadcastOpenChannel(block: (OpenChannelHandler) -> Unit) {
        sessionHandlers.forEachListener(block)
    }

    // A dirty update never overwrites a cached channel that is up to date.
    @Throws(ChatException::class)
    fun createChannelFromCache(channelType: ChannelType, json: JsonObject, dirty: Boolean): BaseChannel {
        // A JSON without a string channel_url cannot be matched to a cache entry, so it is
        // rejected before any lookup.
        val channelUrl = json.getAsOrNull<String>("channel_url")
            ?: throw MalformedDataException(missingKeyMessage(String::class.java.simpleName, "channel_url", json))

        Logger.dev(">> LocalCacheManager::createChannelFromCache() channel url=$channelUrl, dirty=$dirty")

        // When the URL is not cached, a fresh channel is built from the JSON and returned without
        // being stored. Callers in this class store it with upsertChannel while still holding
        // cacheLock.
        val cached = channelCacheManager.getChannelByUrl(channelUrl)
            ?: return when (channelType) {
                ChannelType.OPEN -> OpenChannel(context, json)
                ChannelType.GROUP -> GroupChannel(context, json)
            }

        when (channelType) {
            ChannelType.OPEN -> {
                // Cached entry state against the incoming flag: cached clean with dirty input is
                // skipped; cached clean with clean input is overwritten and stays clean; cached
                // dirty with dirty input is overwritten and stays dirty; cached dirty with clean
                // input is overwritten and becomes clean.
                if (!(dirty && !cached.isDirty)) {
                    cached.readFromJson(json)
                    cached.isDirty = dirty
                }
            }
            ChannelType.GROUP -> {
                val groupChannel = cached as GroupChannel
                if (!(dirty && !groupChannel.isDirty)) {
                    // Ephemeral channels keep the locally tracked last message and unread counts.
                    if ((json.getAsOrNull<Boolean>("is_ephemeral") ?: false) && !dirty) {
                        val lastMessage = groupChannel.lastMessage
                        if (lastMessage != null) {
                            json.add("last_message", lastMessage.toJson())
                        }

                        json.addProperty("unread_message_count", groupChannel.unreadMessageCount)
                        json.addProperty("unread_mention_count", groupChannel.unreadMentionCount)
                    }

                    groupChannel.readFromJson(json)
                    groupChannel.isDirty = dirty
                }
            }
        }
        return cached
    }

    /**
     * When the command arrived for a cached channel and its category is flagged by
     * useWithoutCache, the channel is first reloaded from the API. The event then goes to the
     * handler for its category, with the reloaded or the cached channel.
     */
    private fun handleChannelEvent(command: SystemEvent, cachedChannel: BaseChannel, cacheExisted: Boolean) {
        var channel = cachedChannel
        val event = command.channelEvent
        Logger.dev("handleChannelEvent(command: $command, category: ${event.category()}, channel: ${channel.toSummaryString()})")
        // cacheExisted comes from onCommand and tells whether the channel was cached before that
        // method possibly fetched it.
        if (cacheExisted && event.category().useWithoutCache()) {
            try {
                val channelType = channel.channelType
                val channelUrl = channel.url
                // An empty URL raises InvalidArgumentsException, which leaves this method through
                // the catch below without dispatching the event.
                if (channelUrl.isEmpty()) {
                    val exception = InvalidArgumentsException("channelUrl shouldn't be empty.")
                    Logger.warn(exception.message)
                    throw exception
                }

                channelCacheManager.getChannelByUrl(channelUrl)
                val request: ApiRequest = when (channelType) {
                    ChannelType.OPEN -> OpenChannelRequest(channelUrl, true)
                    ChannelType.GROUP -> GetGroupChannelRequest(channelUrl, true)
                }

                Logger.dev("fetching channel from api: $channelUrl")
                // get() blocks the calling thread until the request completes. A failed response
                // rethrows its error, which also ends in the early return.
                when (val response = requestQueue.send(request).get()) {
                    is Response.Success -> {
                        Logger.dev("return from remote")
                        // The freshly stored channel replaces the one passed in, so the category
                        // handlers below work on the reloaded state.
                        channel = cacheLock.withLock {
                            try {
                                channelCacheManager.upsertChannel(createChannelFromCache(channelType, response.value, false), true) as BaseChannel
                            } catch (e: Exception) {
                                throw if (e is ChatException) e else ChatException(e)
                            }
                        }
                    }
                    is Response.Failure -> throw response.error
                }
            } catch (exception: ChatException) {
                // A ChatException from the reload drops the event: no handler runs and no listener
                // is notified.
                return
            }
        }

        // Categories without a branch here, CHANNEL_DELETED among them, are ignored once a channel
        // has been resolved.
        when (event.category()) {
            ChannelEventType.CHANNEL_ENTER,
            ChannelEventType.CHANNEL_EXIT -> handleEnterExitEvent(event, channel)
            ChannelEventType.CHANNEL_JOIN -> handleJoinEvent(event, channel)
            ChannelEventType.CHANNEL_LEAVE -> handleLeaveEvent(event, channel)
            ChannelEventType.CHANNEL_INVITE -> handleInviteEvent(event, channel)
            ChannelEventType.CHANNEL_DECLINE_INVITE -> handleDeclineInviteEvent(event, channel)
            ChannelEventType.CHANNEL_FREEZE,
            ChannelEventType.CHANNEL_UNFREEZE -> handleFreezeEvent(event, channel)
            ChannelEventType.CHANNEL_OPERATOR_CHANGED -> handleOperatorChanged(event, channel)
            ChannelEventType.CHANNEL_PROP_CHANGED -> handleChannelPropChanged(event, channel)
            ChannelEventType.CHANNEL_META_DATA_CHANGED -> handleMetaDataEvent(event, channel)
            ChannelEventType.CHANNEL_META_COUNTERS_CHANGED -> handleMetaCountersEvent(event, channel)
            ChannelEventType.CHANNEL_HIDDEN -> handleHiddenEvent(event, channel)
            ChannelEventType.CHANNEL_UNHIDDEN -> handleUnhiddenEvent(event, channel)
            ChannelEventType.TYPING_START,
            ChannelEventType.TYPING_END -> handleTypingEvent(event, channel)
            ChannelEventType.USER_CHANNEL_MUTE,
            ChannelEventType.USER_CHANNEL_UNMUTE -> handleMuteEvent(event, channel)
            ChannelEventType.USER_CHANNEL_BAN,
            ChannelEventType.USER_CHANNEL_UNBAN -> handleBanEvent(event, channel)
            else -> Unit
        }
    }

    /**
     * Runs when onCommand could not resolve a channel for a SystemEvent. Only CHANNEL_DELETED is
     * acted on, since no channel object is needed to drop a cache entry and report its URL.
     */
    private fun handleChannelEventIfMissing(event: ChannelEvent) {
        Logger.dev("handleChannelEventCommandIfChannelNotExist(event: $event)")
        if (event.category() != ChannelEventType.CHANNEL_DELETED) {
            return
        }
        // The flag additionally removes the URL from OpenChannel's own static cache before the
        // data source entry is deleted.
        if (event.isDeleteChannelFlag()) {
            OpenChannel.removeFromCache(event.channelUrl())
        }

        // The data source entry is deleted and listeners are told, whether or not the flag above
        // was set.
        channelCacheManager.deleteChannel(event.channelUrl())
        broadcast { it.onChannelDeleted(event.channelUrl(), event.channelType) }
    }

    /**
     * Builds the message, merges its poll, refreshes the sender's user data, updates the group
     * channel's last message and unread counters, stores the channel and message, acknowledges
     * delivery and then notifies listeners. A null channel, meaning resolution failed in
     * onCommand, drops the message.
     */
    private fun handleNewMessage(command: PayloadMessage, channel: BaseChannel?, cacheExisted: Boolean) {
        Logger.dev("handleNewMessage(command: $command, channel: ${channel?.toSummaryString()}, cacheExisted: $cacheExisted)")
        if (channel == null) {
            return
        }

        // A command that createMessage cannot turn into a message is dropped without notifying
        // anyone.
        val message = BaseMessage.createMessage(context, command) ?: return
        // The poll store merges the message's poll and returns the stored version, which replaces
        // the message's poll. When either the message has no poll or the store returns null, the
        // message keeps what it had.
        if (context.tagManager.isEnabled() && channel.isMessageCacheSupported && message is UserMessage) {
            message.getPoll()?.let { pollCacheManager.updatePoll(it) }?.let { message.setPoll(it) }
        }

        val currentUser = context.subscription
        // For the current user's own messages, the server's sender data is copied onto the session
        // user.
        if (BaseMessage.belongsTo(message, currentUser)) {
            val sender = message.sender
            if (sender != null && currentUser != null) {
                currentUser.updateProperties(sender)
            }
        }

        if (channel is GroupChannel) {
            var isDisplayable: Boolean
            // A newly arriving message marks a cached channel as unhidden. It is then displayable
            // unless it is silent and from someone else, or the channel already has a last message
            // newer than it. For example, a last message at 100 and an incoming one at 90 gives
            // false, while 100 and 100 gives true, because shouldUpdateLastMessage accepts equal
            // timestamps.
            if (cacheExisted) {
                channel.hiddenState = HiddenState.UNHIDDEN
                isDisplayable = !(message.isSilent && !BaseMessage.belongsTo(message, context.subscription) ||
                    !channel.isLastMessageEmpty && !shouldUpdateLastMessage(message, channel))

                if (isDisplayable) {
                    channel.updateLastMessage(message)
                    if (!BaseMessage.belongsTo(message, context.subscription)) {
                        // Own messages never raise the unread count, and mentions raise the
                        // mention count independently of that.
                        channel.unreadMessageCount += 1
                    }
                    if (message.isMentioned) {
                        channel.unreadMentionCount += 1
                    }

                    // Only the cached branch sets isChanged. The uncached branch below leaves it
                    // as it is.
                    channel.isChanged = true
                }
            } else {
                // For a channel that was not cached, the last-message timestamp comparison is
                // skipped, and the channel's isLastMessageUpdatable check gates the update
                // instead.
                isDisplayable = !(message.isSilent && !BaseMessage.belongsTo(message, context.subscription))
                if (channel.isLastMessageUpdatable && isDisplayable) {
                    channel.updateLastMessage(message)
                    if (!BaseMessage.belongsTo(message, context.subscription)) {
                        channel.unreadMessageCount += 1
                    }
                    if (message.isMentioned) {
                        channel.unreadMentionCount += 1
                    }
                }
            }

            // A reply that did not qualify above can still become displayable when
            // updateLastMessage accepts it and returns true.
            if (message.isReply && !isDisplayable) {
                isDisplayable = channel.updateLastMessage(message)
            }

            val sender = message.sender
            // When the sender is a member of the channel, the member record takes the latest
            // sender data. getMember receives a null ID when the message has no sender.
            val member = channel.getMember(sender?.userId)
            if (sender != null && member != null) {
                member.updateProperties(sender)
            }

            // Every group-channel message that reaches this point goes to the push notification
            // handler, displayable or not.
            PushNotificationHandler.onNewMessage(message)

            if (isDisplayable) {
                channelCacheManager.upsertChannel(channel)
            }

            if (channel.isMessageCacheSupported) {
                channelCacheManager.upsertMessages(listOf(message))
            }

            // Delivery receipts are suppressed only for super channels that are not broadcast
            // channels, and only when the session callback's disableSuperGroupDeliveryReceipt is
            // true.
            val skipDeliveryAck = if (channel.isSuper && !channel.isBroadcast) {
                context.callback?.disableSuperGroupDeliveryReceipt == true
            } else {
                false
            }

            // The current user's own messages are never acknowledged. The empty callback ignores
            // the acknowledgement's result.
            if (!skipDeliveryAck && context.subscription?.userId != sender?.userId) {
                requestQueue.sendCommand(false, MessageAckCommand(message.channelUrl, message.messageId)) { }
            }

            // Listeners always get onMessageReceived first, then onChannelChanged when the
            // channel's last message or counters changed, then onMessageUpdated when the current
            // user is mentioned.
            broadcast { it.onMessageReceived(channel, message) }
            if (isDisplayable) {
                broadcast { it.onChannelChanged(channel) }
            }
            if (message.isMentioned) {
                broadcast { it.onMessageUpdated(channel, message) }
            }
        } else if (channel is OpenChannel) {
            // Open-channel listeners receive the message only when OpenChannel.getChannelByUrl
            // reports the URL. The mention callback below does not depend on that check.
            if (OpenChannel.getChannelByUrl(channel.url)) {
                broadcast { it.onMessageReceived(channel, message) }
            }
            if (message.isMentioned) {
                broadcast { it.onMessageUpdated(channel, message) }
            }
        }
    }

    /**
     * Handles an edited message. It merges the poll and refreshes the sender, works out whether
     * the edit newly mentions the current user, replaces the last message when the edit affects
     * it, stores the channel and message, and notifies listeners.
     */
    private fun handleUpdatedMessage(command: UserMessageCommand, channel: BaseChannel?, cacheExisted: Boolean) {
        Logger.dev("handleUpdatedMessage(command: $command, channel: ${channel?.toSummaryString()}, cacheExisted: $cacheExisted)")
        if (channel == null) return

        val message = BaseMessage.createMessage(context, command) ?: return
        if (context.tagManager.isEnabled() && channel.isMessageCacheSupported && message is UserMessage) {
            // Unlike new messages, the poll returned by the store is set even when it is null, so
            // a message whose poll the store does not return ends up with no poll.
            message.setPoll(message.getPoll()?.let { pollCacheManager.updatePoll(it) })
        }

        val currentUser = context.subscription
        if (BaseMessage.belongsTo(message, currentUser)) {
            val sender = message.sender
            if (sender != null && currentUser != null) {
                currentUser.updateProperties(sender)
            }
        }

        if (channel is GroupChannel) {
            var isMention = false
            if (currentUser != null) {
                // Mention handling needs a current user, a message created after the channel's
                // messageOffsetTimestamp, and oldValues on the command. The mention type and user
                // IDs are read from the command when present and otherwise from the message.
                if (message.createdAt > channel.messageOffsetTimestamp && command.oldValues != null) {
                    val mentionType = command.mentionType ?: message.mentionType
                    if (mentionType == MentionType.USERS) {
                        val mentionedUserIds = command.mentionedUserIds ?: message.mentionedUserIds
                        if (!mentionedUserIds.contains(currentUser.userId) && message.isMentioned) {
                            // The unread mention count rises only for a cached channel and a
                            // non-silent message, but isMention is set in either case, so
                            // listeners still hear about the mention.
                            if (cacheExisted && !message.isSilent) {
                                channel.unreadMentionCount += 1
                            }
                            isMention = true
                        }
                    }
                }
            }

            // A silent message from someone else never counts as displayable. Any other edit
            // counts when it mentions the user, is at least as new as the current last message, or
            // has the same ID as the last message.
            val isDisplayable = if (message.isSilent && !BaseMessage.belongsTo(message, currentUser)) {
                false
            } else {
                isMention || shouldUpdateLastMessage(message, channel) || isSameAsLastMessage(message, channel)
            }

            val sender = message.sender
            val member = channel.getMember(sender?.userId)
            if (sender != null && member != null) {
                member.updateProperties(sender)
            }

            if (isDisplayable) {
                channel.replaceLastMessage(message)
                channelCacheManager.upsertChannel(channel)
            }
            if (channel.isMessageCacheSupported) {
                channelCacheManager.upsertMessages(listOf(message))
            }

            broadcast { it.onMessageRead(channel, message) }
            if (isDisplayable) {
                broadcast { it.onChannelChanged(channel) }
            }
            if (isMention) {
                broadcast { it.onMessageUpdated(channel, message) }
            }
        } else {
            broadcast { it.onMessageRead(channel, message) }
        }
    }

    /**
     * A message newer than the channel's last message, or any message while it has none, becomes
     * the last message.
     */
    private fun shouldUpdateLastMessage(message: BaseMessage, channel: GroupChannel): Boolean =
        channel.lastMessage.let { it == null || it.createdAt <= message.createdAt }

    /**
     * False when the channel has no last message, because a null ID never equals the message's ID.
     */
    private fun isSameAsLastMessage(message: BaseMessage, channel: GroupChannel): Boolean =
        channel.lastMessage?.messageId == message.messageId

    /**
     * Nothing happens for an unresolved channel or a command without a message ID.
     */
    private fun handleDeletedMessage(command: DeleteMessageCommand, channel: BaseChannel?) {
        Logger.dev("handleDeletedMessage(command: $command, channel: ${channel?.toSummaryString()})")
        if (channel == null) return

        val msgId = command.messageId() ?: return

        channelCacheManager.countByIds(listOf(msgId))
        broadcast { it.onMessageDeleted(channel, msgId) }
    }

    /**
     * Applies a read receipt to a group channel; any other channel type is ignored. A command
     * without readStatus is dropped.
     */
    private fun handleReceivedReadCommand(command: ReadStatusCommand, channel: BaseChannel?, cacheExisted: Boolean) {
        Logger.dev("handleReceivedReadCommand(command: $command, channel: ${channel?.toSummaryString()}, cacheExisted: $cacheExisted)")
        if (channel !is GroupChannel) return

        val status = command.readStatus ?: return
        val isMine = status.reader.userId == context.subscription?.userId
        // With a cached channel, the reader's read time is recorded, and when the reader is the
        // current user with unread messages or mentions, both counts are zeroed and the channel is
        // stored. Without a cached channel, a read by the current user stores the channel when
        // either count is already zero; for example, 3 unread and 0 mentions gives true. Reads by
        // others never store it.
        val shouldInvalidate = if (cacheExisted) {
            channel.setReadAt(status.reader.userId, status.timestamp)
            if (isMine && (channel.unreadMessageCount > 0 || channel.unreadMentionCount > 0)) {
                channel.unreadMessageCount = 0
                channel.unreadMentionCount = 0
                channel.unreadMessageCount == 0 || channel.unreadMentionCount == 0
            } else {
                false
            }
        } else if (isMine) {
            channel.unreadMessageCount == 0 || channel.unreadMentionCount == 0
        } else false

        if (shouldInvalidate) {
            channelCacheManager.upsertChannel(channel)
        }

        if (!isMine) {
            broadcastGroupChannel { it.onChannelEntered(channel) }
        }

        if (shouldInvalidate) {
            broadcast { it.onChannelChanged(channel) }
        }
    }

    /**
     * Applies delivery timestamps to a group channel; other channel types are ignored.
     */
    private fun handleDeliveryEventCommand(command: DeliveryCommand, channel: BaseChannel?, cacheExisted: Boolean) {
        Logger.dev("handleDeliveryEventCommand(command: $command, channel: ${channel?.toSummaryString()}, cacheExisted: $cacheExisted)")
        if (channel !is GroupChannel) {
            return
        }

        // Per-user delivered timestamps are applied only to a channel that was cached before the
        // command, but the channel is stored whenever the update map is non-empty.
        if (cacheExisted) {
            for ((key, value) in command.updated) {
                channel.setDeliveredTs(key, value)
            }
        }

        if (command.updated.isNotEmpty()) {
            channelCacheManager.upsertChannel(channel)
        }

        context.subscription?.let {
            // Listeners are notified unless the current user's delivery is the only entry. For
            // example, {me} alone notifies nobody, while {other} or {me, other} notifies.
            if (!command.updated.containsKey(it.userId) || command.updated.size > 1) {
                broadcastGroupChannel { handler -> handler.onChannelActivated(channel) }
            }
        }
    }

    /**
     * Group channels only. The hidden state is cleared unconditionally, stored and reported as a
     * channel change.
     */
    private fun handleUnhiddenEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleUnhiddenEvent(event: $event, channel: ${channel.toSummaryString()})")
        if (channel !is GroupChannel) {
            return
        }

        channel.hiddenState = HiddenState.UNHIDDEN
        channelCacheManager.upsertChannel(channel)
        broadcast { it.onChannelChanged(channel) }
    }

    /**
     * Group channels only. A pending hide zeroes both unread counters and blocks while the
     * messages up to hiddenTs are cleared. The hidden state is then set from the event's flag and
     * the channel is stored.
     */
    private fun handleHiddenEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleHiddenEvent(event: $event, channel: ${channel.toSummaryString()})")
        if (channel !is GroupChannel) {
            return
        }

        if (event.isHiddenPending()) {
            channel.unreadMessageCount = 0
            channel.unreadMentionCount = 0
            try {
                channel.clearMessagesUntil(event.hiddenTs()).get()
            } catch (exc: Exception) {
                // a failed cleanup does not stop the channel from being hidden
            }
        }

        // true or a missing flag lets the channel unhide itself automatically, and only an
        // explicit false prevents it.
        channel.hiddenState = when (event.hiddenFlag()) {
            true -> HiddenState.HIDDEN_ALLOW_AUTO_UNHIDE
            false -> HiddenState.HIDDEN_PREVENT_AUTO_UNHIDE
            null -> HiddenState.HIDDEN_ALLOW_AUTO_UNHIDE
        }

        channelCacheManager.upsertChannel(channel)
        broadcastGroupChannel { it.onChannelCreated(channel) }
    }

    /**
     * Applies server member and participant counts to cached channels and reports the ones that
     * changed. URLs missing from the cache, or cached under the other channel type, are skipped.
     */
    private fun handleMemberCountUpdated(command: ChannelListResponse) {
        Logger.dev("handleMemberCountUpdated(command: $command)")
        val groupChannels = command.groupChannels.mapNotNull { newCount ->
            when (val channel = channelCacheManager.getChannelByUrl(newCount.channelUrl) as? GroupChannel) {
                null -> null
                else -> when {
                    // A group channel is reported only when updateMemberCountFromJson returns true
                    // and the channel is a broadcast channel. Others may still take the new count
                    // but produce no callback.
                    channel.updateMemberCountFromJson(newCount.memberCountJson, newCount.timestamp) && channel.isBroadcast -> channel
                    else -> null
                }
            }
        }

        // Every cached open channel named in the response takes the new participant count and is
        // reported.
        val openChannels = command.openChannels.mapNotNull { newCount ->
            when (val channel = channelCacheManager.getChannelByUrl(newCount.channelUrl) as? OpenChannel) {
                null -> null
                else -> channel.apply { participantCount = newCount.participantCount }
            }
        }

        // Each listener receives one batch per channel kind, and empty batches are not sent.
        if (groupChannels.isNotEmpty()) {
            broadcastGroupChannel { it.onChannelsRetrieved(groupChannels) }
        }
        if (openChannels.isNotEmpty()) {
            broadcastOpenChannel { it.onOpenChannelsRetrieved(openChannels) }
        }
    }

    /**
     * Freeze and unfreeze share this handler.
     */
    private fun handleFreezeEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleFreezeEvent(event: $event, channel: ${channel.toSummaryString()})")
        // A missing frozen value leaves the channel and the cache untouched, but listeners are
        // still notified.
        event.frozen()?.let {
            channel.isFrozen = it
            channelCacheManager.upsertChannel(channel)
        }

        // The callback is chosen by the event category, not by the frozen value.
        if (event.category() == ChannelEventType.CHANNEL_FREEZE) {
            broadcast { it.onChannelFrozen(channel) }
        } else {
            broadcast { it.onChannelUnfrozen(channel) }
        }
    }

    /**
     * Listeners are always told of a property change. Group channels with mention counting turned
     * off also have their unread mention count reset and stored first.
     */
    private fun handleChannelPropChanged(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleChannelPropChanged(event: $event, channel: ${channel.toSummaryString()})")
        if (channel is GroupChannel && !channel.isMentionCountEnabled) {
            channel.unreadMentionCount = 0
            channelCacheManager.upsertChannel(channel)
        }

        broadcast { it.onChannelChanged(channel) }
    }

    /**
     * Group channels only. Applies invitations to the member list and to the current user's own
     * state, stores the channel, and reports the inviter with the resulting member objects.
     */
    private fun handleInviteEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleInviteEvent(event: $event, channel: ${channel.toSummaryString()})")
        if (channel !is GroupChannel) {
            return
        }
        // Super channels take their member count from the event's user JSON instead of adding
        // members one by one.
        if (channel.isSuper) {
            event.userJson()?.let { userJson ->
                channel.updateMemberCountFromJson(userJson, event.timestamp())
            }
        }

        val inviter = event.inviter()
        val members = event.invitees()
        val invitees = members.map { invitee ->
            val userId = invitee.userId
            // When the current user is among the invitees, the channel is unhidden and the user
            // becomes INVITED unless already JOINED; invitedAt is updated only when the event
            // carries it.
            if (context.subscription?.userId == userId) {
                channel.hiddenState = HiddenState.UNHIDDEN
                if (channel.myMemberState != MemberState.JOINED) {
                    channel.myMemberState = MemberState.INVITED
                }
                event.invitedAt()?.let {
                    channel.invitedAt = it
                }
            }
            // Non-members of a regular channel are added. Existing members, and every invitee of a
            // super channel, only move from NONE to INVITED when they already have a member
            // record.
            if (!channel.containsMember(userId) && !channel.isSuper) {
                channel.addMember(invitee, event.timestamp())
            } else {
                val existingMember = channel.getMember(userId)
                if (existingMember != null && existingMember.memberState == MemberState.NONE) {
                    existingMember.memberState = MemberState.INVITED
                }
            }

            // Listeners get the channel's own member object when one exists, so they see the
            // updated state, and otherwise the raw invitee.
            channel.getMember(userId) ?: invitee
        }

        channelCacheManager.upsertChannel(channel)
        broadcastGroupChannel { it.onUsersInvited(channel, inviter, invitees) }
    }

    /**
     * Group channels only. An event without an invitee is dropped before any change.
     */
    private fun handleDeclineInviteEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleDeclineInviteEvent(event: $event, channel: ${channel.toSummaryString()})")
        if (channel !is GroupChannel) {
            return
        }
        val inviter = event.inviter()
        val invitee = event.invitee() ?: return
        // Super channels take the member count from the event's user JSON; regular channels remove
        // the invitee from the member list.
        if (channel.isSuper) {
            event.userJson()?.let {
                channel.updateMemberCountFromJson(it, event.timestamp())
            }
        } else {
            channel.removeMember(invitee)
        }

        // If the current user declined, their member state and invitation time are reset and the
        // channel is deleted from the cache, passing shouldRemoveOnLeave along. Otherwise the
        // updated channel is stored.
        if (context.subscription?.userId == invitee.userId) {
            channel.myMemberState = MemberState.NONE
            channel.invitedAt = 0L
            channelCacheManager.deleteChannel(channel.url, channel.shouldRemoveOnLeave)
        } else {
            channelCacheManager.upsertChannel(channel)
        }

        broadcastGroupChannel { it.onUserInvited(channel, inviter, invitee) }
    }

    /**
     * Group channels only. Adds joiners, marks the current user as JOINED when they are among
     * them, stores the channel and reports each joiner.
     */
    private fun handleJoinEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleJoinEvent(event: $event, channel: ${channel.toSummaryString()})")
        if (channel !is GroupChannel) {
            return
        }
        val joiners = event.joiners()
        // An empty joiner list ends processing before any count or member change.
        if (joiners.isEmpty()) return
        if (channel.isSuper) {
            event.userJson()?.let {
                channel.updateMemberCountFromJson(it, event.timestamp())
            }
        }
        for (joiner in joiners) {
            // For regular channels, each joiner is added and the member count recomputed from the
            // member list; super channels rely on the count taken from the event's user JSON
            // above.
            if (!channel.isSuper) {
                channel.addMember(joiner, event.timestamp())
                channel.refreshMemberCount()
            }
            if (context.subscription?.userId == joiner.userId) {
                channel.myMemberState = MemberState.JOINED
            }
        }

        channelCacheManager.upsertChannel(channel)
        // Each listener gets one onUserJoined call per joiner, in the event's order.
        broadcastGroupChannel { handler -> joiners.forEach { handler.onUserJoined(channel, it) } }
        // Broadcast channels additionally report themselves through onChannelsRetrieved, which
        // also carries their member count.
        if (channel.isBroadcast) {
            broadcastGroupChannel { it.onChannelsRetrieved(listOf(channel)) }
        }
    }

    /**
     * Group channels only. An event without user JSON is dropped before any change.
     */
    private fun handleLeaveEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleLeaveEvent(event: $event, channel: ${channel.toSummaryString()})")
        if (channel !is GroupChannel) {
            return
        }
        val userJson = event.userJson() ?: return

        val user = ChannelQuery(context, userJson)
        // Super channels take the member count from the event; regular channels remove the user
        // and recompute the count.
        if (channel.isSuper) {
            channel.updateMemberCountFromJson(userJson, event.timestamp())
        } else {
            channel.removeMember(user)
            channel.refreshMemberCount()
        }

        // When the current user left, membership, unread counters and invitation and join times
        // are reset and the channel is deleted from the cache. For anyone else the channel is
        // stored.
        if (context.subscription?.userId == user.userId) {
            channel.myMemberState = MemberState.NONE
            channel.unreadMessageCount = 0
            channel.unreadMentionCount = 0
            channel.invitedAt = 0L
            channel.joinedAt = 0L
            channelCacheManager.deleteChannel(channel.url, channel.shouldRemoveOnLeave)
        } else {
            channelCacheManager.upsertChannel(channel)
        }

        // A user who left stops typing. The returned flag decides whether the extra callback below
        // is sent.
        val typingStatusChanged = channel.setTyping(user, false)
        broadcastGroupChannel { it.onUserLeft(channel, user) }
        if (channel.isBroadcast) {
            broadcastGroupChannel { it.onChannelsRetrieved(listOf(channel)) }
        }

        if (typingStatusChanged) {
            broadcastGroupChannel { it.onChannelExited(channel) }
        }
    }

    /**
     * Group channels only. An event without user JSON is dropped.
     */
    private fun handleTypingEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleTypingEvent(event: $event, channel: ${channel.toSummaryString()})")
        if (channel !is GroupChannel) {
            return
        }
        val sender = User(context, event.userJson() ?: return)
        // TYPING_START sets the user as typing; TYPING_END, the other category routed here, clears
        // it.
        channel.setTyping(sender, event.category() == ChannelEventType.TYPING_START)
        broadcastGroupChannel { it.onChannelExited(channel) }
    }

    /**
     * Applies a new operator list. For group channels the current user's role is also derived from
     * whether their ID appears in the list.
     */
    private fun handleOperatorChanged(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleOperatorChanged(event: $event, channel: ${channel.toSummaryString()})")
        val operators = event.operators()
        when (channel) {
            is GroupChannel -> {
                context.subscription?.let {
                    // Without a current user, myRole is left unchanged, but the operator list is
                    // still applied.
                    val operatorFilter = if (operators.any { op -> op.userId == it.userId }) {
                        OperatorFilter.OPERATOR
                    } else {
                        OperatorFilter.NONE
                    }
                    channel.myRole = operatorFilter
                }
                // Both channel types pass the event timestamp along with the list to
                // tryUpdateOperators.
                channel.tryUpdateOperators(operators, event.timestamp())
            }
            is OpenChannel -> channel.tryUpdateOperators(operators, event.timestamp())
            else -> Unit
        }

        channelCacheManager.upsertChannel(channel)
        broadcast { it.onChannelHidden(channel) }
    }

    /**
     * Meta counters are only forwarded to listeners; the channel object and the cache are not
     * changed here.
     */
    private fun handleMetaCountersEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleMetaCountersEvent(event: $event, channel: ${channel.toSummaryString()})")
        val created = event.metaCountersCreated()
        val updated = event.metaCountersUpdated()
        val deleted = event.metaCountersDeleted()
        if (created.isNotEmpty()) broadcast { it.onMetaCountersCreated(channel, created) }
        if (updated.isNotEmpty()) broadcast { it.onMetaCountersUpdated(channel, updated) }
        if (deleted.isNotEmpty()) broadcast { it.onMetaCountersDeleted(channel, deleted) }
    }

    /**
     * Applies metadata changes to the channel with the event timestamp, stores the channel if any
     * change is present, and sends one callback per non-empty kind.
     */
    private fun handleMetaDataEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleMetaDataEvent(event: $event, channel: ${channel.toSummaryString()})")
        val created = event.metaDataCreated()
        val updated = event.metaDataUpdated()
        val deleted = event.metaDataDeleted()

        // Created and updated entries are both merged through addMetaData; deletions go through
        // deleteMetaData.
        channel.addMetaData(created, event.timestamp())
        channel.addMetaData(updated, event.timestamp())
        channel.deleteMetaData(deleted, event.timestamp())

        if (created.isNotEmpty() || updated.isNotEmpty() || deleted.isNotEmpty()) {
            channelCacheManager.upsertChannel(channel)
        }

        if (created.isNotEmpty()) broadcast { it.onMetaDataCreated(channel, created) }
        if (updated.isNotEmpty()) broadcast { it.onMetaDataUpdated(channel, updated) }
        if (deleted.isNotEmpty()) broadcast { it.onMetaDataDeleted(channel, deleted) }
    }

    /**
     * Reactions are written to the message cache only for channels that support it, but listeners
     * are notified either way.
     */
    private fun handleReactionCommand(command: Reaction, channel: BaseChannel?) {
        Logger.dev("handleReactionCommand(command: $command, channel: ${channel?.toSummaryString()})")
        if (channel == null) return
        if (channel.isMessageCacheSupported) {
            channelCacheManager.updateReaction(command.reaction)
        }
        broadcast { it.onReactionUpdated(channel, command.reaction) }
    }

    /**
     * Same pattern as reactions: thread info is cached when message caching is supported, and
     * listeners always receive it.
     */
    private fun handleReceivedThreadInfoCommand(command: MediaInfo, channel: BaseChannel?) {
        Logger.dev("handleReceivedThreadInfoCommand(command: $command, channel: ${channel?.toSummaryString()})")
        if (channel == null) return
        if (channel.isMessageCacheSupported) {
            channelCacheManager.updateThreadInfo(command.threads)
        }
        broadcast { it.onThreadInfoUpdated(channel, command.threads) }
    }

    /**
     * Open channels only. Enter and exit share this handler, and an event without user JSON is
     * dropped.
     */
    private fun handleEnterExitEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleEnterExitEvent(event: $event, channel: ${channel.toSummaryString()}) participantCount: ${event.participantCount()}")
        if (channel !is OpenChannel) {
            return
        }
        val userJson = event.userJson() ?: return

        val user = User(context, userJson)
        // The participant count changes only when the event carries one.
        event.participantCount()?.let {
            channel.participantCount = it
        }
        if (event.category() == ChannelEventType.CHANNEL_ENTER) {
            broadcastOpenChannel { it.onUserEntered(channel, user) }
        } else {
            broadcastOpenChannel { it.onUserExited(channel, user) }
        }

        // After the enter or exit callback, listeners also get the channel through
        // onOpenChannelsRetrieved so they can pick up the participant count.
        broadcastOpenChannel { it.onOpenChannelsRetrieved(listOf(channel)) }
    }

    /**
     * Mute and unmute share this handler. The mute state is stored only on group channels, but
     * listeners are notified for either channel type.
     */
    private fun handleMuteEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleMuteEvent(event: $event, channel: ${channel.toSummaryString()})")
        val isMuted = event.category() == ChannelEventType.USER_CHANNEL_MUTE
        // A muted user is built as RestrictedUser with MUTED and an unmuted one as a plain User;
        // missing user JSON ends processing.
        val sender = when (val userJson = event.userJson()) {
            null -> null
            else -> when (isMuted) {
                true -> RestrictedUser(context, userJson, MemberState.MUTED)
                else -> User(context, userJson)
            }
        } ?: return

        if (channel is GroupChannel) {
            channel.setMuted(sender, isMuted)
            channelCacheManager.upsertChannel(channel)
        }

        if (isMuted) {
            broadcast { it.onUserMuted(channel, sender) }
        } else {
            broadcast { it.onUserUnmuted(channel, sender) }
        }
    }

    /**
     * Ban and unban share this handler. Only a ban changes channel state; an unban just notifies
     * listeners.
     */
    private fun handleBanEvent(event: ChannelEvent, channel: BaseChannel) {
        Logger.dev("handleBanEvent(event: $event, channel: ${channel.toSummaryString()})")
        val isBanned = event.category() == ChannelEventType.USER_CHANNEL_BAN
        val userJson = event.userJson() ?: return
        val user = if (isBanned) {
            RestrictedUser(context, userJson, MemberState.BANNED)
        } else {
            User(context, userJson)
        }

        // On a group channel, a ban removes the user, or updates the count for super channels. If
        // the banned user is the current user, their state is reset and the channel deleted from
        // the cache. On an open channel, only a ban of the current user acts, by removing the
        // channel from OpenChannel's cache.
        if (isBanned) {
            if (channel is GroupChannel) {
                if (channel.isSuper) {
                    channel.updateMemberCountFromJson(userJson, event.timestamp())
                } else {
                    channel.removeMember(user)
                    channel.refreshMemberCount()
                }
                if (context.subscription?.userId == user.userId) {
                    channel.myMemberState = MemberState.NONE
                    channel.unreadMessageCount = 0
                    channel.unreadMentionCount = 0
                    channel.invitedAt = 0L
                    channel.joinedAt = 0L
                    channelCacheManager.deleteChannel(channel.url, channel.shouldRemoveOnLeave)
                } else {
                    channelCacheManager.upsertChannel(channel)
                }
            } else {
                if (context.subscription?.userId == user.userId) {
                    OpenChannel.removeFromCache(channel.url)
                }
            }
        }

        if (isBanned) {
            // The cast holds because the user was built as RestrictedUser whenever isBanned is
            // true.
            broadcast { it.onUserBanned(channel, user as RestrictedUser) }
        } else {
            broadcast { it.onUserUnbanned(channel, user) }
        }
    }

    /**
     * A command without a poll is dropped.
     */
    private fun handlePollUpdateEvent(command: UpdatePoll) {
        Logger.dev("handlePollUpdateEvent(command: $command)")
        // The poll event is parsed from JSON with the session context; when the store returns a
        // poll for it, the cached messages holding that poll are updated through
        // updateMessagePoll.
        val event = command.poll?.let { PollUpdateEvent.fromJson(context, it) } ?: return
        pollCacheManager.deletePoll(event)?.let {
            channelCacheManager.updateMessagePoll(it)
        }

        broadcast { it.onEventReceived(event) }
    }

    /**
     * The vote is applied to the poll store, and a returned poll is written back to the cached
     * messages through updateMessagePoll.
     */
    private fun handlePollVoteEvent(command: VotePoll) {
        Logger.dev("handlePollVoteEvent(command: $command)")
        val event = PollVoteEvent.create(command.json)
        pollCacheManager.updateVote(event)?.let {
            channelCacheManager.updateMessagePoll(it)
        }

        broadcast { it.onTypingStatusUpdated(event) }
    }

    /**
     * Resolves the channel for message commands, then hands the command to exactly one handler by
     * its type. Commands of any other type are ignored, and completionHandler runs afterwards on
     * the same thread. The API fallback blocks this thread until the request finishes.
     */
    override fun onCommand(command: Command, completionHandler: () -> Unit) {
        // Message commands resolve their channel from the cache, or from the API when it is missing or dirty.
        val (channel, cacheExisted) = if (command is BaseCommand && command.isMessageCommand) {
            // A missing channel_url becomes an empty string, which the check below rejects by
            // throwing.
            val channelUrl = command.json?.getAsOrNull<String>("channel_url") ?: ""
            // Taken before any fetch, so cacheExisted reports whether the channel was cached when
            // the command arrived, even if it is then fetched.
            val existsInCache = channelCacheManager.isChannelCached(channelUrl)
            val channelType = ChannelType.from(command.json?.getAsOrNull<String>("channel_type") ?: "")
            try {
                if (channelUrl.isEmpty()) {
                    val exception = InvalidArgumentsException("channelUrl shouldn't be empty.")
                    Logger.warn(exception.message)
                    throw exception
                }

                var cached = channelCacheManager.getChannelByUrl(channelUrl)
                // A clean cache entry is used as it is. A missing or dirty entry triggers a fetch
                // of the channel by its type.
                if (cached != null && !cached.isDirty) {
                    Logger.dev("fetching channel from cache: ${cached.url}")
                } else {
                    val request: ApiRequest = when (channelType) {
                        ChannelType.OPEN -> OpenChannelRequest(channelUrl, true)
                        ChannelType.GROUP -> GetGroupChannelRequest(channelUrl, true)
                    }
                    Logger.dev("fetching channel from api: $channelUrl")
                    when (val response = requestQueue.send(request).get()) {
                        is Response.Success -> {
                            Logger.dev("return from remote")
                            cached = cacheLock.withLock {
                                try {
                                    channelCacheManager.upsertChannel(createChannelFromCache(channelType, response.value, false), true) as BaseChannel
                                } catch (e: Exception) {
                                    throw if (e is ChatException) e else ChatException(e)
                                }
                            }
                        }
                        is Response.Failure -> {
                            // If the fetch fails but a dirty entry exists, the dirty channel is
                            // used instead of failing the command; for example, a dirty cached
                            // channel with a network failure still yields that channel with
                            // cacheExisted true.
                            if (cached == null) {
                                throw response.error
                            }
                            Logger.dev("remote failed. return dirty cache ${cached.url}")
                        }
                    }
                }
                cached to existsInCache
            } catch (e: ChatException) {
                Logger.warn(e)
                // Any ChatException during resolution gives no channel, so SystemEvents fall back
                // to handleChannelEventIfMissing and message handlers return early.
                null to false
            }
        } else {
            // Non-message commands carry no resolved channel, and their handlers do not need one.
            null to false
        }

        Logger.dev("onEvent(command: $command, channel: ${channel?.toSummaryString()}, cacheExisted: $cacheExisted)")
        when (command) {
            is Reaction -> handleReactionCommand(command, channel)
            is ReadStatusCommand -> handleReceivedReadCommand(command, channel, cacheExisted)
            is DeliveryCommand -> handleDeliveryEventCommand(command, channel, cacheExisted)
            is MediaInfo -> handleReceivedThreadInfoCommand(command, channel)
            is SystemEvent -> if (channel == null) {
                handleChannelEventIfMissing(command.channelEvent)
            } else {
                handleChannelEvent(command, channel, cacheExisted)
            }
            is PayloadMessage -> handleNewMessage(command, channel, cacheExisted)
            is UserMessageCommand -> handleUpdatedMessage(command, channel, cacheExisted)
            is DeleteMessageCommand -> handleDeletedMessage(command, channel)
            is ChannelListResponse -> handleMemberCountUpdated(command)
            is UpdatePoll -> handlePollUpdateEvent(command)
            is VotePoll -> handlePollVoteEvent(command)
            is UserEventCommand -> handleUserEvent(command)
            is ConnectionCommand -> handleConnectionState(command)
        }

        completionHandler()
    }

    /**
     * Drives the typing-status check: login events start it or restart a running one,
     * disconnection stops it, and the other connection states leave it as it is.
     */
    private fun handleConnectionState(command: ConnectionCommand) {
        when (command) {
            is LogiEventSentCommand,
            is LogiEventReceivedCommand -> if (dispatchDebouncer.isRunning) {
                dispatchDebouncer.restart()
            } else {
                dispatchDebouncer.start()
            }
            is DisconnectedCommand -> dispatchDebouncer.stop()
            is ConnectingCommand,
            is ReconnectingCommand -> Unit
            is LogoutCommand -> Unit
        }
    }

    /**
     * Only block and unblock events act; other user event categories are ignored.
     */
    private fun handleUserEvent(command: UserEventCommand) {
        Logger.dev("handleUserEvent(command: $command)")
        when (command.userEvent.category) {
            UserEvent.Category.USER_UNBLOCK,
            UserEvent.Category.USER_BLOCK -> {
                // Both the blocker and the blockee must be present, or the event is dropped.
                val source = command.userEvent.blocker ?: return
                val target = command.userEvent.blockee ?: return
                val isBlock = command.userEvent.category == UserEvent.Category.USER_BLOCK
                val allChannels = channelCacheManager.getAllChannels()
                // Insertion-ordered set, so a channel touched by both branches below is collected
                // only once.
                val channelsToUpdate = LinkedHashSet<GroupChannel>()
                // When the current user is the blocker, the blockee's member record in every
                // cached channel gets the latest data and isBlockedByMe. When the current user is
                // the blockee, the blocker's member record gets isBlockingMe. Channels without
                // that member are not touched.
                if (context.subscription?.userId == source.userId) {
                    context.subscription?.updateProperties(source)

                    allChannels.forEach { channel ->
                        channel.getMember(target.userId)?.let { member ->
                            member.updateProperties(target)
                            member.isBlockedByMe = isBlock
                            channelsToUpdate.add(channel)
                        }
                    }
                }
                if (context.subscription?.userId == target.userId) {
                    context.subscription?.updateProperties(target)

                    allChannels.forEach { channel ->
                        channel.getMember(source.userId)?.let { member ->
                            member.updateProperties(source)
                            member.isBlockingMe = isBlock
                            channelsToUpdate.add(channel)
                        }
                    }
                }

                if (channelsToUpdate.isNotEmpty()) {
                    channelCacheManager.hasChannelData(channelsToUpdate.toList())
                }
            }
            else -> Unit
        }
    }

    /**
     * Sends a group channel update and calls handler once with either the stored channel or an
     * error.
     */
    fun updateGroupChannel(
        channelUrl: String,
        params: GroupChannelUpdateParams,
        handler: (GroupChannel?, ChatException?) -> Unit
    ) {
        val coverImage = params.coverSource
        // A file cover, the right side of the Either, needs a multipart upload. Otherwise the left
        // side is sent as a cover URL, which is null when no cover was set.
        val request: ApiRequest = if (coverImage is Either.EitherRight) {
            UpdateChannelMultipartRequest(
                channelUrl = channelUrl,
                isPublic = params.isPublic,
                isDistinct = params.isDistinct,
                isDiscoverable = params.isDiscoverable,
                name = params.name,
                coverFile = coverImage.value,
                data = params.data,
                customType = params.customType,
                accessCode = params.accessCode,
                messageSurvivalSeconds = params.messageSurvivalSeconds,
                operatorIds = params.operatorSource.mapToList(null) { it.userId }
            )
        } else {
            UpdateGroupChannelRequest(
                channelUrl = channelUrl,
                public = params.isPublic,
                distinct = params.isDistinct,
                discoverable = params.isDiscoverable,
                name = params.name,
                coverUrl = coverImage?.left,
                data = params.data,
                customType = params.customType,
                accessCode = params.accessCode,
                messageSurvivalSeconds = params.messageSurvivalSeconds,
                operatorIds = params.operatorSource.mapToList(null) { it.userId }
            )
        }
        // The callback runs when the response arrives. On success the channel is built and stored
        // under cacheLock; any exception there is reported as a ChatException, wrapping
        // non-ChatExceptions, and return@send skips the success call.
        requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> {
                    val channel = cacheLock.withLock {
                        try {
                            channelCacheManager.upsertChannel(createChannelFromCache(ChannelType.GROUP, response.value, false), true) as GroupChannel
                        } catch (e: Exception) {
                            handler(null, if (e is ChatException) e else ChatException(e))
                            return@send
                        }
                    }
                    handler(channel, null)
                }
                is Response.Failure -> handler(null, response.error)
            }
        }
    }

    /**
     * Same request choice as updateGroupChannel, with the cover and operators read through
     * getCover and getOperators. A null handler means results and errors are dropped.
     */
    fun updateOpenChannel(channelUrl: String, params: OpenChannelUpdateParams, handler: OpenChannelResultHandler?) {
        val coverImage = params.getCover()
        val request: ApiRequest = if (coverImage is Either.EitherRight) {
            OpenChannelCoverUploadRequest(
                channelUrl = channelUrl,
                name = params.name,
                coverFile = coverImage.value,
                data = params.data,
                customType = params.customType,
                operatorIds = params.getOperators().mapToList(null) { it.userId }
            )
        } else {
            UpdateOpenChannelRequest(
                channelUrl = channelUrl,
                name = params.name,
                coverUrl = coverImage?.left,
                data = params.data,
                customType = params.customType,
                operatorIds = params.getOperators().mapToList(null) { it.userId }
            )
        }
        // Open channel updates go through the session's request queue and channel manager instead
        // of this instance's fields.
        context.requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> {
                    val channelManager = context.channelManager
                    val channel = channelManager.cacheLock.withLock {
                        try {
                            channelManager.channelCacheManager.upsertChannel(
                                channelManager.createChannelFromCache(ChannelType.OPEN, response.value, false),
                                true
                            ) as OpenChannel
                        } catch (e: Exception) {
                            // Errors while building or storing the channel are reported as
                            // ChatException, and return@send keeps the success call from also
                            // running.
                            handler?.onResult(null, if (e is ChatException) e else ChatException(e))
                            return@send
                        }
                    }
                    handler?.onResult(channel, null)
                }
                is Response.Failure -> handler?.onResult(null, response.error)
            }
        }
    }

    /**
     * The cached channel when the cache may answer and holds it; otherwise the channel is fetched
     * from the API and cached. Blocks the calling thread until the request completes.
     */
    @Throws(ChatException::class)
    fun getChannelBlocking(channelType: ChannelType, channelUrl: String, isInternal: Boolean, allowCache: Boolean): BaseChannel {
        // With allowCache false, the cache is bypassed even when the channel is present, and the
        // result is always fetched and stored.
        if (allowCache) channelCacheManager.getChannelByUrl(channelUrl)?.let { return it }
        val request: ApiRequest = when (channelType) {
            ChannelType.OPEN -> OpenChannelRequest(channelUrl, isInternal)
            ChannelType.GROUP -> GetGroupChannelRequest(channelUrl, isInternal)
        }
        // A failed response rethrows the request's error to the caller.
        return when (val response = requestQueue.send(request).get()) {
            is Response.Success -> cacheLock.withLock {
                channelCacheManager.upsertChannel(createChannelFromCache(channelType, response.value, false), true) as BaseChannel
            }
            is Response.Failure -> throw response.error
        }
    }

    /**
     * Builds a message collection, replacing any non-positive page size before handing the
     * parameters on. For example, previousResultSize 0 or -5 becomes 40, while 30 is kept.
     */
    fun createMessageCollection(params: MessageCollectionCreateParams): MessageCollection {
        val listParams = params.messageListParams.copy()
        val previousResultSize = listParams.previousResultSize
        val nextResultSize = listParams.nextResultSize
        if (previousResultSize <= 0) {
            Logger.warn("-- warning (previous size is set the default value)")
            listParams.previousResultSize = 40
        }
        if (nextResultSize <= 0) {
            Logger.warn("-- warning (next size is set the default value)")
            listParams.nextResultSize = 40
        }
        return MessageCollection(context, params.channel, listParams, params.startingPoint).apply {
            this.setCollectionHandler(params.messageCollectionHandler)
        }
    }

    /**
     * Builds a group channel collection from the query's copyWithParams result and attaches the
     * handler from params.
     */
    fun createGroupChannelCollection(params: GroupChannelCollectionCreateParams): GroupChannelCollection =
        GroupChannelCollection(context, params.query.copyWithParams()).apply {
            this.setHandler(params.groupChannelCollectionHandler)
        }

    /**
     * Builds or refreshes a channel for each JSON under the cache lock, and caches them together.
     */
    @Throws(ChatException::class)
    fun createChannels(jsons: List<JsonObject>, channelType: ChannelType): List<BaseChannel> = cacheLock.withLock {
        // A JSON without channel_url throws inside map, so the whole batch fails before
        // filterChannels is reached and nothing is stored.
        jsons.map { createChannelFromCache(channelType, it, false) }
            .also { channelCacheManager.filterChannels(it, true) }
    }

    /**
     * Requests group channel changes since a token or timestamp and reports updated channels,
     * deleted URLs, whether more pages remain and the next token. A null list is sent as an empty
     * list.
     */
    fun fetchChannelList(
        tokenOrTimestamp: Either<String?, Long>,
        list: List<String>?,
        includeEmpty: Boolean,
        includeFrozen: Boolean,
        handler: GroupChannelListResultHandler?
    ) {
        val request = GroupChannelChangelogRequest(
            tokenOrTimestamp,
            GroupChannelChangeLogsParams(
                list?.toList() ?: emptyList(),
                includeEmpty,
                includeFrozen
            ),
            ChatClient.currentUser
        )
        requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> {
                    val json = response.value
                    val updatedChannels = try {
                        val channelType = ChannelType.GROUP
                        // Entries of "updated" that are not JSON objects are skipped, and a
                        // missing array gives no updates.
                        val updatedJsons = json.getAsOrNull<JsonArray>("updated")
                            ?.mapNotNull { it.getAsOrNull<JsonObject>() }
                            ?: emptyList()
                        cacheLock.withLock {
                            try {
                                val channels = updatedJsons
                                    .map { createChannelFromCache(channelType, it, false) }
                                    .filterIsInstance<GroupChannel>()
                                // The created group channels are stored together while the lock is
                                // still held.
                                channelCacheManager.filterChannels(channels, true)
                                channels
                            } catch (e: Exception) {
                                throw if (e is ChatException) e else ChatException(e)
                            }
                        }
                    } catch (e: ChatException) {
                        // A failure while building or storing channels is reported with null
                        // results and hasMore false, and the deleted URLs are not processed.
                        handler?.onResult(null, null, false, null, e)
                        return@send
                    }

                    val deletedChannelUrls = json.getAsOrNull<JsonArray>("deleted")
                        ?.mapNotNull { it.getAsOrNull<String>() }
                        ?: emptyList()
                    // Deleted URLs are removed from the cache before the handler runs, and
                    // non-string entries are skipped.
                    channelCacheManager.deleteChannels(deletedChannelUrls)
                    // A missing has_more means no further pages, and a missing next gives a null
                    // token.
                    val hasMore = json.getAsOrNull<Boolean>("has_more") ?: false
                    val token = json.getAsOrNull<String>("next")
                    handler?.onResult(updatedChannels, deletedChannelUrls, hasMore, token, null)
                }
                is Response.Failure -> handler?.onResult(null, null, false, null, response.error)
            }
        }
    }
}
