/*
 * These tests send, edit, react to and delete messages through the SDK, then check the outcome in
 * server.state, the fake server's own records. networkUp(false) cuts the connection so that
 * sending fails with error 800200. The tests then expect either an explicit resend or, when
 * caching is on, a send kept by the SDK that goes out on reconnect.
 */
package app.channel

import app.core.ChatClient
import app.core.ConnectionListener
import app.core.ServerJobTest
import app.emoji.BaseMessage
import app.emoji.ThreadReplySelectType
import app.emoji.FileMessage
import app.emoji.UserMessage
import app.error.ChatException
import app.params.ChannelListQueryParams
import app.params.FileMessageCreateParams
import app.params.MessageChangeLogsParams
import app.params.MessageListParams2
import app.params.UserMessageCreateParams
import app.params.UserMessageUpdateParams
import chatserver.Restriction
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Messages on a group channel, as the server keeps them. */
@RunWith(RobolectricTestRunner::class)
class MessageJobsTest : ServerJobTest() {
    /**
     * One message change-log answer: the changed messages, the ids of deleted messages, and the
     * token to continue from.
     */
    private class Page(val messages: List<BaseMessage>?, val deleted: List<Long>?, val token: String?)

    /**
     * Blocks on the first page of my channel list and picks "team", which must be on it.
     */
    private fun team(): GroupChannel = GroupChannel.createChannelListQuery(ChannelListQueryParams()).fetchPage().first { it.url == "team" }

    /**
     * Texts of team's messages in the server's own order, used to check what actually reached it.
     */
    private fun serverTexts() = server.state.channels["team"]!!.messages.map { it.text }

    @Test
    fun messagesAreSentRepliedEditedReactedListedAndDeleted() {
        startSdk()
        connect()
        val team = team()
        val since = server.state.now()

        val hi = await<UserMessage?> { done -> team.sendUserMessage(UserMessageCreateParams("hi all")) { m, _ -> done(m) } }!!
        val reply = await<UserMessage?> { done -> team.sendUserMessage(UserMessageCreateParams("me too").apply { parentMessageId = hi.messageId }) { m, _ -> done(m) } }!!
        // The reply's parentMessageId must be stored on the server as the parent of the new
        // message.
        assertEquals(hi.messageId, server.state.channels["team"]!!.message(reply.messageId)!!.parentId)
        val picture = File.createTempFile("shot", ".png").apply { writeBytes(byteArrayOf(4, 2)) }
        val file = await<FileMessage?> { done -> team.sendFileMessage(FileMessageCreateParams().apply { this.file = picture }) { m, _ -> done(m) } }!!
        // Downloads the uploaded file from the URL in the returned message; the bytes must match
        // the two written to the temp file.
        val served = OkHttpClient().newCall(Request.Builder().url(file.url).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(byteArrayOf(4, 2), served)

        val edited = await<UserMessage?> { done -> team.updateUserMessage(hi.messageId, UserMessageUpdateParams("hi everyone")) { m, _ -> done(m) } }
        assertEquals("hi everyone", edited!!.message)
        await<Any?> { done -> team.addReaction(hi, "smile") { e, _ -> done(e) } }
        // The server keeps reactions per key as a map from user id, so after adding "smile" only
        // "me" is present.
        assertEquals(setOf("me"), server.state.channels["team"]!!.message(hi.messageId)!!.reactions["smile"]!!.keys)
        await<Any?> { done -> team.deleteReaction(hi, "smile") { e, _ -> done(e) } }
        assertTrue(server.state.channels["team"]!!.message(hi.messageId)!!.reactions["smile"].isNullOrEmpty())

        // Timestamp Long.MAX_VALUE with previousResultSize 3 asks for the three newest messages,
        // replies included because of ThreadReplySelectType.ALL.
        val listed = await<List<BaseMessage>?> { done ->
            team.getMessagesByTimestamp(Long.MAX_VALUE, MessageListParams2().apply { previousResultSize = 3; replyType = ThreadReplySelectType.ALL }) { m, _ -> done(m) }
        }
        assertEquals(serverTexts().takeLast(3), listed!!.map { it.message })

        // A successful delete reports a null exception.
        assertNull(await<ChatException?> { done -> team.deleteMessage(reply) { done(it) } })
        assertNull(await<ChatException?> { done -> team.deleteMessageById(file.messageId) { done(it) } })
        // Since the start of the test, only "hi" remains as a message, in its edited form, because
        // the reply and the file were deleted and are listed by id.
        val byTime = await<Page> { done ->
            team.getMessageChangeLogsSinceTimestamp(since, MessageChangeLogsParams()) { m, d, _, t, _ -> done(Page(m, d, t)) }
        }
        assertEquals(listOf("hi everyone"), byTime.messages!!.map { it.message })
        assertEquals(setOf(reply.messageId, file.messageId), byTime.deleted!!.toSet())
        await<Any?> { done -> team.updateUserMessage(hi.messageId, UserMessageUpdateParams("bye")) { m, _ -> done(m) } }
        // Continuing from byTime's token shows only the edit made after it.
        val byToken = await<Page> { done ->
            team.getMessageChangeLogsSinceToken(byTime.token, MessageChangeLogsParams()) { m, d, _, t, _ -> done(Page(m, d, t)) }
        }
        assertEquals(listOf("bye"), byToken.messages!!.map { it.message })

        // Mutes "me" on the server with description "quiet"; getMyMutedInfo must report the mute
        // and that description.
        server.state.channels["team"]!!.mutes["me"] = Restriction("quiet", server.state.now(), -1L)
        val muted = await<String> { done -> team.getMyMutedInfo { isMuted, description, _, _, _, _ -> done("$isMuted $description") } }
        assertEquals("true quiet", muted)
    }

    @Test
    fun sendsThatFailWhileOfflineAreResent() {
        // Caching is off here, so a failed send is not kept and must be resent by hand.
        startSdk(useCaching = false)
        connect()
        val team = team()
        networkUp(false)
        val picture = File.createTempFile("shot", ".png").apply { writeBytes(byteArrayOf(4, 2)) }
        val failed = await<Pair<UserMessage?, ChatException?>> { done -> team.sendUserMessage(UserMessageCreateParams("offline")) { m, e -> done(m to e) } }
        val failedFile = await<Pair<FileMessage?, ChatException?>> { done -> team.sendFileMessage(FileMessageCreateParams().apply { file = picture }) { m, e -> done(m to e) } }
        assertEquals(listOf(800200, 800200), listOf(failed.second!!.errorCode, failedFile.second!!.errorCode))

        networkUp()
        awaitThat { ChatClient.connectionState == ConnectionListener.OPEN }
        val resent = await<UserMessage?> { done -> team.resendUserMessage(failed.first!!) { m, _ -> done(m) } }
        val resentFile = await<FileMessage?> { done -> team.resendFileMessage(failedFile.first!!, picture) { m, _ -> done(m) } }
        // The resent user message keeps its text, and the resent file message is stored with empty
        // text.
        assertEquals(listOf("offline", ""), listOf(resent, resentFile).map { server.state.channels["team"]!!.message(it!!.messageId)!!.text })
    }

    @Test
    fun sendWhileDisconnectedIsKeptAndSentOnReconnect() {
        startSdk()
        connect()
        val team = team()
        networkUp(false)
        val failed = await<ChatException?> { done -> team.sendUserMessage(UserMessageCreateParams("later")) { _, e -> done(e) } }
        assertEquals(800200, failed!!.errorCode)
        // The failed send has not reached the server, whose last text is still the one from
        // before.
        assertEquals("see you", serverTexts().last())

        networkUp()
        // No resend call is made; with caching on, the SDK is expected to send the kept message
        // itself once the network is back.
        awaitThat { serverTexts().last() == "later" }
    }
}
