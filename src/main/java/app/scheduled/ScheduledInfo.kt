package app.scheduled

import app.params.ScheduledBaseMessageCreateParams
import app.util.getAsOrNull
import com.google.gson.JsonObject

/**
 * The schedule of a scheduled message: its id, when it is to be sent, its state, and the params
 * it was scheduled with while they are known on this device.
 */
class ScheduledInfo(
    val scheduledMessageId: Long,
    val scheduledAt: Long,
    val scheduledStatus: String,
    private val scheduledParams: ScheduledBaseMessageCreateParams? = null,
) {
    /**
     * addToJson never writes the params, so a schedule read back through fromJson always has none.
     */
    fun getScheduledParams(): ScheduledBaseMessageCreateParams? = scheduledParams

    /** Writes the schedule beside the message's other keys, where [fromJson] reads it. */
    fun addToJson(json: JsonObject) {
        json.addProperty("scheduled_message_id", scheduledMessageId)
        json.addProperty("scheduled_at", scheduledAt)
        json.addProperty("scheduled_status", scheduledStatus)
    }

    override fun toString(): String =
        "ScheduledInfo(scheduledMessageId=$scheduledMessageId, scheduledAt=$scheduledAt, scheduledStatus='$scheduledStatus')"

    companion object {
        /** A message's schedule, or null for a message that was not scheduled. */
        fun fromJson(json: JsonObject): ScheduledInfo? {
            // scheduled_message_id alone decides whether the message was scheduled; a missing time
            // or status defaults to 0 or an empty string.
            val id = json.getAsOrNull<Long>("scheduled_message_id") ?: return null
            return ScheduledInfo(
                id,
                json.getAsOrNull<Long>("scheduled_at") ?: 0L,
                json.getAsOrNull<String>("scheduled_status") ?: "",
            )
        }
    }
}
