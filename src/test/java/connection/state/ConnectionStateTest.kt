/*
 * Drives ChatMain's connect and disconnect against a MockWebServer whose dispatcher upgrades the
 * login request to a WebSocket and sends back whatever frame loginFrame holds at that moment. Each
 * test sets loginFrame, then calls connect, which blocks on a latch until ChatMain's callback
 * reports a user or an exception; the assertions then read main.connectionState. loginFrame is
 * volatile because dispatch reads it on the server's thread, so a value changed between two
 * connects is seen by the next upgrade. After each test the client is destroyed first and the
 * server is shut down second.
 */
package connection.state

import android.net.ConnectivityManager
import app.chat.core.ChatMain
import app.chat.sender.User
import app.core.ConnectionListener
import app.error.ChatException
import app.events.ApplicationStateHandler
import app.events.NetworkReceiver
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The connection state machine as ChatMain runs it, against a socket on this machine that answers
 * the login with the frame the test gives.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectionStateTest {
    /**
     * The server starts while the class is being constructed, so its host and port already exist
     * when main's wsHost is built on the next property.
     */
    private val server = MockWebServer().apply { start() }
    /**
     * wsHost points at the local server, so the socket ChatMain opens reaches the dispatcher
     * below.
     */
    private val main = ChatMain(
        "app-1", RuntimeEnvironment.getApplication(), ApplicationStateHandler(),
        NetworkReceiver(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)), false
    ).apply { wsHost = "ws://${server.hostName}:${server.port}" }

    @After
    fun stop() {
        main.destroy()
        server.shutdown()
    }

    /** The login frame the socket answers with; null refuses the socket. */
    @Volatile
    private var loginFrame: String? = null

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Only the login request, whose path starts with /?p=, is upgraded; any other
                // request ChatMain makes gets an empty JSON object as its body.
                if (!request.path!!.startsWith("/?p=")) return MockResponse().setBody("{}")
                // With no frame set, the upgrade is refused with 503, which is the unreachable
                // case in the second test.
                val frame = loginFrame ?: return MockResponse().setResponseCode(503)
                return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        // The frame goes out as soon as the socket opens, with a trailing newline
                        // like the packets the client writes.
                        webSocket.send("$frame\n")
                    }

                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        // Answering the client's close with the same code lets the socket finish
                        // closing, so disconnect can report CLOSED.
                        webSocket.close(code, null)
                    }
                })
            }
        }
    }

    private fun connect(userId: String): Pair<User?, ChatException?> {
        val done = CountDownLatch(1)
        // Written on the callback's thread and read only after await returns; the latch's
        // countDown and await make the write visible here.
        var result: Pair<User?, ChatException?> = null to null
        main.connect(userId, "token-1", null, null) { user, e ->
            result = user to e
            done.countDown()
        }
        // A callback that never runs fails the test after 10 seconds instead of hanging it.
        assertTrue("connect must answer", done.await(10, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun loginOpensTheConnectionAndDisconnectClosesIt() {
        loginFrame = """LOGI{"user_id":"u-1","nickname":"Ann","key":"session-1"}"""

        val (user, error) = connect("u-1")

        assertNull(error)
        assertEquals("u-1", user!!.userId)
        assertEquals(ConnectionListener.OPEN, main.connectionState)
        // Drains the recorded requests, waiting up to a second for each, until the login request;
        // if none comes, takeRequest gives null, the sequence ends and first throws.
        val url = generateSequence { server.takeRequest(1, TimeUnit.SECONDS) }.first { it.path!!.startsWith("/?p=") }.requestUrl!!
        assertEquals("u-1", url.queryParameter("user_id"))
        assertEquals("token-1", url.queryParameter("access_token"))

        val closed = CountDownLatch(1)
        main.disconnect { closed.countDown() }
        assertTrue(closed.await(10, TimeUnit.SECONDS))
        assertEquals(ConnectionListener.CLOSED, main.connectionState)
        assertNull(main.context.subscription)
    }

    @Test
    fun refusedLoginAndUnreachableSocketEndClosed() {
        // A frame with error set must give no user, the frame's code as the exception's errorCode,
        // and a CLOSED state.
        loginFrame = """LOGI{"error":true,"code":400302,"message":"token expired"}"""
        val (user, error) = connect("u-1")
        assertNull(user)
        assertEquals(400302, error!!.errorCode)
        assertEquals(ConnectionListener.CLOSED, main.connectionState)

        // The same ChatMain is reused: with loginFrame null the upgrade gets 503, and connect must
        // still answer with some exception, whose text is the failure message.
        loginFrame = null
        val (_, failure) = connect("u-1")
        assertTrue(failure.toString(), failure != null)
        assertEquals(ConnectionListener.CLOSED, main.connectionState)
    }
}
