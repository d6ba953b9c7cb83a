/*
 * Keeps a time-ordered, de-duplicated set of a group channel's messages around a starting
 * timestamp and keeps it in step with live channel events. initialize must run first. It registers
 * a channel event handler, then on a single background thread reports cached messages and then
 * server messages, which fill the set and the hasPrevious/hasNext flags. loadPrevious and loadNext
 * page outward from the oldest or newest loaded message on that same thread, so loads never
 * overlap. Live messages that are received, sent, edited or deleted change the set and reach the
 * collection handler; dispose stops this and fails any initialize callback still pending.
 */
package app.collection

import app.broadcast.dispatch.ChannelCommandProcessor
import app.broadcast.dispatch.ChannelMessageHandler
import app.channel.BaseChannel
import app.channel.ChannelType
import app.channel.GroupChannel
import app.emoji.BaseMessage
import app.emoji.UserMessage
import app.error.ChatException
import app.chat.core.AppSession
import app.chat.send.MessageRepository2
import app.listener.ChannelMemberHandler
import app.params.MessageListParams2
import app.listener.MessageListCallback
import app.listener.MessageListHandler
import app.log.Logger
import app.chat.sender.MemberState
import app.util.CallbackUtils
import java.util.TreeSet
import java.util.UUID
import java.util.concurrent.Executors

class MessageCollection internal constructor(
    private val context: AppSession,
    internal val channel: GroupChannel,
    params: MessageListParams2,
    val startingPoint: Long,
) {
    /**
     * Holds the pending initialize callbacks and the channel handlers that notifyHandlers and the
     * channel-change methods reach.
     */
    internal val handlerManager = HandlerManager()

    /**
     * Loads this collection's messages, from the cache and the server.
     */
    private val messageRepository = MessageRepository2(context, channel, params)

    /**
     * Uses a single slot: setting a handler replaces the one stored under COLLECTION_HANDLER_KEY,
     * and null removes it.
     */
    fun setCollectionHandler(handler: ChannelMemberHandler?) {
        if (handler == null) handlerManager.channelHandlers.remove(COLLECTION_HANDLER_KEY)
        else handlerManager.channelHandlers[COLLECTION_HANDLER_KEY] = handler
    }

    /**
     * These are the page sizes. A page shorter than its size is taken to mean that end of the
     * history is reached.
     */
    private val previousSize = params.previousResultSize
    private val nextSize = params.nextResultSize

    /** The loaded messages, oldest first. */
    private val messages = TreeSet(compareBy<BaseMessage>({ it.createdAt }, { it.messageId }))

    /** Loads run one at a time, off the caller's thread. */
    private val loader = Executors.newSingleThreadExecutor()
    /**
     * A random suffix gives each instance its own key for addHandler and for removeHandler in
     * dispose.
     */
    private val eventHandlerKey = "MESSAGE_COLLECTION_${UUID.randomUUID()}"
    /**
     * Set on the caller's thread. Once set, a second initialize is refused, and loads are refused
     * until it is set.
     */
    private var initializeCalled = false

    /**
     * Volatile because the loader thread writes these flags while callers may read them on any
     * thread. Once a flag is false it stays false, because loadPage returns before loading when
     * its flag is false.
     */
    @Volatile
    var hasPrevious = true
        private set

    @Volatile
    var hasNext = true
        private set

    /**
     * Returns a copy taken under the set's lock, so callers can iterate it while the loader adds
     * messages.
     */
    val messageList: List<BaseMessage>
        get() = synchronized(messages) { messages.toList() }

    /**
     * Loads the messages around the starting point: [handler] hears first of those the local cache
     * holds (onMessagesRetrieved), then of those the server answers (onResult). From then on the
     * collection follows its channel's messages and reports them to the collection handler.
     */
    fun initialize(handler: MessageListCallback) {
        // A repeated call, or a call after dispose, fails both callbacks of the handler, with
        // 800100 or 800600, and loads nothing.
        if (initializeCalled || isDisposed) {
            (if (isDisposed) DisposedAction() else AlreadyInitializedAction())(handler)
            return
        }
        initializeCalled = true
        // The callback is registered so that dispose can take it and fail it if the load is still
        // running.
        handlerManager.addMessageListCallback(handler)
        // Live events can arrive before the server load ends, but onMessageAdded ignores them
        // while hasNext is still true.
        context.channelManager.addHandler(eventHandlerKey, ChannelEventHandler())
        loader.execute {
            // Cached messages are only shown to the handler and are never added to the set; only
            // server data fills it.
            val cached = messageRepository.loadPreviousAndNextFromCache2(startingPoint)
            // This is skipped when dispose has already cleared the callback.
            if (handlerManager.hasMessageListCallback(handler)) CallbackUtils.dispatch(handler) { it.onMessagesRetrieved(cached, null) }
            // A failure is captured rather than thrown, so it is reported through onResult on this
            // thread.
            val result = runCatching { messageRepository.loadPreviousAndNextWithoutCache2(startingPoint).messages }
            // If the callback can no longer be removed, as after dispose, nothing more is
            // reported.
            if (!handlerManager.removeMessageListCallback(handler)) return@execute
            // Each side is counted against its page size. With startingPoint 1000, previousSize 20
            // and 12 loaded messages at or before 1000, hasPrevious becomes false. A message
            // exactly at startingPoint counts as previous.
            result.onSuccess { loaded ->
                hasPrevious = loaded.count { it.createdAt <= startingPoint } >= previousSize
                hasNext = loaded.count { it.createdAt > startingPoint } >= nextSize
                synchronized(messages) { messages.addAll(loaded) }
            }
            // Any other throwable is wrapped, so handlers always receive a ChatException.
            val error = result.exceptionOrNull()?.let { it as? ChatException ?: ChatException(it) }
            // On success the error is null; on failure the list is null.
            CallbackUtils.dispatch(handler) { it.onResult(result.getOrNull(), error) }
        }
    }

    /** Loads the page before the oldest loaded message. */
    fun loadPrevious(handler: MessageListHandler) = loadPage(handler, true)

    /** Loads the page after the newest loaded message. */
    fun loadNext(handler: MessageListHandler) = loadPage(handler, false)

    private fun loadPage(handler: MessageListHandler, previous: Boolean) {
        // These refusals are reported at once on the caller's thread and never reach the loader.
        if (isDisposed || !initializeCalled) {
            val e = if (isDisposed) ChatException("Collection has been disposed.", 800600)
            else ChatException("Collection has not been initialized.", 800100)
            CallbackUtils.dispatch(handler) { it.onResult(null, e) }
            return
        }
        loader.execute {
            // The flag is read on the loader thread, after any earlier queued load has set it. So
            // a loadPrevious queued right after initialize sees initialize's result.
            if (!(if (previous) hasPrevious else hasNext)) {
                // An exhausted side answers with an empty list and no error.
                CallbackUtils.dispatch(handler) { it.onResult(emptyList(), null) }
                return@execute
            }
            val result = runCatching {
                // Pages outward from the current edge: the oldest held message for previous, the
                // newest for next.
                val edge = synchronized(messages) { if (previous) messages.firstOrNull() else messages.lastOrNull() }
                // Falls back to startingPoint when the set is empty, for example when initialize
                // failed or found nothing.
                val from = edge?.createdAt ?: startingPoint
                (if (previous) messageRepository.loadPreviousWithoutCache2(from, previousSize)
                else messageRepository.loadNextWithoutCache2(from, nextSize)).messages
            }
            // Only this side's flag changes. A previous page of 15 messages with previousSize 20
            // sets hasPrevious to false.
            result.onSuccess { page ->
                if (previous) hasPrevious = page.size >= previousSize else hasNext = page.size >= nextSize
                // The set drops any message that matches one already held on both createdAt and
                // messageId, such as an edge message the server returns again.
                synchronized(messages) { messages.addAll(page) }
            }
            val error = result.exceptionOrNull()?.let { it as? ChatException ?: ChatException(it) }
            CallbackUtils.dispatch(handler) { it.onResult(result.getOrNull(), error) }
        }
    }

    /** Takes in the messages of this channel that arrive, change or go while the collection lives. */
    private inner class ChannelEventHandler : ChannelMessageHandler() {
        /**
         * Received and sent messages take the same path and differ only in the event source that
         * is reported.
         */
        override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) =
            onMessageAdded(CollectionEventSource.EVENT_MESSAGE_RECEIVED, channel, message)

        override fun onMessageSent(channel: BaseChannel, message: BaseMessage) =
            onMessageAdded(CollectionEventSource.EVENT_MESSAGE_SENT, channel, message)

        // The channel handlers hear of an edited message through onMessageRead.
        override fun onMessageRead(channel: BaseChannel, message: BaseMessage) {
            // Events from other channels, and any event after dispose, are ignored.
            if (channel.url != this@MessageCollection.channel.url || isDisposed) return
            val replaced = synchronized(messages) {
                // Replaces by messageId, because the edited copy may carry another createdAt and
                // sort elsewhere. A message that is not held is not added, so edits outside the
                // loaded window are not reported.
                messages.removeAll { it.messageId == message.messageId }.also { if (it) messages.add(message) }
            }
            if (replaced) notifyHandlers { UpdateEventAction(CollectionEventSource.EVENT_MESSAGE_UPDATED, listOf(message), this@MessageCollection)(it) }
        }

        /**
         * Does nothing; edits reach the collection only through onMessageRead.
         */
        override fun onMessageUpdated3(channel: BaseChannel, message: BaseMessage) = Unit

        override fun onMessageDeleted(channel: BaseChannel, messageId: Long) {
            if (channel.url != this@MessageCollection.channel.url || isDisposed) return
            val removed = synchronized(messages) {
                // Matches are collected first so the removed messages can be passed to the
                // handlers. Nothing is reported when no held message has that id.
                messages.filter { it.messageId == messageId }.also { messages.removeAll(it.toSet()) }
            }
            if (removed.isNotEmpty()) notifyHandlers { DeleteEventAction(CollectionEventSource.EVENT_MESSAGE_DELETED, removed, this@MessageCollection)(it) }
        }
    }

    /** A new message joins the collection when the collection reaches the newest message. */
    private fun onMessageAdded(source: CollectionEventSource, channel: BaseChannel, message: BaseMessage) {
        // While hasNext is true the newest messages are not loaded, so a live message would leave
        // a gap behind it. Such a message is dropped until a loadNext comes back short.
        if (channel.url != this.channel.url || isDisposed || hasNext) return
        val added = synchronized(messages) {
            // The messageId check is needed because the set compares createdAt before messageId,
            // so a copy with another createdAt would not count as a duplicate.
            messages.none { it.messageId == message.messageId } && messages.add(message)
        }
        if (added) notifyHandlers { AddEventAction(source, listOf(message), this)(it) }
    }

    /**
     * Reaches whichever handlers are registered at the moment of the event, each one through
     * CallbackUtils.dispatch.
     */
    private fun notifyHandlers(action: (ChannelMemberHandler) -> Unit) =
        handlerManager.channelHandlers.values.forEach { CallbackUtils.dispatch(it, action) }

    /**
     * Set once by dispose and checked by the load paths and by the event callbacks.
     */
    var isDisposed: Boolean = false
        private set

    // 채널을 다시 조회한 뒤 삭제 또는 변경 여부를 핸들러에 알린다.
    private fun checkChanges(
        channelManager: ChannelCommandProcessor,
        channelType: ChannelType,
        isInternal: Boolean,
        channelUrl: String,
        allowCache: Boolean,
    ) {
        // Blocks the calling thread to fetch the channel again. A ChatException with code 400108
        // or 400201 is reported as a deletion; any other code is only logged.
        val fetched: BaseChannel = try {
            channelManager.getChannelBlocking(channelType, channelUrl, isInternal, allowCache)
        } catch (e: ChatException) {
            Logger.dev(">> MessageCollection::checkChanges(). e: ${e.errorCode}")
            // 특정 오류 코드는 채널 삭제로 처리
            if (e.errorCode == 400108 || e.errorCode == 400201) {
                onChannelDeleted(CollectionEventSource.CHANNEL_CHANGELOG, channel.url)
            }
            return
        }
        // The cast throws if the fetched channel is not a GroupChannel.
        fetched as GroupChannel

        // A member state of NONE is reported as a deletion. Any other state is reported as an
        // update carrying the collection's channel.
        if (channel.myMemberState == MemberState.NONE) {
            onChannelDeleted(CollectionEventSource.CHANNEL_CHANGELOG, channel.url)
        } else {
            onChannelUpdated(CollectionEventSource.CHANNEL_CHANGELOG, channel)
        }
    }

    private fun onChannelUpdated(source: CollectionEventSource, channel: GroupChannel) {
        // Nothing is sent after dispose or when no handler is set. Unlike notifyHandlers, handlers
        // here are called directly on the current thread.
        if (isDisposed || handlerManager.channelHandlers.isEmpty()) return

        handlerManager.channelHandlers.forEach { (_, handler) ->
            ReplaceAction(source, channel)(handler)
        }
    }

    private fun onChannelDeleted(source: CollectionEventSource, channelUrl: String) {
        if (isDisposed || handlerManager.channelHandlers.isEmpty()) return

        handlerManager.channelHandlers.forEach { (_, handler) ->
            RemoveEventAction(source, channelUrl)(handler)
        }
    }

    fun dispose() {
        if (isDisposed) return
        // isDisposed is set first, so load paths and event callbacks that check it from now on do
        // nothing; later calls to dispose return at once.
        isDisposed = true

        messageRepository.dispose()
        context.channelManager.removeHandler(true, eventHandlerKey)
        // Loads already queued still run. New loadPrevious and loadNext calls are refused by the
        // isDisposed check before they reach the executor.
        loader.shutdown()
        // The callbacks of an initialize still in flight are taken out and failed here with
        // 800600, on the disposing thread and without dispatch.
        val callbacks = handlerManager.clearMessageListCallbacks()

        callbacks.forEach {
            it.onResult(null, ChatException("Collection has been disposed.", 800600))
            it.onMessagesRetrieved(null, ChatException("Collection has been disposed.", 800600))
        }
    }

    private class CreateMessagesAction(private val event: CollectionChangeEvent, private val collection: MessageCollection, private val messages: List<BaseMessage>): (ChannelMemberHandler) -> Unit {
        override fun invoke(it: ChannelMemberHandler){
            it.onMessagesCreated(event, collection.channel, messages)
        }
    }

    private class RemoveMessagesAction(private val event: CollectionChangeEvent, private val collection: MessageCollection, private val messages: List<BaseMessage>): (ChannelMemberHandler) -> Unit {
        override fun invoke(it: ChannelMemberHandler){
            it.onMessagesDeleted(event, collection.channel, messages)
        }
    }

    private class UpdateMessagesAction(private val event: CollectionChangeEvent, private val collection: MessageCollection, private val messages: List<BaseMessage>): (ChannelMemberHandler) -> Unit {
        override fun invoke(it: ChannelMemberHandler){
            it.onMessagesUpdated(event, collection.channel, messages)
        }
    }

    /**
     * Channel-level actions wrap the source in a GroupChannelContext instead of a
     * CollectionChangeEvent.
     */
    private class RemoveEventAction(private val source: CollectionEventSource, private val channelUrl: String): (ChannelMemberHandler) -> Unit {
        override fun invoke(it: ChannelMemberHandler){
            it.onChannelDeleted(GroupChannelContext(source), channelUrl)
        }
    }

    private class ReplaceAction(private val source: CollectionEventSource, private val channel: GroupChannel): (ChannelMemberHandler) -> Unit {
        override fun invoke(it: ChannelMemberHandler){
            it.onChannelUpdated(GroupChannelContext(source), channel)
        }
    }

    private class ClearAction: (ChannelMemberHandler) -> Unit {
        override fun invoke(it: ChannelMemberHandler){
            it.onHistoryFlushed()
        }
    }

    /**
     * The event is built from the first message's sending status, so the list must not be empty.
     * Every caller passes either one message or a list already checked to be non-empty.
     */
    private class AddEventAction(private val source: CollectionEventSource, private val messages: List<BaseMessage>, private val collection: MessageCollection): (ChannelMemberHandler) -> Unit {
        override fun invoke(it: ChannelMemberHandler){
            it.onMessagesCreated(CollectionChangeEvent(source, messages[0].sendingStatus), collection.channel, messages)
        }
    }

    private class UpdateEventAction(private val source: CollectionEventSource, private val messages: List<BaseMessage>, private val collection: MessageCollection): (ChannelMemberHandler) -> Unit {
        override fun invoke(it: ChannelMemberHandler){
            it.onMessagesUpdated(CollectionChangeEvent(source, messages[0].sendingStatus), collection.channel, messages)
        }
    }

    private class DeleteEventAction(private val source: CollectionEventSource, private val messages: List<BaseMessage>, private val collection: MessageCollection): (ChannelMemberHandler) -> Unit {
        override fun invoke(it: ChannelMemberHandler){
            it.onMessagesDeleted(CollectionChangeEvent(source, messages[0].sendingStatus), collection.channel, messages)
        }
    }

    // 첨부 ID가 일치하는 UserMessage 판별
    private class AttachmentIdFilter(private val attachmentId: Long): (BaseMessage?) -> Boolean {
        /**
         * Matches a UserMessage whose poll id equals attachmentId; null and every other message
         * type give false.
         */
        override fun invoke(message: BaseMessage?): Boolean {
            return message is UserMessage && message.getPoll()?.pollId == attachmentId
        }
    }

    private class ParentMessageFilter(private val message: BaseMessage): (BaseMessage) -> Boolean {
        /**
         * Matches the messages whose parentMessageId is the given message's id.
         */
        override fun invoke(it: BaseMessage): Boolean {
            return it.parentMessageId == message.messageId
        }
    }

    private class AlreadyInitializedAction: (MessageListCallback) -> Unit {
        /**
         * Fails both callbacks of a repeated initialize with code 800100, first onResult and then
         * onMessagesRetrieved.
         */
        override fun invoke(it: MessageListCallback) {
            it.onResult(null, ChatException("MessageCollection is already initialized.", 800100))
            it.onMessagesRetrieved(null, ChatException("MessageCollection is already initialized.", 800100))
        }
    }

    private class DisposedAction : (MessageListCallback) -> Unit {
        /**
         * Fails both callbacks with code 800600, in the same order that dispose uses.
         */
        override fun invoke(it: MessageListCallback) {
            it.onResult(null, ChatException("Collection has been disposed.", 800600))
            it.onMessagesRetrieved(null, ChatException("Collection has been disposed.", 800600))
        }
    }

    private companion object {
        /**
         * The key under which setCollectionHandler stores the collection handler.
         */
        const val COLLECTION_HANDLER_KEY = "collection"
    }
}
