/*
 * Sends, resends, fetches and syncs chat messages for a channel through the session's request
 * queue, and updates the session's channel cache along the way. A send first builds a PENDING
 * message, caches it and returns it at once, then issues a command whose result reaches the
 * handler on a single-thread executor after any cache write queued before it. Failed sends go
 * through finishResend, which may register the pending copy with the auto-resender or store the
 * failed copy. File messages enter a per-channel queue in call order; an uploaded file marks its
 * entry ready, and sendNextQueued sends only the head entry, one at a time, guarded by the
 * sendingByChannel flag.
 */
package app.chat.send

import app.broadcast.dispatch.SendFileMessageData
import app.broadcast.dispatch.ServerSideData
import app.channel.BaseChannel
import app.channel.ChannelType
import app.channel.OperatorFilter
import app.chat.core.AppSession
import app.chat.sender.Sender
import app.chat.sender.User
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.emoji.MessageEvent
import app.emoji.SendingStatus
import app.emoji.ThreadReplySelectType
import app.emoji.ThumbnailSize
import app.emoji.UserMessage
import app.error.ChatException
import app.error.ConnectionNotMadeException
import app.error.InvalidArgumentsException
import app.listener.AckHandler
import app.listener.ErrorHandler
import app.listener.MessageListHandler
import app.listener.MessagePageHandler
import app.listener.NamedEventHandler
import app.listener.PeriodicEventHandler
import app.listener.ReactionEventHandler
import app.listener.SessionEventHandler
import app.log.Logger
import app.message.filter.MessagePayloadFilter
import app.chat.command.CommandLink
import d.m.a.v.w.inbound.CommandType
import app.chat.command.FileMessageCommand
import app.chat.command.PayloadMessage
import app.chat.command.SimpleUserMessageCommand
import app.chat.command.UpdateUserMessageCommand2
import app.chat.command.UserSendCommand
import api.request.body.ProgressListener
import app.net.request.message.ChangelogRequest
import app.net.request.message.FileMessageRequest
import app.net.request.message.FileUploadRequest
import app.net.request.message.MessageGetRequest
import app.net.request.message.MessageListRequest
import app.net.request.message.ReactionCreateRequest
import app.net.request.message.ReactionUpdateRequest
import app.net.request.message.UserMessageRequest
import app.params.FileMessageCreateParams
import app.params.MessageChangeLogsParams
import app.params.MessageListParams2
import app.params.UserMessageCreateParams
import app.params.UserMessageUpdateParams
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import app.util.CallbackUtils
import app.util.Either
import app.util.Response
import java.io.File
import java.math.BigDecimal
import java.math.BigInteger
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ConcurrentHashMap

/**
 * Implements MessageRepository over AppSession's request queue and channel cache manager. Its
 * connection lifecycle calls (reset, close, flush, clearAll) are only forwarded to the given
 * AutoResender.
 */
internal class PendingMessageSender(
    val context: AppSession,
    val messageAutoResender: AutoResender
) : MessageRepository {

    /**
     * One thread, so cache upserts and the handler callbacks queued after them run in submission
     * order, apart from the network callback threads.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * File sends waiting per channel, in the order they were queued. An entry holding a file stays
     * at its place until its upload attaches server-side data, so later entries cannot overtake
     * it.
     */
    private val queuesByChannel: ConcurrentMap<BaseChannel, ConcurrentLinkedQueue<SendFileMessageData>> = ConcurrentHashMap()
    /**
     * True while sendNextQueued has a file command outstanding for the channel. sendNextQueued
     * returns early while it is true, and clears it when the head entry is missing or not ready,
     * or when a send result arrives.
     */
    var sendingByChannel: ConcurrentMap<BaseChannel, Boolean> = ConcurrentHashMap()
    /**
     * Resends a failed user message. If validateResend rejects it, the handler gets an
     * InvalidArgumentsException and the same message object comes back unchanged. Otherwise the
     * caller gets the new pending copy built by resend.
     */
    override fun resendUserMessage(channel: BaseChannel, message: UserMessage, handler: AckHandler?): UserMessage {
        validateResend(channel, message).let {
            if (!it.first) {
                handler?.onResult(
                    null,
                    InvalidArgumentsException(it.second ?: "Failed to resend the userMessage[${message.getMessageSummary()}]")
                )
                return message
            }

            return resend(channel, message, handler)
        }
    }

    /**
     * Same flow as resendUserMessage, for file messages. The file argument is used only when the
     * message has no url. A rejected message comes back as given, and a valid one comes back as
     * the new pending copy.
     */
    override fun resendFileMessage(channel: BaseChannel, fileMessage: FileMessage, file: File?, handler: SessionEventHandler?): FileMessage? {
        validateResend(channel, fileMessage).let {
            if (!it.first) {
                handler?.onEvent(
                    null,
                    InvalidArgumentsException(it.second ?: "Failed to resend the fileMessage[${fileMessage.getMessageSummary()}]")
                )
                return fileMessage
            }

            return resend(channel, fileMessage, file, handler)
        }
    }

    /**
     * Adds a reaction asynchronously. On success the raw response is wrapped in a MessageEvent for
     * the handler. No cache is touched here.
     */
    override fun addReaction(channel: BaseChannel, message: BaseMessage, key: String, handler: ReactionEventHandler?) {
        ReactionCreateRequest(channel.isOpenChannel, channel.url, message.messageId, key, context.subscription).let {
            context.requestQueue.send(it) {
                when (it) {
                    is Response.Success -> {
                        MessageEvent(it.value).let {
                            handler?.onReactionEvent(it, null)
                        }
                    }
                    is Response.Failure -> {
                        handler?.onReactionEvent(null, it.error)
                    }
                }
            }
        }
    }

    /**
     * Blocks the calling thread on the request future and throws the failure's error. Unlike the
     * handler overload, it passes save = false to parseMessages, so fetched messages are not
     * written to the cache.
     */
    @Throws(ChatException::class, InterruptedException::class, ExecutionException::class)
    override fun getMessages(channel: BaseChannel, timestamp: Either<Long, Long>, params: MessageListParams2): List<BaseMessage> {
        val request = MessageListRequest(
            channel.isOpenChannel,
            channel.url,
            0L,
            timestamp,
            params,
            params.replyType,
            params.showSubchannelMessagesOnly
        )

        return when (val result = context.requestQueue.send(request).get()) {
            is Response.Success -> {
                parseMessages(channel, result.value, false)
            }

            is Response.Failure -> {
                throw result.error
            }
        }
    }

    /**
     * Requires a subscription. When it is missing, a handler gets a ConnectionNotMadeException,
     * and without a handler the call does nothing. If the response cannot be read as a
     * UserMessage, the handler gets null for both the message and the error.
     */
    override fun updateUserMessage(channel: BaseChannel, timestamp: Long, params: UserMessageUpdateParams, handler: AckHandler?) {
        if (context.subscription == null) {
            handler?.let {
                ConnectionNotMadeException("currentUser is not set when trying to update a user message.").let {
                    Logger.warn(it.message)
                    handler.onResult(null, it)
                }
            }
            return
        }

        UpdateUserMessageCommand2(channel.url, timestamp, params, emptyList(), false, null).let {
            context.requestQueue.sendCommand(true, it) { response ->
                when (response) {
                    is Response.Success -> {
                        handler?.onResult(BaseMessage.createMessage(context, response.value) as? UserMessage, null)
                    }

                    is Response.Failure -> {
                        handler?.onResult(null, response.error)
                    }
                }
            }
        }
    }

    /**
     * Synchronous changelog fetch. A negative timestamp is rejected before any request. On
     * success, non-ephemeral group channels get their updated messages upserted and the deleted
     * ids passed to countByIds, and the channel's last synced changelog timestamp may be advanced.
     */
    @Throws(ChatException::class)
    override fun syncChangelogs(
        channel: BaseChannel,
        tokenOrTimestamp: Either<String, Long>,
        messagePayloadFilter: MessagePayloadFilter,
        replyType: ThreadReplySelectType,
        showSubchannelMessagesOnly: Boolean
    ): MessageChangeLogsResult {
        // Only the timestamp side of the Either is checked: -1 throws, while 0 and any token
        // string pass through.
        if (tokenOrTimestamp is Either.EitherRight && tokenOrTimestamp.value < 0) {
            InvalidArgumentsException("ts should not be a negative value.").let {
                Logger.warn(it.message)
                throw it
            }
        }

        val request = ChangelogRequest(
            channel.isOpenChannel,
            channel.url,
            tokenOrTimestamp,
            messagePayloadFilter,
            replyType
        )
        return when (val result = context.requestQueue.send(request).get()) {
            is Response.Success -> {
                MessageChangeLogsResult(context, channel, result.value).also { changeLogsResult ->
                    if (channel.isNonEphemeralGroup) {
                        context.channelCacheManager.upsertMessages(changeLogsResult.messages, true)

                        context.channelCacheManager.countByIds(changeLogsResult.deletedMessageIds)
                    }

                    // The timestamp is stored only for this mode and only when positive. A result
                    // with latestUpdatedTs 0 leaves the channel's stored value as it was.
                    if (showSubchannelMessagesOnly && changeLogsResult.latestUpdatedTs > 0) {
                        channel.updateLastSyncedChangelogTs(changeLogsResult.latestUpdatedTs)
                    }
                }
            }

            is Response.Failure -> {
                throw result.error
            }
        }
    }

    /**
     * Starts a new file send with no earlier message. Returns null when createFileMessage rejects
     * the params; the handler then gets the exception with a null message.
     */
    override fun sendFileMessage(channel: BaseChannel, params: FileMessageCreateParams, handler: SessionEventHandler?): FileMessage? {
        return sendFileMessage(channel, params, null, handler)
    }

    override fun clearAll() {
        messageAutoResender.clearAll()
    }

    /**
     * Same request as the blocking overload, but the parsed messages are saved, so non-ephemeral
     * group channels get the fetched page upserted before the handler runs.
     */
    override fun getMessages(channel: BaseChannel, timestamp: Either<Long, Long>, params: MessageListParams2, handler: MessageListHandler?) {
        MessageListRequest(
            channel.isOpenChannel,
            channel.url,
            0L,
            timestamp,
            params,
            params.replyType,
            params.showSubchannelMessagesOnly
        ).let {
            context.requestQueue.send(it) {
                when (it) {
                    is Response.Success -> {
                        val messages = parseMessages(channel, it.value, true)
                        handler?.onResult(messages, null)
                    }

                    is Response.Failure -> {
                        handler?.onResult(null, it.error)
                    }
                }
            }
        }
    }

    /**
     * Only rejects a message that already has a server id. The status, scheduling, auto-resend and
     * channel checks of validateResend are not applied on this path.
     */
    override fun sendUserMessage(channel: BaseChannel, message: UserMessage, handler: AckHandler?) {
        if (message.messageId > 0) {
            Logger.dev("Invalid arguments. Cannot resend a succeeded message.")
            val e = InvalidArgumentsException("Cannot resend a succeeded user message.")
            handler?.onResult(null, e)
            return
        }

        resend(channel, message, handler)
    }

    override fun reset() {
        messageAutoResender.onConnected()
    }

    override fun close() {
        messageAutoResender.onDisconnected()
    }

    /**
     * Asynchronous form of syncChangelogs. It upserts changes and passes deleted ids to the cache
     * the same way, but never updates the channel's last synced timestamp. On failure the handler
     * gets nulls, hasMore false and the error.
     */
    override fun getMessageChangeLogs(channel: BaseChannel, tokenOrTimestamp: Either<String, Long>, params: MessageChangeLogsParams, handler: MessagePageHandler?) {
        if (tokenOrTimestamp is Either.EitherRight && tokenOrTimestamp.value < 0) {
            handler?.let {
                InvalidArgumentsException("ts should not be a negative value.").let {
                    Logger.warn(it.message)
                    handler.onResult(null, null, false, null, it)
                }
            }
            return
        }

        ChangelogRequest(
            channel.isOpenChannel,
            channel.url,
            tokenOrTimestamp,
            params.messagePayloadFilter,
            params.replyType
        ).let {
            context.requestQueue.send(it) {
                when (it) {
                    is Response.Success -> {
                        val result = MessageChangeLogsResult(context, channel, it.value)
                        if (channel.isNonEphemeralGroup) {
                            context.channelCacheManager.upsertMessages(result.messages, true)
                            context.channelCacheManager.countByIds(result.deletedMessageIds)
                        }
                        handler?.onResult(
                            result.messages,
                            result.deletedMessageIds,
                            result.hasMore,
                            result.token,
                            null
                        )
                    }
                    is Response.Failure -> {
                        handler?.onResult(null, null, false, null, it.error)
                    }
                }
            }
        }
    }

    /**
     * Mirrors addReaction, sending a ReactionUpdateRequest in place of a create request.
     */
    override fun deleteReaction(channel: BaseChannel, message: BaseMessage, key: String, handler: ReactionEventHandler?) {
        ReactionUpdateRequest(channel.isOpenChannel, channel.url, message.messageId, key, context.subscription).let {
            context.requestQueue.send(it) {
                when (it) {
                    is Response.Success -> {
                        MessageEvent(it.value).let {
                            handler?.onReactionEvent(it, null)
                        }
                    }
                    is Response.Failure -> {
                        handler?.onReactionEvent(null, it.error)
                    }
                }
            }
        }
    }

    // Resends a file message that has not succeeded yet.
    override fun sendFileMessage(channel: BaseChannel, fileMessage: FileMessage, handler: SessionEventHandler) {
        // Unlike resendFileMessage, only a positive messageId is rejected here, and the handler
        // must be non-null.
        if (fileMessage.messageId > 0) {
            InvalidArgumentsException("Cannot resend a succeeded file message.").let {
                Logger.warn(it.message)
                handler.onEvent(null, it)
            }
            return
        }

        resend(channel, fileMessage, null, handler)
    }


    override fun flush() {
        Logger.dev("startAutoResender() called")
        messageAutoResender.loadPending()
    }

    // Sends a new user message.
    override fun sendUserMessage(channel: BaseChannel, params: UserMessageCreateParams, handler: AckHandler?): UserMessage {
        return sendUserMessage(channel, params, null, handler)
    }

    /**
     * The handler receives a null error when the request succeeds, and the request's error when it
     * fails.
     */
    override fun deleteMessage(channel: BaseChannel, timestamp: Long, handler: ErrorHandler?) {
        context.requestQueue.send(MessageGetRequest(channel.isOpenChannel, channel.url, timestamp)) {
            when (it) {
                is Response.Success -> {
                    handler?.onError(null)
                }

                is Response.Failure -> {
                    handler?.onError(it.error)
                }
            }
        }
    }

    /**
     * The handler is untyped because a SessionEventHandler may also implement one of the progress
     * interfaces. If it implements both, PeriodicEventHandler is used; any other type is ignored.
     */
    private fun notifyUploadProgress(requestId: String, current: Int, total: Int, percent: Int, handler: Any?) {
        when (handler) {
            is PeriodicEventHandler -> {
                handler.onTick(current, total, percent)
            }

            is NamedEventHandler -> {
                handler.onNamedEvent(requestId, current, total, percent)
            }
        }
    }

    /**
     * A missing "messages" key gives an empty list. Array items that are not objects, and objects
     * createMessage cannot turn into a message, are dropped. The cache is written only when save
     * is set, the channel is a non-ephemeral group and at least one message was parsed.
     */
    private fun parseMessages(channel: BaseChannel, result: JsonObject, save: Boolean): List<BaseMessage> {
        val messages = result.getAsOrNull<JsonArray>("messages")
            ?.mapNotNull { it.asTypeOrNull<JsonObject>() }
            ?: listOf()

        return messages.mapNotNull {
            BaseMessage.createMessage(
                context,
                it,
                channel.url,
                channel.channelType
            )
        }.also {
            if (save && channel.isNonEphemeralGroup && it.isNotEmpty()) {
                context.channelCacheManager.upsertMessages(it, true)
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure decides the message. For example, a
     * message with id 0 and status PENDING passes the first three checks and fails the status
     * check. A message that has succeeded and also belongs to another channel reports the
     * succeeded error, because the channel check comes last.
     */
    private fun validateResend(channel: BaseChannel, message: BaseMessage?): Pair<Boolean, String?> {
        if (message == null) {
            Logger.warn("Invalid arguments. Message should not be null.")
            return false to "Message should not be null."
        }

        if (message.messageId > 0) {
            Logger.warn("Invalid arguments. Cannot resend a succeeded message.")
            return false to "Cannot resend a succeeded message."
        }

        if (message.scheduledAt != null) {
            Logger.warn("Invalid arguments. Cannot resend a scheduled message.")
            return false to "Cannot resend a scheduled message."
        }

        if (message.sendingStatus != SendingStatus.FAILED) {
            Logger.warn("Invalid arguments. Cannot resend a failed message with status ${message.sendingStatus} and error code ${message.errorCode}")
            return false to "Cannot resend a failed message with status ${message.sendingStatus} and error code ${message.errorCode}"
        }

        // Looks up the cached copy by requestId. A cache miss passes this check; only a cached
        // copy already registered for auto-resend blocks a manual resend.
        context.channelCacheManager.getMessageByKey(channel.url, message.requestId).let {
            if (it != null) {
                if (it.isAutoResendRegistered) {
                    Logger.warn("Invalid arguments. Cannot resend an auto resend registered message.")
                    return false to "Cannot resend an auto resend registered message."
                }
            }
        }

        if (channel.url != message.channelUrl) {
            Logger.warn("Invalid arguments. The message does not belong to this channel.")
            return false to "The message does not belong to this channel."
        }

        return true to null
    }

    /**
     * Rebuilds create params from a message that has none stored. A non-empty message url wins, so
     * the file argument is ignored in that case. Empty thumbnail, mention and meta lists become
     * null rather than empty lists.
     */
    fun toFileParams(fileMessage: FileMessage, file: File?): FileMessageCreateParams {
        return FileMessageCreateParams(fileMessage.message).apply {
            customType = fileMessage.customType
            data = fileMessage.data
            mentionType = fileMessage.mentionType
            parentMessageId = fileMessage.parentMessageId
            if (fileMessage.url.isNotEmpty()) {
                fileUrl = fileMessage.url
            } else if (file != null) {
                this.file = file
            }

            // Each stored thumbnail contributes only its maximum width and height as a requested
            // size.
            val thumbnailSizes: ArrayList<ThumbnailSize> = ArrayList(fileMessage.thumbnails.size)
            for (i in fileMessage.thumbnails) {
                thumbnailSizes.add(ThumbnailSize(i.maxWidth, i.maxHeight))
            }

            if (thumbnailSizes.isEmpty()) {
                this.thumbnailSizes = null
            } else {
                this.thumbnailSizes = thumbnailSizes
            }

            mentionedUserIds = fileMessage.mentionedUserIds
                .takeIf {
                    it.isNotEmpty()
                }

            metaArrays = fileMessage.metaArrays
                .takeIf {
                    it.isNotEmpty()
                }

            fileMessage.appleCriticalAlertOptions?.let {
                appleCriticalAlertOptions = it
            }

            replyToChannel = fileMessage.isReplyToChannel
        }
    }

    @Throws(ChatException::class)
    fun createFileMessage(channel: BaseChannel, fileMessage: FileMessageCreateParams): FileMessage {
        fileMessage.run {
            val url = fileUrl
            val safeFile = file
            if (url == null && safeFile == null) {
                InvalidArgumentsException("At least one of file or fileUrl in FileMessageCreateParams should be set.").let {
                    Logger.warn(it.message)
                    throw it
                }
            }

            if (url != null) {
                // With a url, only null values get defaults; an empty name or mime type is kept as
                // it is, and a null size becomes 0.
                this.fileName = fileName ?: ""
                this.mimeType = mimeType ?: ""
                this.fileSize = fileSize ?: 0
            } else if (safeFile != null) {
                // With a local file, null or empty values are derived from the file. A fileSize of
                // 0 is treated as unset and replaced by CallbackUtils.getFileSize(file), while a
                // preset non-zero size is kept.
                fileName = fileName.let {
                    if (it == null || it.isEmpty()) {
                        null
                    } else {
                        it
                    }
                } ?: safeFile.name

                mimeType = mimeType.let {
                    if (it == null || it.isEmpty()) {
                        null
                    } else {
                        it
                    }
                } ?: CallbackUtils.getMimeType(safeFile)

                fileSize = fileSize.let {
                    if (it == null || it == 0) {
                        null
                    } else {
                        it
                    }
                } ?: CallbackUtils.getFileSize(safeFile)
            }

            return BaseMessage.createMessage(
                context,
                channel,
                this
            ) as FileMessage
        }
    }


    fun createUserMessage(channel: BaseChannel, userMessageParams: UserMessageCreateParams): UserMessage {
        return BaseMessage.createMessage(context, channel, userMessageParams) as UserMessage
    }

    /**
     * Rebuilds create params from a failed user message that has no stored params. The translation
     * target languages are the keys of the message's translation map, so a message with no
     * translations sends null rather than an empty list.
     */
    fun buildResendParams(message: UserMessage): UserMessageCreateParams {
        return UserMessageCreateParams(
            message.message
        ).apply {
            customType = message.customType
            data = message.data
            mentionType = message.mentionType
            parentMessageId = message.parentMessageId
            message.appleCriticalAlertOptions?.let {
                appleCriticalAlertOptions = it
            }
            val translationTargetLanguages = message.translations.map {
                it.key
            }

            if (translationTargetLanguages.isEmpty()) {
                this.translationTargetLanguages = null
            } else {
                this.translationTargetLanguages = translationTargetLanguages.toMutableList()
            }

            this.mentionedUserIds = message.mentionedUserIds
                .takeIf {
                    it.isNotEmpty()
                }

            this.metaArrays = message.metaArrays
                .takeIf {
                    it.isNotEmpty()
                }

            replyToChannel = message.isReplyToChannel
        }
    }

    /**
     * Fills in a missing sender from the current subscription and the channel role; isOperator is
     * set only when a sender could be created. Stored params are preferred. If neither a file nor
     * a url ends up in the params, the original message is returned and the handler gets an error.
     */
    private fun resend(
        channel: BaseChannel,
        fileMessage: FileMessage,
        file: File?,
        handler: SessionEventHandler?
    ): FileMessage? {
        if (fileMessage.sender == null) {
            fileMessage.sender = Sender.create(
                context.subscription,
                channel.myRole
            )?.also {
                fileMessage.isOperator = it.role == OperatorFilter.OPERATOR
            }
        }

        var fileMessageParams = fileMessage.messageCreateParams
        fileMessageParams?.run {
            // A local file is attached to the stored params only when the message was never given
            // a url, so an already uploaded url is reused instead of uploading again.
            if (fileMessage.url.isEmpty() && file != null) {
                this.file = file
            }
        }

        // Without stored params, the params are rebuilt from the message itself.
        if (fileMessageParams == null) {
            fileMessageParams = toFileParams(fileMessage, file)
        }

        fileMessageParams.run {
            if (this.file == null && fileUrl == null) {
                handler?.let {
                    InvalidArgumentsException("At least one of file or fileUrl in FileMessageCreateParams should be set.").let {
                        Logger.warn(it.message)
                        handler.onEvent(null, it)
                    }
                }
                return fileMessage
            } else {
                return sendFileMessage(channel, fileMessageParams, fileMessage, handler)
            }
        }
    }

    /**
     * Fills in a missing sender the same way as the file resend. It then sends using the stored
     * params, or params rebuilt by buildResendParams. The returned value is the new pending copy,
     * not the message passed in.
     */
    private fun resend(
        channel: BaseChannel,
        message: UserMessage,
        handler: AckHandler?
    ): UserMessage {
        if (message.sender == null) {
            message.sender = Sender.create(
                context.subscription,
                channel.myRole
            )?.also {
                message.isOperator = it.role == OperatorFilter.OPERATOR
            }
        }

        return sendUserMessage(
            channel,
            message.messageCreateParams ?: buildResendParams(message),
            message,
            AckHandler { userMessage, e ->
                handler?.onResult(userMessage, e)
            }
        )
    }

    /**
     * Only messages that are PENDING and not registered for auto-resend are cached. The write runs
     * on the executor, so it finishes before any callback queued there afterwards.
     */
    private fun cachePendingMessage(message: BaseMessage) {
        if (message.sendingStatus == SendingStatus.PENDING && !message.isAutoResendRegistered) {
            executor.submit {
                context.channelCacheManager.upsertMessages(listOf(message))
            }
        }
    }

    /**
     * With no failed message, the action runs right away on the caller's thread. Otherwise it runs
     * on the executor after the cache work for the failed message's status. Registration hands the
     * pending copy, not the failed one, to the auto-resender.
     */
    private fun finishResend(pendingMessage: BaseMessage?, failedMessage: BaseMessage?, action: () -> Unit) {
        Logger.dev("pendingMessage: ${pendingMessage?.requestId}, failedMessage: ${failedMessage?.requestId}")
        if (failedMessage == null) {
            action()
            return
        }

        Logger.dev("failedMessage status: ${failedMessage.sendingStatus}")
        executor.submit {
            when (failedMessage.sendingStatus) {
                SendingStatus.FAILED -> {
                    Logger.dev("useCache: ${context.enabled}, channelType: ${failedMessage.channelType}, autoResendable: ${failedMessage.isAutoResendable}, hasParams: ${failedMessage.messageCreateParams != null}")
                    // Auto-resend applies only when the session flag is on, the channel is a group
                    // and the failed message is auto-resendable. A message already registered is
                    // not registered again, but its handler is still called.
                    if (context.enabled && failedMessage.channelType == ChannelType.GROUP && failedMessage.isAutoResendable) {
                        if (!failedMessage.isAutoResendRegistered && pendingMessage != null) {
                            Logger.dev("autoResendRegistered: ${messageAutoResender.register(pendingMessage)}")
                        }
                        action()
                    } else {
                        // Otherwise the failed copy is unmarked for auto-resend and, for group
                        // channels only, stored so it shows up as failed in the cache.
                        failedMessage.isAutoResendRegistered = false
                        if (failedMessage.channelType == ChannelType.GROUP) {
                            context.channelCacheManager.upsertMessages(listOf(failedMessage))
                        }
                        action()
                    }
                }
                // A canceled message replaces the cached entry through updateMessage before the
                // handler is called.
                SendingStatus.CANCELED -> {
                    context.channelCacheManager.updateMessage(
                        failedMessage,
                        true
                    )
                    action()
                }
                else -> action()
            }
        }
    }

    /**
     * Routes a file send's end through finishResend; the handler receives the failed message,
     * which may be null, with the error.
     */
    fun finishFileSend(
        pendingMessage: FileMessage?,
        failedMessage: FileMessage?,
        error: ChatException?,
        handler: SessionEventHandler?
    ) {
        finishResend(pendingMessage, failedMessage) {
            handler?.onEvent(failedMessage, error)
        }
    }

    /**
     * User-message form of finishFileSend; the handler receives the failed copy and the error
     * after the cache step.
     */
    fun finishUserSend(
        pendingMessage: UserMessage?,
        failedMessage: UserMessage?,
        error: ChatException?,
        handler: AckHandler?
    ) {
        finishResend(pendingMessage, failedMessage) {
            handler?.onResult(failedMessage, error)
        }
    }

    /**
     * Upserts the message, if any, before running the action on the executor. This way a success
     * handler always sees a cache that already holds the server's message.
     */
    fun scheduleCallback(message: BaseMessage?, action: () -> Unit) {
        executor.submit {
            if (message != null) {
                context.channelCacheManager.upsertMessages(listOf(message))
            }
            action()
        }
    }

    // Queues a file message: a file URL is sent right away, a file is uploaded first.
    private fun sendFileMessage(
        channel: BaseChannel,
        fileMessageParams: FileMessageCreateParams,
        pendingMessage: FileMessage?,
        handler: SessionEventHandler?,
    ): FileMessage? {
        val pendingFileMessage: FileMessage

        // A resend works on a copy made through toJson, with PENDING status and a fresh creation
        // time; the message passed in is left as it is.
        if (pendingMessage != null) {
            pendingFileMessage = FileMessage(context, pendingMessage.toJson()).apply {
                sendingStatus = SendingStatus.PENDING
                createdAt = System.currentTimeMillis()
            }
        } else {
            try {
                pendingFileMessage = createFileMessage(channel, fileMessageParams)
            } catch (e: ChatException) {
                finishFileSend(null, null, e, handler)
                return null
            }
        }

        // The pending copy is cached before the connection check, so a send without a connection
        // still leaves a cached pending entry next to the failed one.
        cachePendingMessage(pendingFileMessage)


        // Check connection
        if (context.subscription == null) {
            // The failed copy carries the same code, 800101, as the exception handed to the
            // handler, and the caller still gets the pending copy back.
            FileMessage(context, pendingFileMessage.toJson()).let {
                it.sendingStatus = SendingStatus.FAILED
                it.errorCode = 800101

                finishFileSend(
                    pendingFileMessage,
                    it,
                    ChatException("Connection must be made before you send message.", 800101),
                    handler
                )
            }
            return pendingFileMessage
        }

        val fileUrl = fileMessageParams.fileUrl
        val queue = queuesByChannel.getOrPut(channel) { ConcurrentLinkedQueue() }

        // A url send needs no upload, so its entry is ready as soon as it is added. If an earlier
        // entry is still uploading, this one waits behind it.
        if (fileUrl != null) {
            SendFileMessageData(
                fileUrl,
                pendingFileMessage,
                fileMessageParams.customType,
                fileMessageParams.data,
                fileMessageParams.mentionType,
                fileMessageParams.mentionedUserIds,
                fileMessageParams.pushNotificationDeliveryOption,
                fileMessageParams.metaArrays,
                fileMessageParams.replyToChannel,
                handler
            ).let {
                synchronized(queue) {
                    queue.add(it)
                }

                sendNextQueued(channel)
            }

            return pendingFileMessage
        }

        // A file entry is queued before the upload starts, so its place follows the call order and
        // not the upload's finish time. For example, a large file A followed by a url B: B is sent
        // only after A's upload completes and A has been sent.
        fileMessageParams.file?.let { file ->
            val mimeType = fileMessageParams.mimeType
            SendFileMessageData(
                pendingFileMessage,
                fileMessageParams.customType,
                fileMessageParams.data,
                fileMessageParams.mentionType,
                fileMessageParams.mentionedUserIds,
                fileMessageParams.pushNotificationDeliveryOption,
                fileMessageParams.metaArrays,
                fileMessageParams.replyToChannel,
                handler
            ).let { data ->
                synchronized(queue) {
                    queue.add(data)
                }

                // Progress callbacks are built only for handlers that can receive them; the byte
                // counts and percent are narrowed to Int.
                val progressListener = if (handler is PeriodicEventHandler || handler is NamedEventHandler) {
                    ProgressListener { requestId, current, total, percent ->
                        notifyUploadProgress(requestId.orEmpty(), current.toInt(), total.toInt(), percent.toInt(), handler)
                    }
                } else {
                    null
                }

                uploadFile(
                    pendingFileMessage.requestId,
                    file,
                    mimeType,
                    fileMessageParams.thumbnailSizes,
                    channel.url,
                    progressListener
                ) { serverSideData, e ->
                    if (serverSideData != null) {
                        // Once the server-side data is set, the entry is ready; sendNextQueued
                        // sends it only if it is at the head of the queue.
                        data.setServerSideData(serverSideData)
                        sendNextQueued(channel)
                    } else {
                        // A failed upload is removed from the queue so it stops blocking the
                        // entries behind it. The queue is then advanced before the failure is
                        // reported.
                        synchronized(queue) {
                            queue.remove(data)
                        }
                        sendNextQueued(channel)

                        val failedMessage = FileMessage(context, pendingFileMessage.toJson()).apply {
                            sendingStatus = SendingStatus.FAILED
                            e?.let { errorCode = it.errorCode }
                        }
                        finishFileSend(pendingFileMessage, failedMessage, e, handler)
                    }
                }
            }
        }
        return pendingFileMessage
    }


    /**
     * Builds the file command from the queued entry. The fallback request is attached unless
     * stored params explicitly turn it off, so a message without stored params always gets the
     * fallback. The size comes from the temp message whenever the entry's size is unset.
     */
    private fun sendRequest(
        channel: BaseChannel,
        sendFileMessageData: SendFileMessageData,
        resultHandler: (FileMessage?, ChatException?, Boolean) -> Unit
    ) {
        val tempFileMessage = sendFileMessageData.tempFileMessage
        val params = tempFileMessage.messageCreateParams
        val fallbackApiHandler =
            if (params != null && !params.useFallbackApi) {
                null
            } else {
                CommandLink {
                    uploadFileMessage(channel, tempFileMessage, sendFileMessageData)
                }
            }

        val command = FileMessageCommand(
            tempFileMessage.requestId,
            tempFileMessage.parentMessageId,
            channel.url,
            sendFileMessageData.fileUrl,
            tempFileMessage.name,
            tempFileMessage.type,
            if (sendFileMessageData.isFileSizeUnset()) tempFileMessage.size else sendFileMessageData.fileSize,
            sendFileMessageData.data,
            sendFileMessageData.customType,
            sendFileMessageData.thumbnails,
            sendFileMessageData.requiresAuth(),
            sendFileMessageData.mentionType,
            sendFileMessageData.mentionedUserIds,
            sendFileMessageData.pushNotificationDeliveryOption,
            sendFileMessageData.metaArrays,
            tempFileMessage.appleCriticalAlertOptions,
            sendFileMessageData.isReplyToChannel,
            fallbackApiHandler
        )
        context.requestQueue.sendCommand(true, command) { response ->
            when (response) {
                is Response.Success -> {
                    // If the response cannot be read as a FileMessage, the result is a null
                    // message with a null error, and sendNextQueued treats that as a failure.
                    val message = BaseMessage.createMessage(context, response.value) as? FileMessage
                    resultHandler(message, null, false)
                }

                is Response.Failure -> {
                    resultHandler(tempFileMessage, response.error, false)
                }
            }
        }
    }

    /**
     * Blocking HTTP path used as the command's fallback. A missing url is sent as "", any
     * exception from the future is wrapped in a ChatException, and on success the response text is
     * wrapped as a FILE_MESSAGE payload.
     */
    @Throws(ChatException::class)
    private fun uploadFileMessage(
        channel: BaseChannel,
        tempFileMessage: FileMessage,
        sendFileMessageData: SendFileMessageData
    ): PayloadMessage {
        val result = try {
            context.requestQueue.send(
                FileMessageRequest(
                    channel.isOpenChannel,
                    tempFileMessage.requestId,
                    tempFileMessage.parentMessageId,
                    channel.url,
                    sendFileMessageData.fileUrl ?: "",
                    tempFileMessage.name,
                    if (sendFileMessageData.isFileSizeUnset()) tempFileMessage.size else sendFileMessageData.fileSize,
                    tempFileMessage.type,
                    sendFileMessageData.customType,
                    sendFileMessageData.data,
                    sendFileMessageData.thumbnails,
                    sendFileMessageData.requiresAuth(),
                    sendFileMessageData.mentionType,
                    sendFileMessageData.mentionedUserIds,
                    sendFileMessageData.pushNotificationDeliveryOption,
                    sendFileMessageData.metaArrays,
                    tempFileMessage.appleCriticalAlertOptions,
                    sendFileMessageData.isReplyToChannel,
                    context.subscription
                ),
                tempFileMessage.requestId
            ).get()
        } catch (e: Exception) {
            throw ChatException(e)
        }

        return when (result) {
            is Response.Success -> {
                result.value.toString().let {
                    PayloadMessage(CommandType.FILE_MESSAGE, it, true)
                }
            }
            is Response.Failure -> {
                throw result.error
            }
        }
    }

    // Sends the queued file messages of a channel one at a time, in queue order.
    fun sendNextQueued(channel: BaseChannel) {
        // The flag is read and then set in two separate steps, not as one atomic operation.
        if (sendingByChannel[channel] == true) {
            Logger.dev("sendFileMessageWithOrder: return early because it's already sending")
            return
        }

        sendingByChannel[channel] = true
        val queue = queuesByChannel.getOrPut(channel) { ConcurrentLinkedQueue() }
        // Peeking and removing under the queue lock keeps the head from being taken while an
        // upload callback or an enqueue touches the same queue.
        val orderMessage = synchronized(queue) {
            val peeked = queue.peek()
            Logger.dev("sendFileMessageWithOrder: peeked: ${peeked}, ${peeked?.let { "reqId=${it.tempFileMessage.requestId}, Ready=${it.hasServerSideData()}" }}")
            // If the head is not ready, the method stops, even when later entries are ready. The
            // completion of that head's upload calls this method again.
            if (peeked == null || !peeked.hasServerSideData()) {
                sendingByChannel[channel] = false
                return
            }
            queue.remove(peeked)
            peeked
        }

        // Success and failure both clear the flag and call this method again, so the queue drains
        // one entry per result.
        sendRequest(channel, orderMessage) { message, e, _ ->
            if (message != null && e == null) {
                scheduleCallback(message) {
                    orderMessage.handler?.onEvent(message, null)
                }
            } else {
                // The failed copy is made through toJson from the entry's temp message, and
                // carries the server error code when an error is present.
                val failedMessage = FileMessage(context, orderMessage.tempFileMessage.toJson()).apply {
                    sendingStatus = SendingStatus.FAILED
                    e?.let { errorCode = it.errorCode }
                }
                finishFileSend(orderMessage.tempFileMessage, failedMessage, e, orderMessage.handler)
            }

            sendingByChannel[channel] = false
            sendNextQueued(channel)
        }
    }

    // Sends a user message, either a new one or a copy of a failed one.
    private fun sendUserMessage(
        channel: BaseChannel,
        userMessageParams: UserMessageCreateParams,
        pendingMessage: UserMessage?,
        handler: AckHandler?,
    ): UserMessage {
        val pendingUserMessage: UserMessage

        // A resend works on a clone marked PENDING with a fresh creation time; the message passed
        // in is not changed.
        if (pendingMessage != null) {
            pendingUserMessage = BaseMessage.clone(pendingMessage) as UserMessage
            pendingUserMessage.sendingStatus = SendingStatus.PENDING
            pendingUserMessage.createdAt = System.currentTimeMillis()
        } else {
            pendingUserMessage = createUserMessage(channel, userMessageParams)
        }

        cachePendingMessage(pendingUserMessage)

        // Check connection
        if (context.subscription == null) {
            // If cloning gives no UserMessage, the failed copy is null. finishUserSend then calls
            // the handler at once with a null message and the error.
            val result = BaseMessage.clone(pendingUserMessage) as? UserMessage
            result?.let {
                it.sendingStatus = SendingStatus.FAILED
                it.errorCode = 800101
            }

            finishUserSend(
                pendingUserMessage,
                result,
                ChatException("Connection must be made before you send message.", 800101),
                handler
            )
            return pendingUserMessage
        }

        // Unlike file sends, the fallback request is attached only when the params ask for it.
        val fallbackApiHandler = if (userMessageParams.useFallbackApi) {
            CommandLink {
                sendUserMessageRequest(channel, pendingUserMessage, userMessageParams)
            }
        } else {
            null
        }

        val param = UserSendCommand(
            pendingUserMessage.requestId,
            userMessageParams.parentMessageId,
            channel.url,
            userMessageParams.message,
            userMessageParams.data,
            userMessageParams.customType,
            userMessageParams.mentionType,
            userMessageParams.mentionedMessageTemplate,
            userMessageParams.mentionedUserIds,
            userMessageParams.pushNotificationDeliveryOption,
            userMessageParams.metaArrays,
            userMessageParams.translationTargetLanguages,
            false,
            userMessageParams.appleCriticalAlertOptions,
            userMessageParams.pollId,
            userMessageParams.replyToChannel,
            fallbackApiHandler
        )

        context.requestQueue.sendCommand(true, param) {
            when (it) {
                is Response.Success -> {
                    // A response that is not a UserMessage reaches the handler as null with a null
                    // error, after a scheduleCallback that skips the cache write.
                    val message = BaseMessage.createMessage(context, it.value) as? UserMessage
                    scheduleCallback(message) {
                        handler?.onResult(message, null)
                    }
                }

                is Response.Failure -> {
                    // The failed copy takes the server's error code, so the handler and the cache
                    // see the same code as the exception.
                    val result = BaseMessage.clone(pendingUserMessage) as? UserMessage
                    val resultError = it.error

                    result?.let {
                        it.sendingStatus = SendingStatus.FAILED
                        it.errorCode = resultError.errorCode
                    }
                    finishUserSend(pendingUserMessage, result, resultError, handler)
                }
            }
        }
        return pendingUserMessage
    }

    /**
     * Blocking fallback for the user-message command. Exceptions from the future are wrapped in a
     * ChatException, and the success JSON text becomes a SimpleUserMessageCommand.
     */
    @Throws(ChatException::class)
    private fun sendUserMessageRequest(
        channel: BaseChannel,
        pendingUserMessage: UserMessage,
        userMessageParams: UserMessageCreateParams
    ): SimpleUserMessageCommand {
        val result = try {
            context.requestQueue.send(UserMessageRequest(channel.isOpenChannel, channel.url, pendingUserMessage.requestId, userMessageParams, context.subscription)).get()
        } catch (e: Exception) {
            throw ChatException(e)
        }

        return when (result) {
            is Response.Success -> {
                result.value.toString().let {
                    SimpleUserMessageCommand(it, true)
                }
            }
            is Response.Failure -> {
                throw result.error
            }
        }
    }

    /**
     * Checks the preconditions in order: network, app info, then size. Each failure reaches
     * resultReceiver with a null result and does not start a request. Success turns the response
     * into ServerSideData.
     */
    private fun uploadFile(
        requestId: String,
        file: File,
        mimeType: String?,
        thumbnails: List<ThumbnailSize>?,
        channelUrl: String,
        progressHandler: ProgressListener?,
        resultReceiver: (ServerSideData?, ChatException?) -> Unit
    ) {
        if (!context.isNetworkConnected) {
            ChatException(
                "Internet is not available when checked before uploading a file.",
                800200
            ).let {
                resultReceiver(null, it)
            }
            return
        }

        val appInfo = context.callback
        if (appInfo == null) {
            ConnectionNotMadeException("appInfo is not set when checked before trying to upload a file message.").let {
                Logger.warn(it.message)
                resultReceiver(null, it)
                return
            }
        }

        // Only a file longer than the limit is rejected. With a limit of 10 and an 11-byte file
        // the upload fails with 800260, while a 10-byte file goes through.
        if (appInfo.uploadSizeLimit < file.length()) {
            ChatException("Please check file size before sending using SendbirdChat.appInfo.uploadSizeLimit.", 800260).let {
                resultReceiver(null, it)
            }
            return
        }

        val request = FileUploadRequest(
            requestId,
            file,
            mimeType,
            thumbnails,
            channelUrl,
            progressHandler
        )

        context.requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> {
                    Logger.dev("uploadFile: upload file succeeded [$$requestId]")
                    val jsonResult = response.value
                    // Missing fields get defaults: url "", file_size -1 and require_auth false. A
                    // missing thumbnails array becomes the text "null", because toString is called
                    // on a null value.
                    val fileUrl = jsonResult?.getAsOrNull<String>("url") ?: ""
                    val fileSize = jsonResult?.getAsOrNull<Int>("file_size") ?: -1
                    val thumbnailsJson = jsonResult.getAsOrNull<JsonArray>("thumbnails").toString()
                    val reauthRequired = jsonResult.getAsOrNull<Boolean>("require_auth") ?: false

                    resultReceiver(
                        ServerSideData(
                            fileUrl,
                            thumbnailsJson,
                            reauthRequired,
                            fileSize
                        ), null
                    )
                }

                is Response.Failure -> {
                    Logger.dev("uploadFile: upload file failed [$$requestId]")
                    resultReceiver(null, response.error)
                }
            }
        }
    }
}

// Reads the value of a key as T; a missing, null or mismatching value gives null.
private inline fun <reified T : Any> JsonObject.getAsOrNull(key: String): T? {
    // A JsonPrimitive goes through asTypeOrNull. An object or an array is cast to T, and a
    // mismatching cast throws, which the catch below turns into null. A JsonNull falls to the else
    // branch and gives null.
    if (!has(key)) {
        return null
    }
    return try {
        when (get(key)) {
            is JsonPrimitive -> get(key).asTypeOrNull<T>()
            is JsonObject -> get(key) as T
            is JsonArray -> get(key) as T
            else -> null
        }
    } catch (e: Exception) {
        Logger.debug(e)
        null
    }
}

// Converts an element to T; logs and gives null when the element does not fit.
private inline fun <reified T : Any> JsonElement.asTypeOrNull(): T? {
    // Dispatches on the reified class. Any T not listed gives null without an exception. Gson
    // conversions can parse text, so a JsonPrimitive "12" read as Int gives 12, while "abc" throws
    // and gives null.
    return try {
        when (T::class) {
            Byte::class -> asByte as T
            Short::class -> asShort as T
            Int::class -> asInt as T
            Long::class -> asLong as T
            Float::class -> asFloat as T
            Double::class -> asDouble as T
            BigDecimal::class -> asBigDecimal as T
            BigInteger::class -> asBigInteger as T
            Char::class -> asCharacter as T
            String::class -> asString as T
            Boolean::class -> asBoolean as T
            JsonObject::class -> asJsonObject as T
            JsonPrimitive::class -> asJsonPrimitive as T
            JsonArray::class -> asJsonArray as T
            JsonNull::class -> asJsonNull as T
            JsonElement::class -> this as T
            else -> null
        }
    } catch (e: Exception) {
        // A conversion attempted on a JsonNull element fails without a log line; every other
        // failure logs the expected type and the actual element.
        if (this !is JsonNull) {
            Logger.dev("Json parse expected : ${T::class.java.simpleName}, actual: $this")
        }
        null
    }
}
