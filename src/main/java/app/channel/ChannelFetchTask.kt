/*
 * Loads a channel by URL for a GroupChannelResultHandler. It prefers a clean cached group channel;
 * otherwise it asks the server and caches the reply. The cache entry is read once up front and
 * reused: it answers directly when clean and serves as a fallback when the server call fails.
 * Server replies are upserted under the processor's cache lock. Each ChatException caught at the
 * bottom ends as one error delivery with a null channel.
 */
package app.channel

import d.m.a.v.w.inbound.ApiRequest
import app.broadcast.dispatch.ChannelCommandProcessor
import app.channel.group.params.GetGroupChannelRequest
import app.channel.open.params.OpenChannelRequest
import app.error.ChatException
import app.error.InvalidArgumentsException
import com.google.gson.JsonObject
import app.listener.GroupChannelResultHandler
import app.log.Logger
import app.util.CallbackUtils
import app.util.Response
import kotlin.concurrent.withLock

internal class ChannelFetchTask(
    private val processor: ChannelCommandProcessor,
    private val type: ChannelType,
    private val memberOrReadOnly: Boolean,
    private val channelUrl: String,
    private val useCache: Boolean,
    private val handler: GroupChannelResultHandler
) {

    @Suppress("SameParameterValue")
    fun fetchChannel() {
        try {
            // An empty URL is rejected before any cache lookup or request.
            if (channelUrl.isEmpty()) {
                val exception = InvalidArgumentsException("channelUrl shouldn't be empty.")
                Logger.warn(exception.message)
                throw exception
            }

            val cachedChannel =
                processor.channelCacheManager.getChannelByUrl(channelUrl)
            // The cache answers only when useCache is set and the entry is a group channel that is
            // not dirty. A dirty or missing entry falls through to the server.
            if (useCache && cachedChannel is GroupChannel && !cachedChannel.isDirty) {
                Logger.debug("fetching channel from cache: ${cachedChannel.url}")

                val channelDelivery = ChannelDeliveryOutcome(cachedChannel as GroupChannel, null)
                CallbackUtils.dispatch(handler, channelDelivery)
                return
            }

            // The request class follows the channel type, and memberOrReadOnly is passed unchanged
            // to either one.
            val requestJob: ApiRequest = when (type) {
                ChannelType.OPEN -> OpenChannelRequest(channelUrl, memberOrReadOnly)
                ChannelType.GROUP -> GetGroupChannelRequest(channelUrl, memberOrReadOnly)
            }
            Logger.debug("fetching channel from api: $channelUrl")
            // The queued request's reply is read at once with get() and then split into success or
            // failure.
            when (val response = processor.requestQueue.send(requestJob).get()) {
                is Response.Success -> {
                    Logger.debug("return from remote")
                    // This is the same build-and-upsert as ChannelFetchResponseHandler, under
                    // processor.cacheLock. Other exceptions, including a failed GroupChannel cast,
                    // are wrapped as ChatException.
                    val channel = with(processor.cacheLock) {
                        withLock {
                            try {
                                val baseChannel = processor.channelCacheManager.upsertChannel(
                                    processor.createChannelFromCache(
                                        type,
                                        response.value as JsonObject,
                                        dirty = false
                                    ),
                                    requiresReload = true
                                )
                                baseChannel as GroupChannel
                            } catch (e: Exception) {
                                throw if (e is ChatException) e else ChatException(e)
                            }
                        }
                    }
                    val channelDelivery = ChannelDeliveryOutcome(channel, null)
                    CallbackUtils.dispatch(handler, channelDelivery)
                }
                is Response.Failure -> {
                    // When the cache is not in use or holds no group channel, the server error is
                    // rethrown to the catch at the bottom.
                    if (!useCache || cachedChannel !is GroupChannel) {
                        throw response.error
                    }

                    // As a fallback, the cached group channel is returned even when dirty, because
                    // the server could not supply a fresher one.
                    Logger.debug("remote failed. return dirty cache ${cachedChannel.url}")
                    val channelDelivery = ChannelDeliveryOutcome(cachedChannel as GroupChannel, null)
                    CallbackUtils.dispatch(handler, channelDelivery)
                }
            }
        } catch (e: ChatException) {
            // ChatExceptions from the request or the cache end here as a null channel plus the
            // error.
            val channelDelivery = ChannelDeliveryOutcome(null, e)
            CallbackUtils.dispatch(handler, channelDelivery)
        }
    }
}
