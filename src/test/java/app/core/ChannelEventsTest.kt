/*
 * Checks that what a second client does in channel "team" reaches this client's registered channel
 * handler. Those actions are send, edit, react, mark as read, start typing and delete. It also
 * checks that the connection handler hears the login. Each handler callback appends a text entry
 * to a thread-safe list, and expect polls that list while idling the main looper. Every step waits
 * for its own event before the next action starts, and the handlers are registered before connect
 * so the login itself is heard.
 */
package app.core

import android.os.Looper
import app.channel.BaseChannel
import app.channel.ChannelType
import app.channel.GroupChannel
import app.chat.command.MarkAsReadCommand
import app.chat.command.TypingStart
import app.emoji.BaseMessage
import app.emoji.MessageEvent
import app.emoji.UserMessage
import app.listener.ConnectionStateListener
import app.listener.GroupChannelHandler
import app.params.UserMessageCreateParams
import app.params.UserMessageUpdateParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** Another client's doings in a shared channel reach this client's handlers as events. */
@RunWith(RobolectricTestRunner::class)
class ChannelEventsTest : ServerJobTest() {
    private val events = CopyOnWriteArrayList<String>()

    /**
     * Entries are named after the action the test performs, not the callback: an edit lands in
     * onMessageRead, a mark-as-read in onChannelEntered and a typing start in onChannelExited.
     */
    private val channelHandler = object : GroupChannelHandler() {
        override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) { events += "received ${channel.url} ${message.message}" }
        override fun onMessageRead(channel: BaseChannel, message: BaseMessage) { events += "edited ${channel.url} ${message.message}" }
        override fun onMessageDeleted(channel: BaseChannel, messageId: Long) { events += "deleted ${channel.url} $messageId" }
        override fun onReactionUpdated(channel: BaseChannel, reactionEvent: MessageEvent) { events += "reacted ${channel.url} ${reactionEvent.messageId} ${reactionEvent.userId}" }
        override fun onChannelEntered(channel: GroupChannel) { events += "read ${channel.url}" }
        override fun onChannelExited(channel: GroupChannel) { events += "typing ${channel.url}" }
    }

    private val connectionHandler = object : ConnectionStateListener {
        override fun onConnected(userId: String) { events += "logged in $userId" }
        override fun onDisconnected(userId: String) = Unit
        override fun onReconnectStarted() = Unit
        override fun onReconnectSucceeded() = Unit
        override fun onReconnectFailed() = Unit
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s, idling the main looper first each round
     * so callbacks posted there run; on timeout it fails listing every entry seen.
     */
    private fun expect(event: String) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (event in events) return
            Thread.sleep(50)
        }
        throw AssertionError("no event \"$event\" in $events")
    }

    @Test
    fun anotherClientsDoingsReachTheHandlers() {
        // In the background, as Robolectric's application starts; with auto-detection off the SDK
        // takes events all the same.
        startSdk(foreground = false)
        ChatClient.setLocalCaching(false)
        ChatClient.addChannelHandler("h", channelHandler)
        ChatClient.addConnectionHandler("c", connectionHandler)
        connect()
        expect("logged in me")

        val ana = otherClient("ana", "ana-token")
        val team = ana.channelManager.getChannelBlocking(ChannelType.GROUP, "team", false, false)
        // The sent message's id is what the reaction and delete events below are matched against.
        val sent = await<UserMessage?> { done -> team.sendUserMessage(UserMessageCreateParams("hey")) { m, _ -> done(m) } }!!
        expect("received team hey")
        await<UserMessage?> { done -> team.updateUserMessage(sent.messageId, UserMessageUpdateParams("hey!")) { m, _ -> done(m) } }
        expect("edited team hey!")
        await<Any?> { done -> team.addReaction(sent, "smile") { e, _ -> done(e) } }
        expect("reacted team ${sent.messageId} ana")
        // Mark-as-read and typing go out as raw commands from the other client; the empty callback
        // ignores the reply.
        ana.commandHandler.sendCommand(false, MarkAsReadCommand("team")) {}
        expect("read team")
        ana.commandHandler.sendCommand(false, TypingStart("team", System.currentTimeMillis())) {}
        expect("typing team")
        await<Any?> { done -> team.deleteMessage(sent) { done(it) } }
        expect("deleted team ${sent.messageId}")

        // The first lookup returns the handler registered under "h" and the second returns null,
        // so by these asserts the call also removes it; the connection handler under "c" behaves
        // the same.
        assertSame(channelHandler, ChatClient.getChannelById("h"))
        assertNull(ChatClient.getChannelById("h"))
        assertSame(connectionHandler, ChatClient.getOpenChannelById("c"))
        assertNull(ChatClient.getOpenChannelById("c"))
        // The login was heard exactly once.
        assertEquals(1, events.count { it.startsWith("logged in") })
    }
}
