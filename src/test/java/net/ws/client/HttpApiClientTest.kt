/*
 * Sends chat requests through HttpApiClient to a local MockWebServer under Robolectric and checks
 * the HTTP each request turns into. Each test queues the server's reply before send, then inspects
 * what was sent with takeRequest. The cases are a GET whose params become an encoded path and
 * query parameters, and a POST whose JSON body carries the user and reaction and whose error reply
 * is thrown as ChatException. The last case is a request refused before any traffic when its user
 * is missing.
 */
package net.ws.client

import app.chat.core.AppSession
import app.chat.sender.User
import app.emoji.ThreadReplySelectType
import app.error.ChatException
import app.error.ConnectionNotMadeException
import app.events.Broadcaster
import app.net.request.message.MessageListRequest
import app.net.request.message.ReactionCreateRequest
import app.params.MessageListParams
import app.util.Either
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpApiClientTest {
    /**
     * JUnit builds a fresh test instance for each test, so each test gets its own started server
     * on its own port, stopped by stop().
     */
    private val server = MockWebServer().apply { start() }
    private val session = AppSession("app-1", false, RuntimeEnvironment.getApplication(), Broadcaster(true), true)
    /**
     * The client's base URL is the mock server's root, so every request lands on this server.
     */
    private val client = HttpApiClient(session, server.url("/").toString())
    /**
     * The user id holds a space, to check that it reaches the JSON body unchanged.
     */
    private val user = User(session, JsonObject().apply { addProperty("user_id", "u 1") })

    @After
    fun stop() = server.shutdown()

    @Test
    fun getCarriesPathAndQueryFromItsParams() {
        server.enqueue(MockResponse().setBody("""{"messages":[]}"""))
        val params = MessageListParams().apply {
            previousResultSize = 5
            customTypes = listOf("a", "b")
        }
        // The test expects the right side of the Either, 1000, as message_ts, with no message_id
        // parameter.
        val request = MessageListRequest(false, "chan/1", 0, Either.EitherRight(1000L), params, ThreadReplySelectType.ALL, false)

        val reply = client.send(request, "key-1")

        val recorded = server.takeRequest()
        assertEquals("GET", recorded.method)
        // The slash inside "chan/1" must be percent-encoded as %2F so the channel URL stays one
        // path segment.
        assertEquals("/v3/group_channels/chan%2F1/messages", recorded.requestUrl!!.encodedPath)
        val url = recorded.requestUrl!!
        assertEquals("1000", url.queryParameter("message_ts"))
        assertNull(url.queryParameter("message_id"))
        // previousResultSize 5 becomes prev_limit, the custom types list is joined with commas,
        // and ThreadReplySelectType.ALL becomes the lowercase "all".
        assertEquals("5", url.queryParameter("prev_limit"))
        assertEquals("0", url.queryParameter("next_limit"))
        assertEquals("false", url.queryParameter("include"))
        assertEquals("a,b", url.queryParameter("custom_types"))
        assertEquals("all", url.queryParameter("include_reply_type"))
        // The key passed to send goes out as the Session-Key header.
        assertEquals("key-1", recorded.getHeader("Session-Key"))
        assertEquals(0, reply.getAsJsonArray("messages").size())
    }

    @Test
    fun postCarriesItsBodyAndAnErrorReplyIsThrown() {
        // A 400 status with an error body. The test expects the thrown exception's errorCode to be
        // taken from the body's code, 400201.
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"error":true,"code":400201,"message":"not found"}"""))
        try {
            client.send(ReactionCreateRequest(true, "open-1", 42, "smile", user), "key-1")
            // fail throws an AssertionError, not a ChatException, so a missing error is not
            // swallowed by the catch below.
            fail("an error reply must be thrown")
        } catch (e: ChatException) {
            assertEquals(400201, e.errorCode)
        }
        // The request is still recorded even though send threw, so its method, path and body can
        // be checked after the catch.
        val recorded = server.takeRequest()
        assertEquals("POST", recorded.method)
        // Compares path rather than encodedPath, so this also asserts that the POST carries no
        // query string.
        assertEquals("/v3/open_channels/open-1/messages/42/reactions", recorded.path)
        val body = JsonParser.parseString(recorded.body.readUtf8()).asJsonObject
        assertEquals("u 1", body["user_id"].asString)
        assertEquals("smile", body["reaction"].asString)
    }

    @Test
    fun requestNeedingAUserIsRefusedWithoutOne() {
        try {
            // Both the user and the session key are null.
            client.send(ReactionCreateRequest(false, "c", 1, "smile", null), null)
            fail("no request may go out without its user")
        } catch (e: ConnectionNotMadeException) {
            // A request count of zero shows the refusal happens before anything is sent.
            assertEquals(0, server.requestCount)
        }
    }
}
