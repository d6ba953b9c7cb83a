/*
 * Covers SDK jobs against the chat server started by ServerJobTest. These are clearing the local
 * cache, reconnecting after a dropped socket, uploading a profile image, sending the user agent,
 * reading emoji categories and sending connection statistics. The server's state is read and
 * changed directly, either to seed a case or to check what the SDK did. connectionEvents registers
 * a handler under "c" that records what the connection handlers hear.
 */
package app.core

import app.emoji.Command
import app.listener.ConnectionStateListener
import app.error.ChatException
import app.params.UserUpdateParams
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The SDK's own jobs against the stand-in chat server: its local cache, the profile and the app's data. */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest : ServerJobTest() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The cache counts as present when any database of the application has a name ending in
     * _master.db.
     */
    private fun cacheFileExists() = app.databaseList().any { it.endsWith("_master.db") }

    @Test
    fun cacheIsClearedOnlyOnceItIsNoLongerInUse() {
        startSdk(useCaching = true, appId = "app-cache")
        assertTrue(cacheFileExists())

        // While the SDK runs with the cache, clearing is refused with 800700 and the file stays.
        val refused = await<ChatException?> { done -> ChatClient.clearCachedData(app) { done(it) } }
        assertEquals(800700, refused!!.errorCode)
        assertTrue(cacheFileExists())

        // Same app id without caching: the cache is no longer in use, so the clear succeeds and
        // deletes the file.
        startSdk(useCaching = false, appId = "app-cache")
        assertNull(await<ChatException?> { done -> ChatClient.clearCachedData(app) { done(it) } })
        assertFalse(cacheFileExists())
    }

    /** What the connection handlers hear. */
    private fun connectionEvents() = CopyOnWriteArrayList<String>().also { events ->
        ChatClient.addConnectionHandler("c", object : ConnectionStateListener {
            override fun onConnected(userId: String) { events += "logged in" }
            override fun onDisconnected(userId: String) = Unit
            override fun onReconnectStarted() { events += "reconnecting" }
            override fun onReconnectSucceeded() { events += "reconnected" }
            override fun onReconnectFailed() = Unit
        })
    }

    @Test
    fun droppedSocketReconnectsWithTheSessionKey() {
        startSdk()
        val events = connectionEvents()
        connect()
        // Only the session key can log in again once the access token is no longer the one sent.
        server.state.users["me"]!!.accessToken = "renewed-token"

        server.drop("me")

        awaitThat { "reconnected" in events }
        // One of each, in this order, so the first reconnect attempt succeeded.
        assertEquals(listOf("logged in", "reconnecting", "reconnected"), events.toList())
        assertEquals(ConnectionListener.OPEN, ChatClient.connectionState)
        // "Mia" is the nickname seeded for me, read back through the new login.
        assertEquals("Mia", ChatClient.currentUser!!.nickname)
    }

    @Test
    fun profileImageEmojiCategoriesAndUserAgentComeToAndFromTheServer() {
        startSdk()
        ChatClient.setProductVersion("uikit", "3.2.0")
        connect()
        // The product version set before connect is carried in the user agent, which must end in
        // /u3.2.0; the agent itself is the failure message.
        assertTrue(server.state.users["me"]!!.userAgent, server.state.users["me"]!!.userAgent.endsWith("/u3.2.0"))
        val picture = File.createTempFile("face", ".png").apply { writeBytes(byteArrayOf(7, 8, 9)) }

        val error = await<ChatException?> { done ->
            ChatClient.updateUserInfo(UserUpdateParams().apply { nickname = "Mira"; profileImageFile = picture }) { done(it) }
        }

        assertNull(error)
        val me = ChatClient.currentUser!!
        assertEquals("Mira", me.nickname)
        assertEquals("Mira", server.state.users["me"]!!.nickname)
        val stored = OkHttpClient().newCall(Request.Builder().url(me.profileUrl).build()).execute().use { it.body!!.bytes() }
        // The three bytes written to the temp file come back from the profile URL the server gave
        // the user.
        assertArrayEquals(byteArrayOf(7, 8, 9), stored)

        // The callback's first argument carries the emoji categories as JSON.
        val emoji = await<Command?> { done -> ChatClient.requestToken { categories, _ -> done(categories) } }!!.json
        assertEquals("7", emoji["emoji_hash"].asString)
        assertEquals("smile", emoji["emoji_categories"].asJsonArray[0].asJsonObject["emojis"].asJsonArray[0].asJsonObject["key"].asString)
    }

    @Test
    fun statisticsReachTheServerOnceTheSdkSendsThem() {
        startSdk()
        server.state.applicationAttributes = listOf("allow_sdk_request_log_publish")
        val events = connectionEvents()
        // Counts the first login and each completed reconnect, not the reconnect attempts.
        val logins = { events.count { it != "reconnecting" } }
        // The first login allows the statistics; a send is due once 100 logins were counted.
        connect()
        // Each round drops the socket and waits for the count to grow by one, so the loop ends at
        // exactly 100 logins.
        while (logins() < 100) {
            val before = logins()
            server.drop("me")
            awaitThat { logins() > before }
        }
        awaitThat { server.state.statistics.isNotEmpty() }
        // A single batch arrived holding all 100 entries, each a successful socket connect.
        val entries = server.state.statistics.single()["log_entries"].asJsonArray.map { it.asJsonObject }
        assertEquals(100, entries.size)
        assertTrue(entries.all { it["stat_type"].asString == "ws:connect" && it["data"].asJsonObject["success"].asBoolean })
    }
}
