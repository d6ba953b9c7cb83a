/*
 * Loads a user list one page at a time through the session's request queue, carrying a
 * continuation token between calls. load turns away overlapping or exhausted calls, otherwise
 * marks a request in flight and sends a ChannelUsersRequest built from the stored filters.
 * handleResponse stores the next token, turns the JSON users into User objects, clears the
 * in-flight flag and sends the list or error to the handler. Callers should wait for each result
 * before calling load again.
 */
package app.bannedusers

import app.chat.core.AppSession
import app.chat.sender.User
import app.error.ChatException
import app.listener.UserListHandler
import app.log.Logger
import app.params.ApplicationUserListQueryParams
import app.request.RequestQueue
import app.util.CallbackUtils
import app.util.Response
import app.util.getAsOrNull
import chat.request.channelmember.ChannelUsersRequest
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject

class PagedListQuery internal constructor(
    private val context: AppSession,
    params: ApplicationUserListQueryParams
) {
    private var inProgress: Boolean = false
    /**
     * An empty token requests the first page; each successful response replaces it with its "next"
     * value.
     */
    private var nextToken: String = ""
    private val limit: Int = params.limit
    private val keyword: String? = params.nicknameStartsWithFilter
    private val filters: List<String>? = params.userIdsFilter?.toList()
    private val queryParams: Pair<String, List<String>>? = params.metaDataFilter?.copy()
    var hasNext: Boolean = true
        private set

    private fun handleResponse(handler: UserListHandler, response: Response<JsonObject>) {

        when (response) {
            is Response.Success -> {
                val json = response.value as JsonObject?

                nextToken = json?.getAsOrNull<String>("next") ?: ""
                // A missing or empty "next" ends paging for good, because nothing sets hasNext
                // back to true.
                if (nextToken.isEmpty()) hasNext = false

                val users = json?.getAsOrNull<JsonArray>("users") ?: JsonArray()
                // Elements that are not JSON objects are skipped; only non-null ones are logged.
                val result = users.mapNotNull {
                    try {
                        it.asJsonObject
                    } catch (e: Exception) {
                        if (it !is JsonNull) {
                            Logger.error("Json parse expected : " + JsonObject::class.java.simpleName + ", actual: " + it)
                        }
                        null
                    }
                }.map { User(context, it) }

                // The flag is cleared before dispatch so the handler can call load for the next
                // page.
                inProgress = false
                CallbackUtils.dispatch(handler) {
                    it.onResult(result, null)
                }

            }

            is Response.Failure -> {
                // On failure the token and hasNext stay as they were, so the next load asks for
                // the same page again.
                inProgress = false
                CallbackUtils.dispatch(handler) {
                    it.onResult(null, response.error)
                }
            }
        }
    }

    /**
     * The lock makes the inProgress check and set a single step for concurrent callers.
     */
    @Synchronized
    fun load(handler: UserListHandler) {
        if (inProgress) {
            CallbackUtils.dispatch(handler, InProgressHandler::deliver)
            return
        }

        if (!hasNext) {
            CallbackUtils.dispatch(handler, EmptyResultHandler::deliver)
            return
        }

        inProgress = true
        val request = ChannelUsersRequest(nextToken, limit, filters, queryParams, keyword)
        context.requestQueue.send(request) { response ->
            handleResponse(handler, response)
        }
    }


    private object InProgressHandler {
        fun deliver(handler: UserListHandler) {
            handler.onResult(
                null,
                ChatException(
                    "Query in progress.",
                    800170
                )
            )
        }
    }

    private object EmptyResultHandler {
        fun deliver(handler: UserListHandler) {
            // An exhausted query answers with an empty list and no error.
            handler.onResult(emptyList(), null)
        }
    }

}
