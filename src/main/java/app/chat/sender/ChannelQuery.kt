/*
 * Extends a user with a channel member's state, role, mute flag and block flags, read from the
 * same JSON as the user. updateProperties copies these fields only from another member with the
 * same id. toJson writes the keys that the constructor reads, which lets the serializer rebuild a
 * member through ChatClient.main.context.
 */
package app.chat.sender

import app.chat.core.AppSession
import app.channel.OperatorFilter
import app.core.ChatClient
import app.events.JsonAdapter
import app.events.ModelAdapter
import app.util.getAsOrNull
import com.google.gson.JsonObject

/**
 * A member of a group channel: a user with the member's state, role, mute and block flags.
 */
class ChannelQuery internal constructor(context: AppSession, json: JsonObject) : User(context, json) {

    /**
     * An unknown or missing "state" gives MemberState.NONE.
     */
    var memberState: MemberState = MemberState.fromValue(json.getAsOrNull<String>("state"))

    var role: OperatorFilter = OperatorFilter.fromValue(json.getAsOrNull<String>("role"))

    /**
     * Missing flags default to false.
     */
    var isMuted: Boolean = json.jsonOptBoolean("is_muted", false)

    var isBlockedByMe: Boolean = json.jsonOptBoolean("is_blocked_by_me", false)

    var isBlockingMe: Boolean = json.jsonOptBoolean("is_blocking_me", false)

    override fun updateProperties(other: User) {
        super.updateProperties(other)
        // The check is repeated here because the early return in super only leaves the superclass
        // method. A plain User with the same id updates only the profile.
        if (other is ChannelQuery && other.userId == userId) {
            memberState = other.memberState
            role = other.role
            isMuted = other.isMuted
            isBlockedByMe = other.isBlockedByMe
            isBlockingMe = other.isBlockingMe
        }
    }

    /**
     * Writes the member keys under the same names the constructor reads, so a member survives a
     * round trip.
     */
    override fun toJson(): JsonObject = super.toJson().apply {
        jsonPut("state", memberState.value)
        jsonPut("role", role.getValue())
        jsonPut("is_muted", isMuted)
        jsonPut("is_blocked_by_me", isBlockedByMe)
        jsonPut("is_blocking_me", isBlockingMe)
    }

    override fun toString(): String =
        "${super.toString()}, Member(memberState=$memberState, role=$role, isMuted=$isMuted, isBlockedByMe=$isBlockedByMe, isBlockingMe=$isBlockingMe)"

    internal class Adapter : ModelAdapter<ChannelQuery>(serializer)

    companion object {
        private val serializer = object : JsonAdapter<ChannelQuery>() {
            // Always binds the rebuilt member to the main client's session.
            override fun fromJsonObject(json: JsonObject): ChannelQuery = ChannelQuery(ChatClient.main.context, json)

            override fun toJsonObject(o: ChannelQuery): JsonObject = o.toJson()
        }
    }
}
