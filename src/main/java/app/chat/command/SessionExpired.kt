/*
 * Reads an expiry duration and a reason code from a session-expired payload.
 */
package app.chat.command

import app.util.getAsOrNull
import d.m.a.v.w.inbound.CommandType

class SessionExpired(payload: String): BaseCommand(CommandType.SESSION_EXPIRED, payload){
    private val expiresIn: Long = json?.getAsOrNull<Long>("expires_in") ?: 0L
    /**
     * When the JSON or its field is missing, reason falls back to 400309, as expiresIn falls back
     * to 0.
     */
    val reason: Int = json?.getAsOrNull<Int>("reason") ?: 400309
}
