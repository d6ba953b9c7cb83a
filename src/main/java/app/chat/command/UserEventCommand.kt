/*
 * Wraps an inbound USER_EVENT payload and builds its UserEvent from the session and parsed json.
 */
package app.chat.command

import app.chat.core.AppSession
import app.user.event.UserEvent
import d.m.a.v.w.inbound.CommandType

class UserEventCommand internal constructor(
    context: AppSession,
    payload: String
) : BaseCommand(CommandType.USER_EVENT, payload) {
    
    val userEvent: UserEvent = UserEvent(context, json)
}
