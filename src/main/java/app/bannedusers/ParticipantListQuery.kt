/*
 * Pages through a channel's participant list, fetching one page per loadNext call and handing the
 * parsed users to a UserListHandler. loadNext checks its guards, marks a query as in progress and
 * sends a ChannelParticipantsRequest through the session's request queue, using the stored cursor
 * and limit. handleResponse then reads the reply: it updates the cursor and hasNext, builds the
 * User objects and clears the in-progress flag before dispatching the result. Callers keep calling
 * loadNext until hasNext is false.
 */
package app.bannedusers

import app.chat.core.AppSession
import chat.request.channelmember.ChannelParticipantsRequest
import app.chat.sender.User
import app.error.ChatException
import app.error.InvalidArgumentsException
import app.listener.UserListHandler
import app.log.Logger
import app.params.ParticipantListQueryParams
import app.util.CallbackUtils
import app.util.Response
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

class ParticipantListQuery internal constructor(
    private val context: AppSession,
    params: ParticipantListQueryParams
) {

    /**
     * Set just before sending and cleared in handleResponse on success or failure. A second
     * loadNext while a request is outstanding gets error 800170 instead of sending another request
     * with the same cursor.
     */
    private var queryInProgress = false
    /**
     * Starts empty, so the first request asks for the first page. After each successful reply it
     * holds that reply's "next" value.
     */
    private var cursor = ""
    private val limit: Int = params.limit
    private val channelUrl: String = params.channelUrl

    /**
     * Only ever set to false, and only inside this class, so once the last page is seen this query
     * object stays exhausted.
     */
    var hasNext = true
        private set

    @Synchronized
    fun loadNext(handler: UserListHandler?) {
        // Checked before the other guards, so an empty channelUrl is reported even while a query
        // is running or after the last page.
        if (channelUrl.isEmpty()) {
            CallbackUtils.dispatch(handler) {
                it.onResult(
                    null,
                    InvalidArgumentsException("channelUrl shouldn't be empty.")
                )
            }
            return
        }
        if (queryInProgress) {
            CallbackUtils.dispatch(handler) {
                it.onResult(
                    null,
                    ChatException("Query in progress.", 800170)
                )
            }
            return
        }
        // Running out of pages is not an error: the handler gets an empty list with a null error,
        // and no request is sent.
        if (!hasNext) {
            CallbackUtils.dispatch(handler) {
                it.onResult(listOf(), null)
            }
            return
        } else {
            queryInProgress = true
            val req = ChannelParticipantsRequest(channelUrl, cursor, limit)
            context.requestQueue.send(req) { res ->
                handleResponse(res, handler)
            }
        }
    }

    private fun handleResponse(res: Response<*>, handler: UserListHandler?) {
        if (res is Response.Success) {
            val json = res.value as JsonObject?
            // An empty cursor means there are no further pages.
            cursor = json?.let { j ->
                if (j.has("next")) {
                    try {
                        // A string "next" becomes the cursor. For {"next": null}, Gson's JsonNull
                        // is not a JsonPrimitive, so the else branch yields null and the cursor
                        // becomes "". An object or array fails the String cast, is logged by the
                        // outer catch and also ends as "".
                        when (j["next"]) {
                            is JsonPrimitive -> {
                                val element = j["next"]
                                try {
                                    element.asString as String
                                } catch (e: Exception) {
                                    if (element !is JsonNull) {
                                        Logger.dev("Json parse expected : ${String::class.java.simpleName}, actual: $element")
                                    }
                                    null
                                }
                            }
                            is JsonObject, is JsonArray -> j["next"] as String
                            else -> null
                        }
                    } catch (e: Exception) {
                        Logger.debug(e)
                        null
                    }
                } else {
                    null
                }
            } ?: ""
            // For example, "next":"abc" keeps hasNext true and the next call sends "abc". A
            // missing or null "next" delivers this page but makes the following loadNext return an
            // empty list.
            if (cursor.isEmpty()) {
                hasNext = false
            }
            val participantsJsonArray =
                json?.let { j ->
                    if (j.has("participants")) {
                        try {
                            // A missing or malformed "participants" field falls back to an empty
                            // JsonArray, so the handler gets an empty page rather than an error.
                            when (j["participants"]) {
                                is JsonPrimitive -> {
                                    val element = j["participants"]
                                    try {
                                        element.asJsonArray as JsonArray
                                    } catch (e: Exception) {
                                        if (element !is JsonNull) {
                                            Logger.dev("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $element")
                                        }
                                        null
                                    }
                                }
                                is JsonObject, is JsonArray -> j["participants"] as JsonArray
                                else -> null
                            }
                        } catch (e: Exception) {
                            Logger.debug(e)
                            null
                        }
                    } else {
                        null
                    }
                } ?: JsonArray()
            participantsJsonArray
                .map {
                    // Array entries that are not objects become null and are dropped, so a page
                    // can hold fewer users than the array has elements.
                    try {
                        it.asJsonObject
                    } catch (e: Exception) {
                        if (it !is JsonNull) {
                            Logger.dev("Json parse expected : ${JsonObject::class.java.simpleName}, actual: $it")
                        }
                        null
                    }
                }
                .filterNotNull()
                .map {
                    User(context, it)
                }
                .let { members ->
                    queryInProgress = false
                    CallbackUtils.dispatch(handler) {
                        it.onResult(members, null)
                    }
                }
        } else if (res is Response.Failure) {
            // A failure leaves cursor and hasNext untouched, so the next loadNext retries the same
            // page.
            queryInProgress = false
            CallbackUtils.dispatch(handler) {
                it.onResult(null, res.error)
            }
        }
    }

}
