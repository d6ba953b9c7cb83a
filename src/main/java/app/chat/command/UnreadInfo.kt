package app.chat.command

import app.util.getAsOrNull
import com.google.gson.JsonObject
import d.m.a.v.w.inbound.Command

/**
 * The `unread_cnt` block a command may carry: the current user's total unread message count and
 * the count of channels with unread messages.
 */
class UnreadInfo(val json: JsonObject) : Command {
    /**
     * The counts stay null when the server omits them, unlike `ts`, which falls back to 0.
     */
    val totalUnreadMessageCount: Int? = json.getAsOrNull<Int>("all")
    val unreadChannelCount: Int? = json.getAsOrNull<Int>("channel_count")
    val timestamp: Long = json.getAsOrNull<Long>("ts") ?: 0L
}
