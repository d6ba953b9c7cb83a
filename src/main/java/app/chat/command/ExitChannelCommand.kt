package app.chat.command

import com.google.gson.JsonObject
import app.request.CommandType

internal class ExitChannelCommand(
        val channelUrl: String
) : ChannelCommand(CommandType.EXIT_CHANNEL) {

    /**
     * Only channel_url is sent; the command type travels separately through ChannelCommand.
     */
    override fun toJson(): JsonObject = JsonObject().also { json ->
        json.addProperty("channel_url", channelUrl)
    }
}
