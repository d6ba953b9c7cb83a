/*
 * Poll update command whose poll holds the payload's poll object, or null when none is found.
 */
package app.chat.command

import app.util.getAsOrNull
import com.google.gson.JsonObject
import d.m.a.v.w.inbound.CommandType

class UpdatePoll(payload: String) : BaseCommand(CommandType.UPDATE_POLL, payload){
    val poll: JsonObject? = json.getAsOrNull<JsonObject>("poll")
}
