/*
 * Checks how messages are built from server JSON and written back. User, file and admin messages
 * keep their fields when rebuilt from their own toJson. A pending message's retry flags follow its
 * status and error code. Mention detection follows the mention type, the mentioned users and the
 * sender. setUp gives each test a fresh session whose current user is "me", which the mention
 * cases compare against.
 */
package app.emoji

import org.robolectric.RuntimeEnvironment
import app.channel.ChannelType
import app.channel.GroupChannel
import app.chat.core.AppSession
import app.chat.sender.User
import app.events.Broadcaster
import app.params.UserMessageCreateParams
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageModelTest {
    private lateinit var session: AppSession

    @Before
    fun setUp() {
        session = AppSession("app", true, RuntimeEnvironment.getApplication(), Broadcaster(false), true)
        session.tagManager.refreshSender = false
        // Makes "me" the current user, which the mention test relies on.
        session.subscription = User(session, json("""{"user_id":"me","nickname":"Me"}"""))
    }

    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /** Builds the message the way the SDK does from a server payload, then again from its own JSON. */
    private fun roundTrip(payload: String): Pair<BaseMessage, BaseMessage> {
        // Both builds are asserted, so a field lost by toJson shows up only on the second message.
        val first = BaseMessage.createMessage(session, json(payload), "ch-1", ChannelType.GROUP)!!
        val second = BaseMessage.createMessage(session, first.toJson(), "ch-1", ChannelType.GROUP)!!
        return first to second
    }

    @Test
    fun userFileAndAdminMessagesFromServerJsonKeepTheirFieldsWrittenBack() {
        val (user, userAgain) = roundTrip(
            """{"type":"MESG","message_id":11,"req_id":"r-1","message":"hi","created_at":1000,"updated_at":1001,
               "custom_type":"ct","data":"d","parent_message_id":7,"user":{"user_id":"u1","nickname":"A"},
               "mention_type":"users","mentioned_users":[{"user_id":"me"}],
               "sorted_metaarray":[{"key":"k","value":["v1","v2"]}],
               "reactions":[{"key":"like","user_ids":["u2"],"updated_at":5}],
               "thread_info":{"reply_count":2,"last_replied_at":900,"updated_at":901}}"""
        )
        // The same checks run on the parsed message and on the one rebuilt from its JSON.
        for (m in listOf(user, userAgain)) {
            m as UserMessage
            assertEquals(11L, m.messageId)
            assertEquals("r-1", m.requestId)
            assertEquals("hi", m.message)
            assertEquals(1000L, m.createdAt)
            assertEquals(1001L, m.updatedAt)
            assertEquals("ct", m.customType)
            assertEquals("d", m.data)
            assertEquals(7L, m.parentMessageId)
            assertEquals("u1", m.sender?.userId)
            // Mentioned users come back as their ids only.
            assertEquals(listOf("me"), m.mentionedUserIds)
            assertEquals(listOf("v1", "v2"), m.metaArrays.single().getValues())
            assertEquals(listOf("u2"), m.reactions.single().userIds)
            assertEquals(2, m.threadInfo?.replyCount)
            // A message built from server JSON counts as sent.
            assertEquals(SendingStatus.SUCCEEDED, m.sendingStatus)
        }

        val (file, fileAgain) = roundTrip(
            """{"type":"FILE","message_id":12,"created_at":2000,"require_auth":false,
               "file":{"url":"https://files.test/a.png","name":"a.png","size":345,"type":"image/png"},
               "thumbnails":[{"url":"https://files.test/a_t.png","width":64,"height":48}]}"""
        )
        for (m in listOf(file, fileAgain)) {
            m as FileMessage
            assertEquals(12L, m.messageId)
            assertEquals("https://files.test/a.png", m.url)
            assertEquals("a.png", m.name)
            assertEquals(345, m.size)
            assertEquals("image/png", m.type)
            // maxWidth takes the thumbnail's width of 64.
            assertEquals(64, m.thumbnails.single().maxWidth)
        }

        val (admin, adminAgain) = roundTrip("""{"type":"ADMM","message_id":13,"message":"notice","created_at":3000}""")
        for (m in listOf(admin, adminAgain)) {
            assertTrue(m is AdminMessage)
            assertEquals("notice", m.message)
            // Admin messages carry no sender.
            assertNull(m.sender)
            assertEquals("", m.requestId)
            assertEquals(SendingStatus.SUCCEEDED, m.sendingStatus)
        }
    }

    @Test
    fun onlyPendingMessagesFailedByConnectionOrServerErrorsAreRetriedAndReconnectErrorsResentAutomatically() {
        val channel = GroupChannel(session, json("""{"channel_url":"ch-1","created_at":1}"""))
        // A message built from create params starts PENDING with the params' text.
        val pending = UserMessage(session, channel, UserMessageCreateParams("hello"))
        assertEquals(SendingStatus.PENDING, pending.sendingStatus)
        assertEquals("hello", pending.message)

        // Status and code are set by hand to walk the cases: 800200 is both retryable and
        // auto-resendable, 800120 is retryable only, and 400111 is neither.
        pending.sendingStatus = SendingStatus.FAILED
        pending.errorCode = 800200
        assertTrue(pending.isRetryable())
        assertTrue(pending.isAutoResendable)

        pending.errorCode = 800120
        assertTrue(pending.isRetryable())
        assertFalse(pending.isAutoResendable)

        pending.errorCode = 400111
        assertFalse(pending.isRetryable())

        // A canceled message counts as retryable even though the code left over from above,
        // 400111, is not.
        pending.sendingStatus = SendingStatus.CANCELED
        assertTrue(pending.isRetryable())

        // A message from the server has no params to be rebuilt from, so it is never retried.
        val fromServer = BaseMessage.createMessage(session, json("""{"type":"MESG","message_id":1,"request_state":"failed","error_code":800200}"""), "ch-1", ChannelType.GROUP)!!
        assertFalse(fromServer.isRetryable())
        // Every code that triggers an automatic resend is also a retryable code.
        assertTrue(BaseMessage.retryErrorCodes().containsAll(BaseMessage.reconnectCodes))
    }

    @Test
    fun aMessageMentionsTheCurrentUserByChannelMentionOrByUserListButNeverItsOwnSender() {
        // Builds a received message from sender, with the given mention fields spliced into its
        // JSON.
        fun message(sender: String, mention: String) = BaseMessage.createMessage(
            session,
            json("""{"type":"MESG","message_id":1,"user":{"user_id":"$sender"},$mention}"""),
            "ch-1",
            ChannelType.GROUP
        )!!

        // A channel mention covers the current user.
        assertTrue(message("u1", """"mention_type":"channel"""").isMentioned)
        // A user-list mention counts only when "me" is in the list, as the next line shows for a
        // list without it.
        assertTrue(message("u1", """"mention_type":"users","mentioned_users":[{"user_id":"me"}]""").isMentioned)
        assertFalse(message("u1", """"mention_type":"users","mentioned_users":[{"user_id":"u3"}]""").isMentioned)
        // The current user's own message is never a mention, even with a channel mention.
        assertFalse(message("me", """"mention_type":"channel"""").isMentioned)
    }
}
