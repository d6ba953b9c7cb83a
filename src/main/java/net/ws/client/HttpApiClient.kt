package net.ws.client

import api.request.body.RequestExecutor
import app.chat.core.AppSession
import app.error.ChatException
import app.error.ConnectionNotMadeException
import app.log.LogTag
import app.log.Logger
import app.request.HttpClientUtils
import app.request.api.ApiRequest
import app.request.api.ChannelScopedRequest
import app.request.api.GetRequest
import app.request.api.PostRequest
import app.request.api.PutRequest
import app.request.api.RequestBodyFactory
import app.request.api.TrackedRequest
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

internal class HttpApiClient(
    private val context: AppSession,
    var baseUrl: String
) : ApiClient {
    /**
     * Default client: the library's default timeouts.
     */
    private val defaultClient = OkHttpClient.Builder()
        .hostnameVerifier(OkHostnameVerifier)
        .build()

    /**
     * Long client: both timeouts set to 60 s, for slow requests.
     */
    private val longClient = OkHttpClient.Builder()
        .hostnameVerifier(OkHostnameVerifier)
        .writeTimeout(60000L, TimeUnit.MILLISECONDS)
        .readTimeout(60000L, TimeUnit.MILLISECONDS)
        .build()

    /**
     * Back-sync client is built with no extra settings.
     */
    private val backSyncClient = OkHttpClient()
    /**
     * Looked up by ClientType.value; an unknown type falls back to defaultClient in send().
     */
    private val clientsByType: Map<String, OkHttpClient> =
        mapOf(
            ClientType.DEFAULT.value to defaultClient,
            ClientType.LONG.value to longClient,
            ClientType.BACK_SYNC.value to backSyncClient
        )

    /**
     * Only TrackedRequest posts are recorded, keyed by their requestId, while the post runs.
     */
    private val activeRequests = ConcurrentHashMap<String, RequestExecutor>()


    private fun evictClients(apiClient: HttpApiClient) {
        for (value in apiClient.clientsByType.values) {
            HttpClientUtils.connectionPoolOf(value).evictAll()
        }
    }

    private fun describeRequest(request: ApiRequest): String = StringBuilder().apply {
        append(request::class.java.simpleName)
        append("={url=").append(request.url)
        append(", isCurrentUserRequired=").append(request.isCurrentUserRequired)
        append(", currentUser=").append(request.currentUser)
        append(", customHeader=").append(request.customHeader)
        append(", okHttpType=").append(request.okHttpType)
        append(", isSessionKeyRequired=").append(request.isSessionKeyRequired)
    }.toString()

    override fun evictConnections() {
        Logger.dev("Evict all connections.")
        try {
            // Eviction runs on a new thread so the caller is not blocked; failures to start that
            // thread are ignored.
            Thread(Runnable {
                evictClients(this@HttpApiClient)
            }).start()
        } catch (th: Throwable) {
        }
    }

    override fun cancelAll() {
        Logger.dev("Cancel all API calls.")
        // Applies to every client type, not just the one a request used.
        for (value in clientsByType.values) {
            HttpClientUtils.dispatcherOf(value).cancelAll()
        }
    }

    @Throws(ChatException::class)
    override fun send(request: ApiRequest, sessionKey: String?): JsonObject {
        Logger.dev(LogTag.API, "send(request: ${describeRequest(request)})")
        Logger.dev(LogTag.API, "hasSessionKey: ${(sessionKey != null)}")
        // Checked before building the executor, so no network call is made without a current user.
        if (request.isCurrentUserRequired && request.currentUser == null) {
            val e = ConnectionNotMadeException(
                "currentUser is not set when trying to send a request. (${request.url})"
            )
            Logger.warn(e.message)
            throw e
        }
        val executor = RequestExecutor(
            request,
            context,
            clientsByType[request.okHttpType.value] ?: defaultClient,
            baseUrl,
            request.customHeader,
            request.isSessionKeyRequired,
            sessionKey
        )
        return when (request) {
            is GetRequest -> executor.get(RequestBodyFactory.bodyOf(request))
            is PutRequest -> executor.put(request.url, request.body)
            is PostRequest -> {
                val isTracked = request is TrackedRequest
                if (isTracked) {
                    activeRequests[(request as TrackedRequest).requestId] = executor
                }

                // The tracked entry is removed only after a normal return; if post throws, the
                // entry stays in the map.
                executor.post(request.url, request.body)
                    .also { if (isTracked) activeRequests.remove((request as TrackedRequest).requestId) }
            }
            is ChannelScopedRequest -> {
                // Every ChannelScopedRequest that is not a GET, PUT or POST is sent as a delete.
                executor.delete(RequestBodyFactory.channelBodyOf(request), request.body)
            }

        }
    }
}
