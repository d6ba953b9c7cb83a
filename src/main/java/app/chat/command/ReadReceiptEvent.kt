package app.chat.command

import app.util.getAsOrNull
import d.m.a.v.w.inbound.CommandType

/**
 * 읽음 상태 이벤트 Command 객체
 */
class ReadReceiptEvent internal constructor(payload: String) : BaseCommand(
    CommandType.READ,
    payload
) {
    /**
     * Falls back to 0 when json is null or has no "ts".
     */
    private val timestamp: Long = json?.getAsOrNull<Long>("ts") ?: 0L
}
