/*
 * This test initialises ChatClient without caching, then replaces the session's requestQueue with
 * PageQueue. ChannelListQuery's fetchPage then gets canned JSON pages instead of network answers,
 * with no socket involved. The recorded requests let the test check which token and URL each page
 * was asked with.
 */
package app.channel.filter

import android.os.Looper
import app.chat.command.BaseCommand
import app.chat.command.ChannelCommand
import app.chat.sender.User
import app.core.ChatClient
import app.error.ChatException
import app.listener.ConnectionStateHandler
import app.params.ChannelListQueryParams
import app.params.InitParams
import app.request.RequestQueue
import app.util.Response
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import d.m.a.v.w.inbound.ApiRequest
import d.m.a.v.w.inbound.ApiRequest2
import d.m.a.v.w.inbound.Command
import net.ws.client.ResponseHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Paging of my group channel list: each page's "next" cursor is the token of the next request, and
 * a page without one is the last.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelListQueryTest {

    /** Answers each request with the next page the test serves, and keeps the requests. */
    private class PageQueue(vararg pages: String) : RequestQueue {
        /**
         * Pages are served in the order given; a request beyond the last page makes removeFirst
         * throw.
         */
        private val pages = ArrayDeque(pages.toList())
        val requests = mutableListOf<ApiRequest>()

        /**
         * Records the request and answers at once with an already completed future holding the
         * next page.
         */
        override fun send(request: ApiRequest, requestId: String?): Future<Response<JsonObject>> {
            requests.add(request)
            return CompletableFuture.completedFuture(Response.Success(JsonParser.parseString(pages.removeFirst()).asJsonObject))
        }

        /**
         * The callback form reuses the blocking form, so the callback runs on the calling thread
         * before this returns.
         */
        override fun send(request: ApiRequest, requestId: String?, callback: ResponseHandler<JsonObject>?) {
            callback?.onResult(send(request, requestId).get())
        }

        override fun setReconnectCallback(callback: (() -> Unit)?) = Unit
        override fun contains(requestId: String) = false
        /**
         * Throws because no socket exists here.
         */
        override fun sendCommand(lazy: Boolean, command: ChannelCommand, callback: ResponseHandler<BaseCommand>?) =
            throw UnsupportedOperationException("no socket in this test")
        /**
         * Commands are not queued; the listener runs immediately.
         */
        override fun onCommand(command: Command, listener: () -> Unit) = listener()
    }

    @Test
    fun pagesFollowTheNextCursorUntilTheLastPage() {
        val ready = CountDownLatch(1)
        ChatClient.init(InitParams("app", RuntimeEnvironment.getApplication(), useCaching = false), object : ConnectionStateHandler {
            override fun onInitSucceeded() = ready.countDown()
            override fun onMigrationStarted() = Unit
            override fun onInitFailed(e: ChatException) = Unit
        })
        // Idles the main looper between 10 ms polls until init has succeeded.
        while (!ready.await(10, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()
        val session = ChatClient.main.context
        // The current user's id becomes part of the request path checked at the end.
        session.subscription = User(session, JsonObject().apply { addProperty("user_id", "me") })
        val queue = PageQueue(
            """{"channels":[{"channel_url":"c1"},{"channel_url":"c2"}],"next":"t2"}""",
            """{"channels":[{"channel_url":"c3"}],"next":""}"""
        )
        // Swapped in after init, so every request the query makes reaches PageQueue.
        session.requestQueue = queue
        val query = ChannelListQuery(session, ChannelListQueryParams(limit = 2))

        assertEquals(listOf("c1", "c2"), query.fetchPage().map { it.url })
        // The first page's "next" value "t2" becomes the query's token, and a non-empty cursor
        // means more pages follow.
        assertEquals("t2", query.token)
        assertTrue(query.hasNext)

        assertEquals(listOf("c3"), query.fetchPage().map { it.url })
        // An empty "next" ends the paging, and the token is set to that empty value.
        assertFalse(query.hasNext)
        assertEquals("", query.token)

        // The first request goes out with an empty token and the second with "t2", showing that
        // each cursor feeds the following request.
        val tokens = queue.requests.map { (it as ApiRequest2).params?.get("token") }
        assertEquals(listOf("", "t2"), tokens)
        assertTrue(queue.requests.all { it.url.contains("/users/me/") })
    }
}
