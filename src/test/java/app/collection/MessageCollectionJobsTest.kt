/*
 * Drives a message collection and a message search through a connected SDK against the chat server
 * seeded for ServerJobTest. The collection opens at the third seeded message of channel "team" and
 * is paged backward and forward to both ends. It is then watched while a second client adds, edits
 * and deletes a message, and the shared handler turns each collection change into a text entry.
 * The search pages keyword matches two at a time. The base class's await and awaitThat helpers
 * idle the main looper so callbacks posted there run.
 */
package app.collection

import app.channel.BaseChannel
import app.channel.ChannelType
import app.channel.GroupChannel
import app.core.ChatClient
import app.core.ServerJobTest
import app.emoji.BaseMessage
import app.emoji.UserMessage
import app.error.ChatException
import app.listener.ChannelMemberHandler
import app.listener.MessageListCallback
import app.params.ChannelListQueryParams
import app.params.MessageCollectionCreateParams
import app.params.MessageListParams2
import app.params.MessageSearchQueryParams
import app.params.UserMessageCreateParams
import app.params.UserMessageUpdateParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** The message collection of a channel and the message search, against the messages the server keeps. */
@RunWith(RobolectricTestRunner::class)
class MessageCollectionJobsTest : ServerJobTest() {
    /**
     * A thread-safe list, as the handler can add entries while the test reads them.
     */
    private val events = CopyOnWriteArrayList<String>()

    private val handler = object : ChannelMemberHandler {
        override fun onMessagesCreated(event: CollectionChangeEvent, channel: GroupChannel, messages: List<BaseMessage>) { events += messages.map { "added ${it.message}" } }
        override fun onMessagesUpdated(event: CollectionChangeEvent, channel: GroupChannel, messages: List<BaseMessage>) { events += messages.map { "updated ${it.message}" } }
        override fun onMessagesDeleted(event: CollectionChangeEvent, channel: GroupChannel, messages: List<BaseMessage>) { events += messages.map { "deleted ${it.message}" } }
        override fun onChannelDeleted(context: GroupChannelContext, channelUrl: String) = Unit
        override fun onChannelUpdated(context: GroupChannelContext, channel: GroupChannel) = Unit
        override fun onHistoryFlushed() = Unit
    }

    /**
     * Throws on a null page, so a failed load fails the test rather than comparing as an empty
     * list.
     */
    private fun texts(messages: List<BaseMessage>?) = messages!!.map { it.message }

    @Test
    fun collectionLoadsAroundItsStartPagesBothWaysAndFollowsAnotherClient() {
        startSdk()
        connect()
        val team = GroupChannel.createChannelListQuery(ChannelListQueryParams()).fetchPage().first { it.url == "team" }
        val start = server.state.channels["team"]!!.messages[2].createdAt
        // Asks for one message on each side of the start; the first load, checked below, returns
        // two.
        val params = MessageListParams2().apply { previousResultSize = 1; nextResultSize = 1 }
        val collection = ChatClient.fetchRecords(MessageCollectionCreateParams(team, params, start, handler))

        val loaded = await<List<BaseMessage>?> { done ->
            collection.initialize(object : MessageListCallback {
                override fun onMessagesRetrieved(messages: List<BaseMessage>?, e: ChatException?) = Unit
                override fun onResult(messages: List<BaseMessage>?, e: ChatException?) = done(messages)
            })
        }
        assertEquals(listOf("bring an apple", "green apple then"), texts(loaded))
        val previous = { await<List<BaseMessage>?> { done -> collection.loadPrevious { m, _ -> done(m) } } }
        val next = { await<List<BaseMessage>?> { done -> collection.loadNext { m, _ -> done(m) } } }
        // Each backward page yields one older message until an empty page marks the oldest end;
        // forward, one newer message comes before the empty page.
        assertEquals(listOf("fine by me"), texts(previous()))
        assertEquals(listOf("apple pie tonight"), texts(previous()))
        assertEquals(emptyList<String>(), texts(previous()))
        assertEquals(listOf("see you"), texts(next()))
        assertEquals(emptyList<String>(), texts(next()))
        // After an empty page each way, the collection reports nothing more in either direction.
        assertFalse(collection.hasPrevious || collection.hasNext)

        val ana = otherClient("ana", "ana-token")
        val anaTeam = ana.channelManager.getChannelBlocking(ChannelType.GROUP, "team", false, false)
        val sent = await<UserMessage?> { done -> anaTeam.sendUserMessage(UserMessageCreateParams("one more")) { m, _ -> done(m) } }!!
        await<Any?> { done -> anaTeam.updateUserMessage(sent.messageId, UserMessageUpdateParams("one last")) { m, _ -> done(m) } }
        await<Any?> { done -> anaTeam.deleteMessageById(sent.messageId) { done(it) } }
        // The three changes arrive asynchronously, so the test waits for the last one before
        // checking the whole sequence.
        awaitThat { "deleted one last" in events }
        assertEquals(listOf("added one more", "updated one last", "deleted one last"), events.toList())
        // The message added and then deleted is gone again, so the collection's list matches the
        // server's texts for the channel.
        assertEquals(server.state.channels["team"]!!.messages.map { it.text }, texts(collection.messageList))
        collection.dispose()
    }

    @Test
    fun searchFindsTheMessagesHoldingAKeywordPageByPage() {
        startSdk()
        connect()
        // With limit 2, each next call returns at most two matches from channel team.
        val search = { keyword: String -> ChatClient.createCollectionWrapper(MessageSearchQueryParams(keyword, channelUrl = "team", limit = 2)) }
        val apple = search("apple")
        val page = { await<List<BaseMessage>?> { done -> apple.next { m, _ -> done(m) } } }

        // Three messages in team hold "apple" (apple pie tonight, bring an apple, green apple
        // then), so pages of two give 2 and then 1, after which hasNext is false.
        assertEquals(2, page()!!.size)
        assertEquals(1, page()!!.size)
        assertFalse(apple.hasNext)
        // A keyword with no match gives an empty list, not null.
        assertEquals(emptyList<BaseMessage>(), await<List<BaseMessage>?> { done -> search("banana").next { m, _ -> done(m) } })
    }
}
