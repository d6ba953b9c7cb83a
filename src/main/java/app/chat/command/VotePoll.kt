/*
 * Vote-poll command that carries only its type and raw payload, with no parsed fields.
 */
package app.chat.command

import d.m.a.v.w.inbound.CommandType

class VotePoll(payload: String) : BaseCommand(CommandType.VOTE_POLL, payload)
