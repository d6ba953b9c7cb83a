/*
 * Pages through the muted users of one channel. next() runs its guards, marks a load as running
 * and sends a ChannelMuteRequest with the stored token and limit. The reply reaches onResponse,
 * which updates the token and paging state, clears the loading flag and dispatches the result.
 * Calls must not overlap: a second next() before the reply is rejected as in progress.
 */
package app.bannedusers

import app.chat.core.AppSession
import app.chat.sender.MemberState
import app.chat.sender.RestrictedUser
import app.channel.ChannelType
import app.listener.RestrictedUserListHandler
import app.log.Logger
import app.params.MutedUserListQueryParams
import app.util.Response
import app.util.CallbackUtils
import app.util.getAsOrNull
import chat.request.channelmember.ChannelMuteRequest
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject

class MutedChannelListQuery internal constructor(
    private val context: AppSession,
    params: MutedUserListQueryParams
) {
    private var isLoading: Boolean = false
    /**
     * An empty token asks for the first page and is sent as-is on the first request.
     */
    private var nextToken: String = ""
    private var hasMoreResults: Boolean = true
    private val limit: Int = params.limit
    private val channelType: ChannelType = params.channelType
    private val channelUrl: String = params.channelUrl

    private fun onResponse(handler: RestrictedUserListHandler, response: Response<*>) {
        when (response) {
            is Response.Success -> {
                val payload = response.value as JsonObject?
                nextToken = payload?.getAsOrNull<String>("next") ?: ""
                if (nextToken.isEmpty()) {
                    hasMoreResults = false
                }

                // Entries that are not JSON objects are logged and skipped.
                val list = (payload?.getAsOrNull<JsonArray>("muted_list") ?: JsonArray()).mapNotNull {
                    try {
                        it.asJsonObject
                    } catch (e: Exception) {
                        if (it !is JsonNull) {
                            Logger.error("Json parse expected : " + JsonObject::class.java.simpleName + ", actual: " + it)
                        }
                        null
                    }
                }
                val mutedUserList = list.map { json ->
                    RestrictedUser(context = context, payload = json, reason = MemberState.MUTED)
                }
                // Cleared before the callback is dispatched, so a next() call made from the
                // handler is not rejected as in progress.
                isLoading = false
                CallbackUtils.dispatch(handler) { it.onResult(mutedUserList, null) }
            }

            is Response.Failure -> {
                // nextToken and hasMoreResults stay unchanged on failure, so a later next() asks
                // for the same page again.
                isLoading = false
                CallbackUtils.dispatch(handler) { it.onResult(null, response.error) }
            }
        }
    }

    fun hasNext(): Boolean {
        return hasMoreResults
    }

    /**
     * Synchronized so two threads cannot both pass the isLoading check before it is set.
     */
    @Synchronized
    fun next(handler: RestrictedUserListHandler) {
        // A missing URL is reported first, even while a load is running or paging has ended.
        if (channelUrl.isEmpty()) {
            CallbackUtils.dispatch(handler, ChannelUrlMissingHandler)
            return
        }
        if (isLoading) {
            CallbackUtils.dispatch(handler, QueryInProgressHandler)
            return
        }
        if (!hasMoreResults) {
            CallbackUtils.dispatch(handler, EmptyMutedListHandler)
            return
        }
        isLoading = true
        val request = ChannelMuteRequest(
            channelType == ChannelType.OPEN,
            channelUrl,
            nextToken,
            limit
        )
        // Both branches of onResponse clear isLoading, so the query accepts new calls after either
        // outcome.
        context.requestQueue.send(request) { response ->
            onResponse(handler, response)
        }
    }
}
