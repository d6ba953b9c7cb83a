/*
 * Inbound reaction command whose parsed JSON becomes a MessageEvent at construction.
 */
package app.chat.command

import d.m.a.v.w.inbound.CommandType
import app.emoji.MessageEvent

class Reaction(payload: String) : BaseCommand(CommandType.REACTION, payload) {
    val reaction = MessageEvent(json)
}
