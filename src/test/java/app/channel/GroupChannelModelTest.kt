/*
 * Tests how GroupChannel reads a channel payload, without a server, on a session built over the
 * Robolectric application. One test checks members, unread counts and last message, both straight
 * from JSON and after a toJson round trip. The other checks that the last message and the member
 * count reject older updates.
 */
package app.channel

import org.robolectric.RuntimeEnvironment
import app.chat.core.AppSession
import app.chat.sender.MemberState
import app.emoji.BaseMessage
import app.events.Broadcaster
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupChannelModelTest {
    /**
     * Built on first use and shared by both tests' channels and messages.
     */
    private val session by lazy { AppSession("app", true, RuntimeEnvironment.getApplication(), Broadcaster(false), true) }

    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    private val payload = """{"channel_url":"g-1","name":"Team","created_at":100,"custom_type":"work",
        "member_state":"joined","unread_message_count":3,"unread_mention_count":1,
        "members":[{"user_id":"u1","nickname":"A","state":"joined"},{"user_id":"u2","nickname":"B","state":"invited"}],
        "last_message":{"type":"MESG","message_id":9,"message":"last","created_at":5000,"user":{"user_id":"u1"}}}"""

    @Test
    fun groupChannelFromJsonAnswersMembersUnreadCountsAndLastMessageAlsoAfterWritingBack() {
        val channel = GroupChannel(session, json(payload))
        // The second channel is rebuilt from the first one's toJson, so every assertion also
        // covers writing back.
        for (c in listOf(channel, GroupChannel(session, channel.toJson()))) {
            assertEquals("g-1", c.url)
            assertEquals("Team", c.name)
            // The payload's created_at of 100 is expected back as 100_000, that is, seconds become
            // milliseconds.
            assertEquals(100_000L, c.createdAt)
            assertEquals(listOf("u1", "u2"), c.members.map { it.userId })
            assertEquals(2, c.memberCount)
            assertEquals(MemberState.INVITED, c.getMember("u2")?.memberState)
            assertNull(c.getMember("u3"))
            assertEquals(MemberState.JOINED, c.myMemberState)
            assertEquals(3, c.unreadMessageCount)
            assertEquals(1, c.unreadMentionCount)
            assertEquals("last", c.lastMessage?.message)
            assertEquals(9L, c.lastMessage?.messageId)
        }
    }

    @Test
    fun lastMessageAndMemberCountOnlyMoveForward() {
        val channel = GroupChannel(session, json(payload))
        // A minimal message payload with just type, id and creation time, for channel "g-1".
        fun message(id: Long, at: Long) = BaseMessage.createMessage(
            session, json("""{"type":"MESG","message_id":$id,"created_at":$at}"""), "g-1", ChannelType.GROUP
        )!!

        // Message 8 at 4000 is older than the payload's last message at 5000, so it is refused and
        // the last message stays 9.
        assertFalse(channel.updateLastMessage(message(8, 4000)))
        assertEquals(9L, channel.lastMessage?.messageId)
        assertTrue(channel.updateLastMessage(message(10, 6000)))
        assertEquals(10L, channel.lastMessage?.messageId)

        // The count carries a timestamp: 5 at 200 is taken, then 4 at 100 is refused as older,
        // leaving 5.
        assertTrue(channel.setMemberCount(5, 200))
        assertFalse(channel.setMemberCount(4, 100))
        assertEquals(5, channel.memberCount)
    }
}
