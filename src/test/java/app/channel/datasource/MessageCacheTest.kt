/*
 * These tests run directly on the ChannelDataSource that the session exposes as
 * channelCacheManager. The @Before step initialises ChatClient with caching on, waits for that to
 * succeed, and sets a current user "me". Messages are built from JSON with an id, time, request id
 * and optional request state. The tests check paging around a time, deletion by channel, clearing
 * the storage, and how a pending message is replaced once the same request id comes back with a
 * real id.
 */
package app.channel.datasource

import android.os.Looper
import app.channel.ChannelType
import app.channel.GroupChannel
import app.chat.core.AppSession
import app.chat.sender.User
import app.core.ChatClient
import app.emoji.BaseMessage
import app.emoji.SendingStatus
import app.error.ChatException
import app.listener.ConnectionStateHandler
import app.params.InitParams
import app.params.MessageListParams2
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The local message cache that sending and loading rest on, as ChatClient.init opens it: messages
 * stored in SQLite and read back by channel and time, and pending messages kept for resend until
 * they are sent.
 */
@RunWith(RobolectricTestRunner::class)
class MessageCacheTest {
    /**
     * Taken from ChatClient.main after init, so the tests share the client's session and cache.
     */
    private lateinit var session: AppSession
    private lateinit var source: ChannelDataSource

    @Before
    fun initWithCache() {
        val opened = CountDownLatch(1)
        ChatClient.init(InitParams("app", RuntimeEnvironment.getApplication(), useCaching = true), object : ConnectionStateHandler {
            override fun onInitSucceeded() = opened.countDown()
            override fun onMigrationStarted() = Unit
            override fun onInitFailed(e: ChatException) = Unit
        })
        // The result may come through the main looper, which runs only when the test idles it.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls the latch every 10 ms and idles the main looper in between, for at most ten
        // seconds; the assertion below fails the setup if init never succeeded.
        while (!opened.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(0L, opened.count)
        session = ChatClient.main.context
        // Gives the session a current user "me" before the cache is used.
        session.subscription = User(session, JsonObject().apply { addProperty("user_id", "me") })
        source = session.channelCacheManager
    }

    private fun channel(url: String) =
        GroupChannel(session, JsonObject().apply { addProperty("channel_url", url) })

    /**
     * State is given only for pending messages; without request_state the message is stored as a
     * sent one.
     */
    private fun message(channelUrl: String, id: Long, createdAt: Long, requestId: String, state: String? = null): BaseMessage =
        BaseMessage.createMessage(session, JsonObject().apply {
            addProperty("type", "MESG")
            addProperty("msg_id", id)
            addProperty("created_at", createdAt)
            addProperty("req_id", requestId)
            addProperty("message", "text $id")
            state?.let { addProperty("request_state", it) }
        }, channelUrl, ChannelType.GROUP)!!

    @Test
    fun upsertedMessagesAreReadBackByChannelAndTimeAndDeleted() {
        val a = channel("a")
        // Channel a gets four messages at 100, 200, 300 and 400; channel b gets one at 200.
        source.upsertMessages(listOf(
            message("a", 1, 100, "r1"), message("a", 2, 200, "r2"),
            message("a", 3, 300, "r3"), message("a", 4, 400, "r4"), message("b", 5, 200, "r5")
        ))

        // One older and one newer message around 200, the one at 200 included; channel b is not.
        val page = source.getMessagesSince(200, a, MessageListParams2.create(1, 1))
        assertEquals(listOf(1L, 2L, 3L), page.map { it.messageId })
        assertEquals("text 2", page[1].message)

        // The test expects countByIds to find message 2, and the same query afterwards to return
        // only 1 and 3.
        assertEquals(1, source.countByIds(listOf(2L)))
        assertEquals(listOf(1L, 3L), source.getMessagesSince(200, a, MessageListParams2.create(1, 1)).map { it.messageId })

        // Deleting by channel URL empties channel a and leaves channel b's message.
        source.deleteMessages(listOf("a"))
        assertTrue(source.getMessagesSince(200, a, MessageListParams2.create(5, 5)).isEmpty())
        assertEquals(listOf(5L), source.getMessagesSince(200, channel("b"), MessageListParams2.create(1, 1)).map { it.messageId })

        // Clearing the stored data wipes what is left.
        ChatClient.main.clearStorage(StorageMode.DB_ONLY)
        assertTrue(source.getMessagesSince(200, channel("b"), MessageListParams2.create(1, 1)).isEmpty())
    }

    @Test
    fun pendingMessageIsKeptForResendUntilItIsSent() {
        val a = channel("a")
        // A pending message has id 0, so it is known only by its request id "req-9".
        val pending = message("a", 0, 500, "req-9", SendingStatus.PENDING.value)
        val created = source.upsertMessages(listOf(pending))
        // A new pending message is stored as pending, and both getMessagesBefore and
        // getAllMessages return it.
        assertEquals(UpsertResult.UpsertType.PENDING_CREATED, created.single().type)
        assertEquals(listOf("req-9"), source.getMessagesBefore(a).map { it.requestId })
        assertEquals(listOf("req-9"), source.getAllMessages().map { it.requestId })

        // The same request id arriving with id 77 turns the pending entry into a sent one: the
        // pending lists empty out and the message is found at time 500.
        val sent = source.upsertMessages(listOf(message("a", 77, 500, "req-9")))
        assertEquals(UpsertResult.UpsertType.PENDING_TO_SUCCEEDED, sent.single().type)
        assertTrue(source.getMessagesBefore(a).isEmpty())
        assertTrue(source.getAllMessages().isEmpty())
        // Zero older and one newer around 500 still returns the message at 500 itself, as in the
        // first test.
        assertEquals(listOf(77L), source.getMessagesSince(500, a, MessageListParams2.create(0, 1)).map { it.messageId })
    }
}
