/*
 * Runs the SDK through init, connect, a profile update and disconnect against a MockWebServer on
 * this machine. The dispatcher upgrades any request whose path starts with "/?p=" to a WebSocket
 * that sends a LOGI frame on open. PUT requests are recorded and answered with the nickname they
 * carried, and any other request gets an empty JSON object. Each step waits on a latch while
 * idling the Robolectric main looper, where the SDK's callbacks are delivered.
 */
package app.core

import android.os.Looper
import app.error.ChatException
import app.listener.ConnectionStateHandler
import app.listener.ReconnectListener
import app.params.InitParams
import app.params.UserUpdateParams
import com.google.gson.JsonParser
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The SDK as an app uses it: init with the local cache, connect, update the profile, disconnect,
 * against a server on this machine that answers the login and the profile update.
 */
@RunWith(RobolectricTestRunner::class)
class ChatClientTest {
    /**
     * Filled on the server's dispatcher thread and read only after the update latch has been
     * counted down.
     */
    private val profileUpdates = mutableListOf<RecordedRequest>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path!!.startsWith("/?p=") -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        // This frame's user id, nickname and key become the current user and the
                        // session key checked further down.
                        webSocket.send("LOGI{\"user_id\":\"u-1\",\"nickname\":\"Ann\",\"key\":\"session-1\"}\n")
                    }

                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        // Answers the client's close so the socket finishes closing.
                        webSocket.close(code, null)
                    }
                })
                request.method == "PUT" -> {
                    profileUpdates.add(request)
                    // Echoes the requested nickname, so the SDK's updated user comes from this
                    // response body.
                    val nickname = JsonParser.parseString(request.body.readUtf8()).asJsonObject["nickname"].asString
                    MockResponse().setBody("{\"user_id\":\"u-1\",\"nickname\":\"$nickname\"}")
                }
                else -> MockResponse().setBody("{}")
            }
        }
        start()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Up to 100 rounds of idling the main looper and waiting 100 ms, about 10 s, before failing.
     */
    private fun awaitOnMainLooper(latch: CountDownLatch) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (latch.await(100, TimeUnit.MILLISECONDS)) return
        }
        throw AssertionError("no answer")
    }

    @Test
    fun initConnectUpdateProfileAndDisconnect() {
        val initialized = CountDownLatch(1)
        ChatClient.init(InitParams("app-1", RuntimeEnvironment.getApplication(), true), object : ConnectionStateHandler {
            override fun onInitSucceeded() = initialized.countDown()
            override fun onMigrationStarted() = Unit
            override fun onInitFailed(e: ChatException) = throw AssertionError(e)
        })
        awaitOnMainLooper(initialized)
        // The socket host is pointed at this server only once init has finished.
        ChatClient.main.wsHost = "ws://${server.hostName}:${server.port}"

        val connected = CountDownLatch(1)
        ChatClient.connect("u-1", "token-1") { _, e -> assertNull(e); connected.countDown() }
        awaitOnMainLooper(connected)
        assertEquals(ConnectionListener.OPEN, ChatClient.connectionState)
        // "Ann" is the nickname sent in the login frame.
        assertEquals("Ann", ChatClient.currentUser!!.nickname)

        val updated = CountDownLatch(1)
        ChatClient.updateUserInfo(UserUpdateParams().apply { nickname = "Bea" }) { e -> assertNull(e); updated.countDown() }
        awaitOnMainLooper(updated)
        // Exactly one PUT, to this user's path, carrying as Session-Key the key from the login
        // frame.
        assertEquals("/v3/users/u-1", profileUpdates.single().path)
        assertEquals("session-1", profileUpdates.single().getHeader("Session-Key"))
        assertEquals("Bea", ChatClient.currentUser!!.nickname)

        val disconnected = CountDownLatch(1)
        // By the asserts below, this call ends the session: once it calls back, the state is
        // CLOSED and there is no current user.
        ChatClient.runWhenReady(object : ReconnectListener {
            override fun onReconnected() = disconnected.countDown()
        })
        awaitOnMainLooper(disconnected)
        assertEquals(ConnectionListener.CLOSED, ChatClient.connectionState)
        assertNull(ChatClient.currentUser)
    }
}
