package app.chat.command

import com.google.gson.JsonObject

class UpdatePoll(payload: String) : BaseCommand(CommandType.UPDATE_POLL, payload){
    /**
     * Null when the payload carries no "poll" object.
     */
    val poll: JsonObject? = json.getAsOrNull<JsonObject>("poll")
}
