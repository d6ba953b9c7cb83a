package app.chat.command

import app.util.getAsOrNull
import d.m.a.v.w.inbound.CommandType

/** FILE: a new file message. */
class FileMessage(payload: String, silent: Boolean = false) : PayloadMessage(CommandType.FILE_MESSAGE, payload, silent)

/** ADMM: a new admin message. */
class AdminMessageCommand(payload: String) : PayloadMessage(CommandType.ADMIN_MESSAGE, payload)

/** BRDM: a new broadcast message. */
class BroadcastMessageCommand(payload: String) : PayloadMessage(CommandType.BROADCAST_MESSAGE, payload)

/** DELM: a message was deleted. */
class DeleteMessageCommand(payload: String) : BaseCommand(CommandType.DELETE_MESSAGE, payload) {
    /**
     * Null when `msg_id` is absent, so a caller must handle a delete without an id.
     */
    fun messageId(): Long? = json.getAsOrNull<Long>("msg_id")
}

/** ENTR: the reply to entering an open channel, with its participant count. */
class EnterChannelCommand(payload: String) : BaseCommand(CommandType.ENTER_CHANNEL, payload) {
    /**
     * Null when the reply carries no `participant_count`.
     */
    val participantCount: Int? = json.getAsOrNull<Int>("participant_count")
}

/** EXIT: the reply to exiting an open channel, with its participant count. */
class EnterChannelMessage(payload: String) : BaseCommand(CommandType.EXIT_CHANNEL, payload) {
    /**
     * Built for EXIT_CHANNEL; the count is null when the reply omits it.
     */
    val participantCount: Int? = json.getAsOrNull<Int>("participant_count")
}
