/*
 * Declares the message operations a session delegates to: fetching, sending, resending, updating
 * and deleting messages, managing reactions and syncing change logs. It also declares lifecycle
 * calls to reset, clear, flush and close. Most operations take a nullable handler for their
 * outcome, while some return a value directly or block. The interface is internal, so only this
 * module can implement or call it.
 */
package app.chat.send

import app.channel.BaseChannel
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.emoji.ThreadReplySelectType
import app.emoji.UserMessage
import app.error.ChatException
import app.listener.AckHandler
import app.listener.ErrorHandler
import app.listener.MessageListHandler
import app.listener.MessagePageHandler
import app.listener.ReactionEventHandler
import app.listener.SessionEventHandler
import app.message.filter.MessagePayloadFilter
import app.params.FileMessageCreateParams
import app.params.MessageChangeLogsParams
import app.params.MessageListParams2
import app.params.UserMessageCreateParams
import app.params.UserMessageUpdateParams
import app.util.Either
import java.io.File
import java.util.concurrent.ExecutionException

internal interface MessageRepository {

    fun getMessageChangeLogs(
        ch: BaseChannel,
        id: Either<String, Long>,
        params: MessageChangeLogsParams,
        handler: MessagePageHandler?
    )

    fun reset()

    /**
     * Synchronous counterpart of getMessageChangeLogs: the outcome is the return value, and
     * failure is signalled by ChatException instead of through a handler.
     */
    @Throws(ChatException::class)
    fun syncChangelogs(ch: BaseChannel, fetcher: Either<String, Long>, filter: MessagePayloadFilter, pollId: ThreadReplySelectType, episodeId: Boolean): MessageChangeLogsResult

    fun deleteReaction(channel: BaseChannel, msg: BaseMessage, dest: String, handler: ReactionEventHandler?)

    /**
     * Blocking call: besides ChatException it may throw InterruptedException or
     * ExecutionException, so it should not run on the main thread.
     */
    @Throws(ChatException::class, InterruptedException::class, ExecutionException::class)
    fun getMessages(channel: BaseChannel, range: Either<Long, Long>, params: MessageListParams2): List<BaseMessage>

    /**
     * Unlike the sendUserMessage overload that takes a UserMessage, this returns a UserMessage as
     * well as accepting a handler.
     */
    fun resendUserMessage(channel: BaseChannel, message: UserMessage, handler: AckHandler?): UserMessage

    /**
     * Identifies the message by a Long rather than by a message object, as deleteMessage does.
     */
    fun updateUserMessage(channel: BaseChannel, msg: Long, params: UserMessageUpdateParams, handler: AckHandler?)

    fun resendFileMessage(channel: BaseChannel, msg: FileMessage, handler: File?, sessionHandler: SessionEventHandler?): FileMessage?

    fun getMessages(channel: BaseChannel, msg: Either<Long, Long>, params: MessageListParams2, handler: MessageListHandler?)

    fun sendUserMessage(channel: BaseChannel, msg: UserMessage, handler: AckHandler?)

    fun addReaction(channel: BaseChannel, msg: BaseMessage, props: String, handler: ReactionEventHandler?)

    fun deleteMessage(channel: BaseChannel, msg: Long, handler: ErrorHandler?)

    fun clearAll()

    fun close()

    /**
     * This overload takes an existing FileMessage, requires a non-null handler and returns
     * nothing, unlike the overload that takes params.
     */
    fun sendFileMessage(channel: BaseChannel, msg: FileMessage, handler: SessionEventHandler)

    /**
     * Nullable return, like resendFileMessage; a null result is possible and must be handled.
     */
    fun sendFileMessage(channel: BaseChannel, msg: FileMessageCreateParams, handler: SessionEventHandler?): FileMessage?

    fun sendUserMessage(channel: BaseChannel, params: UserMessageCreateParams, handler: AckHandler?): UserMessage

    fun flush()
}
