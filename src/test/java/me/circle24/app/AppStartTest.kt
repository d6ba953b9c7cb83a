/*
 * Starts the app the way the launcher would and checks that the SDK connects as the user named in
 * the manifest settings, then that a wrong token is refused. Both tests extend ChatServerAppTest,
 * whose @After waits for ChatClient.runWhenReady to report and then shuts the server down. The
 * first test uses startServer; the second starts a server on a free port itself and points
 * ChatMain at it after init. All waiting goes through awaitOnMainLooper, which idles the
 * Robolectric main looper between checks.
 */
package me.circle24.app

import androidx.lifecycle.Lifecycle
import app.channel.GroupChannel
import app.core.ChatClient
import app.core.ConnectionListener
import app.error.ChatException
import app.listener.ConnectionStateHandler
import app.params.ChannelListQueryParams
import app.params.InitParams
import chatserver.ChatServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: the manifest's launcher, built and resumed by Robolectric, starts the SDK with the
 * manifest's settings against the stand-in chat server (stubs/chatserver) on the settings' port.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : ChatServerAppTest() {

    @Test
    fun launcherComesUpAndConnectsAsTheSettingsUser() {
        val server = startServer()
        // The launch intent is resolved from the manifest, so this also checks that MainActivity
        // is the launcher.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // setup runs create, start and resume; starting the SDK there is what the wait for OPEN
        // below depends on.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        println("MainActivity came up: ${activity.lifecycle.currentState}")

        // The connection opens only after resume has returned, so this polls for OPEN for up to 10
        // seconds.
        awaitOnMainLooper { ChatClient.connectionState == ConnectionListener.OPEN }
        val user = ChatClient.currentUser!!
        assertEquals(settings.getString("me.circle24.app.CHAT_USER_ID"), user.userId)
        assertEquals("Rina", user.nickname)
        println("Connected to ${server.wsHost} as ${user.userId} (${user.nickname})")

        // fetchPage returns the page directly here, and this user must have exactly one group
        // channel in the seed.
        val channels = GroupChannel.createChannelListQuery(ChannelListQueryParams()).fetchPage()
        assertEquals(listOf("coaching_me_coach-1"), channels.map { it.url })
        println("Group channels of ${user.userId}:")
        channels.forEach { c -> println("  ${c.url} \"${c.name}\": ${c.members.joinToString { it.nickname }}, last message: ${c.lastMessage?.message}") }
    }

    @Test
    fun wrongAccessTokenIsRefused() {
        // Assigning the field lets the inherited @After shut this server down as well.
        val server = ChatServer().start().also { server = it }
        // Its own application id: the SDK is a singleton that outlives Robolectric's application of
        // one test, and only a new id builds it anew on the next test's application.
        var initialized = false
        ChatClient.init(InitParams("circle24-refused", context, true), object : ConnectionStateHandler {
            override fun onInitSucceeded() {
                initialized = true
            }
            override fun onMigrationStarted() = Unit
            override fun onInitFailed(e: ChatException) = throw AssertionError(e)
        })
        awaitOnMainLooper { initialized }
        // Set after init has succeeded and before connect, so connect's socket goes to this
        // server.
        ChatClient.main.wsHost = server.wsHost

        var error: ChatException? = null
        // The callback only records the error; the test thread reads it once awaitOnMainLooper has
        // seen it set.
        ChatClient.connect("me", "not-my-token") { user, e ->
            assertNull(user)
            error = e
        }
        awaitOnMainLooper { error != null }
        assertEquals(400302, error!!.errorCode)
        assertEquals(ConnectionListener.CLOSED, ChatClient.connectionState)
    }
}
