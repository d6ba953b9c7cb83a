/*
 * Wraps an inbound READ payload and builds its read status, which may be null, from the session
 * and parsed json.
 */
package app.chat.command

import app.channel.ReadStatus
import app.chat.core.AppSession
import d.m.a.v.w.inbound.CommandType

class ReadStatusCommand internal constructor(
    context: AppSession,
    payload: String
) : BaseCommand(CommandType.READ, payload) {

    val readStatus: ReadStatus? = ReadStatus.fromJson(context, json)
}
