/*
 * Pages through a channel's operator list, one page per load call. Each call sends a
 * ChannelOperatorsRequest with the stored token and limit through the session's request queue. The
 * response handler reads the next token and the operator array, wraps each object entry as a User,
 * and reports through CallbackUtils.dispatch. The loading flag rejects overlapping calls with
 * error 800170 until the response arrives. Once a successful response has no usable next token,
 * hasMore turns false and later calls report an empty list without sending a request.
 */
package app.bannedusers

import app.chat.core.AppSession
import app.chat.sender.User
import app.channel.ChannelType
import app.error.ChatException
import app.listener.UserListHandler
import app.log.Logger
import app.params.OperatorListQueryParams
import app.util.CallbackUtils
import app.util.Response
import chat.request.channelmember.ChannelOperatorsRequest
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

class PagedQuery internal constructor(private val context: AppSession, params: OperatorListQueryParams) {
    private var loading = false
    private val limit: Int = params.limit
    private val state: ChannelType = params.channelType
    /**
     * Empty before the first page, so the first request asks from the start; afterwards it holds
     * the token from the last successful response.
     */
    private var nextToken: String = ""
    private val sessionKey: String = params.channelUrl
    var hasMore: Boolean = true
        private set

    @Synchronized
    fun load(g: UserListHandler?) {
        // A second call made before the pending response is handled gets a null list and the error
        // instead of a duplicate request.
        if (this.loading) {
            CallbackUtils.dispatch(g) { it.onResult(null, ChatException("Query in progress.", 800170)) }
            return
        }
        if (!this.hasMore) {
            CallbackUtils.dispatch(g) { it.onResult(emptyList(), null) }
            return
        }
        this.loading = true

        // The first argument is true only for open channels.
        val request = ChannelOperatorsRequest(
            state == ChannelType.OPEN,
            sessionKey,
            nextToken,
            limit
        )

        context.requestQueue.send(request) { handleResponse(g, it) }
    }

    private fun handleResponse(g: UserListHandler?, response: Response<JsonObject>) {
        if (response is Response.Success) {
            val json = response.value ?: JsonObject()
            // A value of an unexpected JSON type is logged and treated as missing.
            nextToken = if (json.has("next")) {
                try {
                    when (json.get("next")) {
                        is JsonPrimitive -> {
                            val element = json.get("next")
                            try {
                                element.asString
                            } catch (e: Exception) {
                                if (element !is JsonNull) {
                                    Logger.error("Json parse expected : " + String::class.java.simpleName + ", actual: " + element)
                                }
                                null
                            }
                        }
                        is JsonObject, is JsonArray -> json.get("next") as String
                        else -> null
                    }
                } catch (e: Exception) {
                    Logger.debug(e)
                    null
                }
            } else {
                null
            } ?: ""

            // For example, a response with "next": "" or no "next" key ends paging, and the next
            // load returns an empty list at once.
            if (nextToken.isEmpty()) {
                hasMore = false
            }

            // A missing or unreadable "operators" value yields an empty page rather than an error.
            val operators: JsonArray? = if (json.has("operators")) {
                try {
                    when (json.get("operators")) {
                        is JsonPrimitive -> {
                            val element = json.get("operators")
                            try {
                                element.asJsonArray
                            } catch (e: Exception) {
                                if (element !is JsonNull) {
                                    Logger.error("Json parse expected : " + JsonArray::class.java.simpleName + ", actual: " + element)
                                }
                                null
                            }
                        }
                        is JsonObject, is JsonArray -> json.get("operators") as JsonArray
                        else -> null
                    }
                } catch (e: Exception) {
                    Logger.debug(e)
                    null
                }
            } else {
                null
            }

            // Entries that are not JSON objects are skipped.
            val users = (operators?.mapNotNull { element ->
                try {
                    element.asJsonObject
                } catch (e: Exception) {
                    if (element !is JsonNull) {
                        Logger.error("Json parse expected : " + JsonObject::class.java.simpleName + ", actual: " + element)
                    }
                    null
                }
            } ?: emptyList()).map { User(this.context, it) }

            // The flag is cleared before dispatch, so a load started from inside the callback is
            // not rejected as in progress.
            this.loading = false
            CallbackUtils.dispatch(g) { it.onResult(users, null) }
        } else if (response is Response.Failure) {
            // On failure nextToken and hasMore stay as they were, so calling load again asks for
            // the same page.
            this.loading = false
            CallbackUtils.dispatch(g) { it.onResult(null, response.error) }
        }
    }
}
