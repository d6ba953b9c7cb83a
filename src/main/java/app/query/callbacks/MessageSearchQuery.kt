/*
 * Runs a paged keyword search for messages, sending one request for each next() call. next() and
 * onResponse share token, hasNext and isLoading under the instance lock. next() answers at once
 * while a page is loading or after the last page. onResponse clears the loading flag, moves the
 * token forward and passes the built messages to the handler.
 */
package app.query.callbacks

import app.channel.ChannelType
import app.chat.core.AppSession
import app.emoji.BaseMessage
import app.listener.MessageListHandler
import app.params.MessageSearchQueryParams
import app.query.message.SearchMessagesParams
import app.util.CallbackUtils
import app.util.Response
import app.util.getAsOrNull
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Pages through the messages that match the params' keyword. Each next() fetches one page with the
 * token of the page before; a page without a token is the last.
 */
class MessageSearchQuery internal constructor(
    private val context: AppSession,
    private val params: MessageSearchQueryParams
) {
    enum class MessageSearchOrder(val value: String) {
        SCORE("score")
    }

    /**
     * Null for the first page; after that it holds each successful response's "next" value.
     */
    private var token: String? = null

    /**
     * Starts true, so the first next() always sends a request.
     */
    var hasNext: Boolean = true
        private set

    var isLoading: Boolean = false
        private set

    @Synchronized
    fun next(handler: MessageListHandler?) {
        // A busy query and a finished one answer at once, without a request.
        if (isLoading) {
            CallbackUtils.dispatch(handler, QueryInProgressCallback)
            return
        }
        if (!hasNext) {
            CallbackUtils.dispatch(handler, EmptyListCallback)
            return
        }
        // Set before sending, so a call made while the response is pending gets
        // QueryInProgressCallback instead of a second request.
        isLoading = true
        val request = SearchMessagesParams(
            params.keyword, params.channelUrl, params.channelCustomType, params.targetFields,
            params.limit, null, null, token, params.messageTimestampFrom, params.messageTimestampTo,
            params.order.value, params.reverse, params.exactMatch, params.advancedQuery, context.subscription
        )
        context.requestQueue.send(request) { response -> onResponse(response, handler) }
    }

    @Synchronized
    private fun onResponse(response: Response<JsonObject>, handler: MessageListHandler?) {
        // Cleared on both success and failure. A failure leaves the token unchanged, so the next
        // call asks for the same page again.
        isLoading = false
        when (response) {
            is Response.Success -> {
                val json = response.value ?: JsonObject()
                token = json.getAsOrNull<String>("next")
                // An empty "next" counts the same as a missing one, and the page it came with is
                // the last.
                hasNext = !token.isNullOrEmpty()
                val results = json.getAsOrNull<JsonArray>("results") ?: JsonArray()
                // Non-object results are skipped, and results that createMessage turns into null
                // are dropped.
                val messages = results.filter { it.isJsonObject }.mapNotNull { element ->
                    element.asJsonObject.let {
                        // Every result is built as a GROUP channel message; its channel URL is the
                        // result's own, or empty when absent.
                        BaseMessage.createMessage(context, it, it.getAsOrNull<String>("channel_url") ?: "", ChannelType.GROUP)
                    }
                }
                CallbackUtils.dispatch(handler) { it.onResult(messages, null) }
            }
            is Response.Failure -> CallbackUtils.dispatch(handler) { it.onResult(null, response.error) }
        }
    }
}
