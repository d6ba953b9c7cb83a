/*
 * Pages through the banned users of one channel, sending one server request per loadNextPage call.
 * Each call checks its guards, marks the query as loading and sends a ChannelBanRequest with the
 * saved cursor and page size. handleResponse then stores the returned cursor, turns the entries
 * into RestrictedUser objects and clears the loading flag. The loading, nextToken and
 * moreAvailable fields are shared by these two steps, so only one request is in flight at a time.
 * Every result and error reaches the caller through CallbackUtils.dispatch.
 */
package app.bannedusers

import app.channel.ChannelType
import app.chat.core.AppSession
import app.chat.sender.MemberState
import app.chat.sender.RestrictedUser
import app.error.ChatException
import app.error.InvalidArgumentsException
import app.listener.RestrictedUserListHandler
import app.log.Logger
import app.params.BannedUserListQueryParams
import chat.request.channelmember.ChannelBanRequest
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import app.util.CallbackUtils
import app.util.Response
import app.util.getAsOrNull
import com.google.gson.JsonArray

class BannedUserListQuery internal constructor(
    private val context: AppSession,
    params: BannedUserListQueryParams
) {
    /**
     * Set before a request is sent and cleared in handleResponse on both success and failure;
     * while it is set, further calls are refused.
     */
    private var loading = false
    /**
     * Cursor taken from the previous response's "next" field and sent with the next request; it
     * starts empty for the first page.
     */
    private var nextToken = ""
    /**
     * Becomes false once a response comes back without a "next" value; after that, calls return an
     * empty list without sending a request.
     */
    private var moreAvailable = true

    private val limit: Int = params.limit
    private val channelType: ChannelType = params.channelType
    private val channelUrl: String = params.channelUrl

    val hasMore: Boolean get() = moreAvailable

    @Synchronized
    fun loadNextPage(callback: RestrictedUserListHandler) {
        if (channelUrl.isEmpty()) {
            CallbackUtils.dispatch(callback) {
                it.onResult(null, InvalidArgumentsException("channelUrl shouldn't be empty."))
            }
            return
        }

        // A second call made before the first response arrives gets an error with code 800170
        // instead of sending a second request.
        if (loading) {
            CallbackUtils.dispatch(callback) {
                it.onResult(null, ChatException("Query in progress.", 800170))
            }
            return
        }

        if (!moreAvailable) {
            CallbackUtils.dispatch(callback) {
                it.onResult(emptyList(), null)
            }
            return
        }

        loading = true

        // The first argument is true only for OPEN channels, so every other ChannelType is sent as
        // false.
        val request = ChannelBanRequest(
            channelType == ChannelType.OPEN, channelUrl, nextToken, limit
        )
        context.requestQueue.send(request) { response: Response<JsonObject?> ->
            handleResponse(
                this,
                callback, response
            )
        }
    }

    companion object {
        private fun handleResponse(
            query: BannedUserListQuery,
            callback: RestrictedUserListHandler,
            response: Response<JsonObject?>
        ) {
            when (response) {
                is Response.Success -> {
                    val json = response.value
                    // A missing "next" falls back to an empty string, which ends paging; for
                    // example, a response without "next" makes hasMore false.
                    query.nextToken = json?.getAsOrNull<String>("next") ?: ""
                    if (query.nextToken.isEmpty()) {
                        query.moreAvailable = false
                    }

                    // Entries that are not JSON objects are skipped; non-null ones are logged.
                    val bannedList = json?.getAsOrNull<JsonArray>("banned_list")?.mapNotNull { element ->
                        try {
                            element.asJsonObject
                        } catch (e: Exception) {
                            if (element !is JsonNull) {
                                Logger.dev("Json parse expected : " + JsonObject::class.java.simpleName + ", actual: " + element)
                            }
                            null
                        }
                    } ?: emptyList()
                    val members = mutableListOf<RestrictedUser>()
                    for (item in bannedList) {
                        // Entries that carry user_id or guest_id are read directly; any other
                        // entry is treated as the legacy shape, where the user sits under "user".
                        if (item.has("user_id") || item.has("guest_id")) {
                            members.add(RestrictedUser(query.context, item, MemberState.BANNED))
                        } else {
                            Logger.dev("parsing banned user legacy format")
                            // Legacy entries with no "user" object are dropped from the page.
                            val user = item.getAsOrNull<JsonObject>("user") ?: continue
                            // Description and end_at are copied onto the nested user object,
                            // defaulting to "" and 0, so RestrictedUser gets all the fields from
                            // one object.
                            user.addProperty("description", item.getAsOrNull<String>("description") ?: "")
                            user.addProperty("end_at", item.getAsOrNull<Long>("end_at") ?: 0L)
                            members.add(RestrictedUser(query.context, user, MemberState.BANNED))
                        }
                    }

                    // Cleared before dispatching, so a call made from inside the callback is not
                    // refused as already in progress.
                    query.loading = false
                    CallbackUtils.dispatch(callback) {
                        it.onResult(members, null)
                    }
                }

                is Response.Failure -> {
                    // On failure the cursor and moreAvailable stay unchanged, so the next call
                    // asks for the same page again.
                    query.loading = false
                    CallbackUtils.dispatch(callback) {
                        it.onResult(null, response.error)
                    }
                }
            }
        }
    }
}
