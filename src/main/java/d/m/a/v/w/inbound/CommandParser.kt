package d.m.a.v.w.inbound

import app.chat.core.AppSession
import app.command.EventDispatcher
import app.log.Logger
import app.chat.command.AdminMessageCommand
import app.chat.command.ApiErrorResponse
import app.chat.command.BaseCommand
import app.chat.command.BroadcastMessageCommand
import app.chat.command.ChannelListResponse
import app.chat.command.DeleteMessageCommand
import app.chat.command.DeliveryCommand
import app.chat.command.EnterChannelCommand
import app.chat.command.EnterChannelMessage
import app.chat.command.FileMessage
import app.chat.command.LoginResult
import app.chat.command.MediaInfo
import app.chat.command.Reaction
import app.chat.command.ReadReceiptEvent
import app.chat.command.ReadStatusCommand
import app.chat.command.SessionExpired
import app.chat.command.SimpleUserMessageCommand
import app.chat.command.SystemEvent
import app.chat.command.UnreadInfo
import app.chat.command.UpdateAdminMessageCommand
import app.chat.command.UpdateFileMessageCommand
import app.chat.command.UpdatePoll
import app.chat.command.UpdateUserMessageCommand
import app.chat.command.UserEventCommand
import app.chat.command.VotePoll

/**
 * Maps the four-character codes to command objects. MACK, TPST, TPEN, PING, PONG and UNRD have no
 * branch here, so they are logged and return null like unknown codes.
 */
internal class CommandParser(
    private val context: AppSession,
    val eventDispatcher: EventDispatcher,
) : CommandFactory {

    override fun parse(payload: String): BaseCommand? {
        // The first CMD_LENGTH characters pick the type and the rest is data. For example,
        // "MESG{...}" gives cmd "MESG" and data "{...}".
        val cmd = payload.take(CMD_LENGTH)
        val data = payload.takeLast(payload.length - CMD_LENGTH)
        var command: BaseCommand? = null

        try {
            command = when (cmd) {
                CommandType.LOGIN.command ->
                    LoginResult.factory.create(context, data)
                // hasRequestId only searches for the text "req_id" in quotes, so a key by that
                // name anywhere in the data, even nested, selects ReadReceiptEvent.
                CommandType.READ.command ->
                    if (hasRequestId(data)) ReadReceiptEvent(data) else ReadStatusCommand(context, data)
                CommandType.SYSTEM_EVENT.command ->
                    SystemEvent(context, data)
                CommandType.DELIVERY.command ->
                    DeliveryCommand(data)
                CommandType.SESSION_EXPIRED.command ->
                    SessionExpired(data)

                CommandType.USER_MESSAGE.command ->
                    SimpleUserMessageCommand(data)
                CommandType.FILE_MESSAGE.command ->
                    FileMessage(data)
                CommandType.BROADCAST_MESSAGE.command ->
                    BroadcastMessageCommand(data)
                CommandType.ADMIN_MESSAGE.command ->
                    AdminMessageCommand(data)
                CommandType.UPDATE_USER_MESSAGE.command ->
                    UpdateUserMessageCommand(data)
                CommandType.UPDATE_FILE_MESSAGE.command ->
                    UpdateFileMessageCommand(data)
                CommandType.UPDATE_ADMIN_MESSAGE.command ->
                    UpdateAdminMessageCommand(data)

                CommandType.REACTION.command ->
                    Reaction(data)
                CommandType.DELETE_MESSAGE.command ->
                    DeleteMessageCommand(data)
                CommandType.THREADS.command ->
                    MediaInfo(context, data)
                CommandType.ERROR.command ->
                    ApiErrorResponse(data)

                CommandType.USER_EVENT.command ->
                    UserEventCommand(context, data)
                CommandType.ENTER_CHANNEL.command ->
                    EnterChannelCommand(data)
                CommandType.EXIT_CHANNEL.command ->
                    EnterChannelMessage(data)
                CommandType.MEMBER_COUNT.command ->
                    ChannelListResponse(data)

                CommandType.UPDATE_POLL.command ->
                    UpdatePoll(data)
                CommandType.VOTE_POLL.command ->
                    VotePoll(data)

                else -> {
                    // The debug log carries only the code, while the full payload goes to the dev
                    // log.
                    Logger.debug("Discard a command: $cmd")
                    Logger.dev("Discard a command: $payload")
                    null
                }
            }
        } catch (ex: Exception) {
            // A failure in any command constructor is logged and swallowed, so command stays null
            // and the caller sees the same result as for an unknown code.
            Logger.error(ex)
        }

        // This also runs for null, where it does nothing. It runs before returning, so unread info
        // is dispatched before the caller gets the command.
        processUnreadInfo(command)
        return command
    }

    /**
     * Dispatches the [UnreadInfo] carried by [command], if any, through the [EventDispatcher].
     */
    private fun processUnreadInfo(command: BaseCommand?) {
        command?.unreadInfo?.let { eventDispatcher.broadcastAndAwait(it) }
    }

    companion object {
        /**
         * This must equal the length of every CommandType code, or the split between code and data
         * shifts.
         */
        private const val CMD_LENGTH = 4
    }
}
