package app.handler

import app.error.ChatException

/**
 * Receives the current user's mute state in a channel: -1 stands for a time the server left out.
 */
fun interface MuteInfoHandler {
    fun onResult(isMuted: Boolean, description: String?, startAt: Long, endAt: Long, remainingDuration: Long, e: ChatException?)
}
