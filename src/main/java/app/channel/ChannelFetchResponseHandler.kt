/*
 * Turns a response to a group channel request into one callback. A success is built into a
 * channel, stored in the shared channel cache under the processor's cache lock, and delivered to
 * the result handler. A failure is delivered as its error. Cache or conversion problems become a
 * ChatException, which is delivered instead of the channel.
 */
package app.channel

import app.broadcast.dispatch.ChannelCommandProcessor
import app.error.ChatException
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import app.listener.GroupChannelResultHandler
import app.log.Logger
import app.util.CallbackUtils
import app.util.Response
import kotlin.concurrent.withLock
import net.ws.client.ResponseHandler

internal class ChannelFetchResponseHandler<T>(
    private val processor: ChannelCommandProcessor,
    private val resultHandler: GroupChannelResultHandler
) : ResponseHandler<JsonObject> {
    override fun onResult(response: Response<JsonObject>) {
        if (response is Response.Success) {
            // The type is fixed to GROUP here, so the response is always built as a group channel.
            val channelType = ChannelType.GROUP
            val jsonResponse = response.value as JsonObject
            // Building and upserting run while holding processor.cacheLock, so cache writes from
            // other threads cannot interleave. dirty = false is passed because ChannelFetchTask
            // checks isDirty before it trusts a cached entry.
            val channel = try { with(processor.cacheLock) {
                withLock {
                    try {
                        val baseChannel = processor.channelCacheManager.upsertChannel(
                            processor.createChannelFromCache(
                                channelType,
                                jsonResponse,
                                dirty = false
                            ),
                            requiresReload = true
                        )
                        // A failed cast to GroupChannel lands in the catch below like any other
                        // exception.
                        baseChannel as GroupChannel
                    } catch (e: Exception) {
                        // Non-ChatException errors, such as a cast failure, are wrapped, so the
                        // outer catch only has to handle ChatException.
                        throw if (e is ChatException) e else ChatException(e)
                    }
                }
            } } catch (e: ChatException) {
                // On error the handler gets a null channel and the exception, and the method
                // returns before the success delivery.
                CallbackUtils.dispatch(resultHandler, ChannelDeliveryWithResult(null, e))
                return
            }

            val jsonObject = response.value as JsonObject?
            val fieldName = "is_created"
            val parsedBoolean = (if (jsonObject != null && jsonObject.has(fieldName)) {
                try {
                    when (jsonObject.get(fieldName)) {
                        is JsonPrimitive -> {
                            val element = jsonObject.get(fieldName)
                            try {
                                element.asBoolean
                            } catch (e: Exception) {
                                if (element !is JsonNull) {
                                    Logger.debug("Json parse expected : ${Boolean::class.javaObjectType.simpleName}, actual: $element")
                                }
                                null
                            }
                        }
                        is JsonObject -> {
                            jsonObject.get(fieldName) as Boolean
                        }
                        is JsonArray -> {
                            jsonObject.get(fieldName) as Boolean
                        }
                        else -> {
                            null
                        }
                    }
                } catch (e: Exception) {
                    Logger.debug(e)
                    null
                }
            } else {
                null
            }) ?: false

            // Success delivers the cached channel with a null error.
            CallbackUtils.dispatch(resultHandler, ChannelDeliveryWithResult(channel, null))
        } else if (response is Response.Failure) {
            // Failure passes the response's error with a null channel and leaves the cache
            // untouched.
            CallbackUtils.dispatch(resultHandler, ChannelDeliveryWithResult(null, response.error))
        }
    }
}
