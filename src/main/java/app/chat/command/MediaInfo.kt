/*
 * Wraps a threads command payload and passes the session and parsed JSON to a MessageRequest built
 * at construction.
 */
package app.chat.command

import app.chat.core.AppSession
import app.emoji.MessageRequest
import d.m.a.v.w.inbound.CommandType

/**
 * Converts JSON payload to thread info.
 */
class MediaInfo(context: AppSession, payload: String) : BaseCommand(CommandType.THREADS, payload) {
    val threads: MessageRequest = MessageRequest(context, json)
}
