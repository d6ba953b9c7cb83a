/*
 * Turns the "updated" object of a delivery payload into a map from its keys to Long values.
 */
package app.chat.command

import d.m.a.v.w.inbound.CommandType
import app.util.MapUtils
import app.util.getAsOrNull
import com.google.gson.JsonObject

/**
 * Converts JSON payload to DeliveryCommand.
 */
class DeliveryCommand(payload: String) : BaseCommand(CommandType.DELIVERY, payload) {
    /**
     * Rebuilt on each read, so every call gives a new map. A null payload or a null "updated"
     * lookup gives an empty map. Each value is read with getAsOrNull<Long>.
     */
    val updated: Map<String, Long>
        get() {
            val json = json ?: JsonObject()

            val readStatusJson = json.getAsOrNull<JsonObject>("updated") ?: JsonObject()
            val updatedMap = mutableMapOf<String, Long>()

            for ((key, value) in readStatusJson.entrySet()) {
                MapUtils.putIfNotNull(updatedMap, key, value.getAsOrNull<Long>())
            }
            return updatedMap
        }
}
