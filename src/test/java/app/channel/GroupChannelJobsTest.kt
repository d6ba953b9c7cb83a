/*
 * These tests run against the server that ServerJobTest provides. The SDK under test is connected
 * as "me", while clients made by otherClient ("ana", "bo") change the same server's channels.
 * await turns each callback into a return value, and awaitThat waits until a condition holds. The
 * assertions expect the server to start with group channels "team" and "side", and "team" to have
 * members me and ana.
 */
package app.channel

import app.channel.group.params.CreateChannelRequest
import app.collection.GroupChannelContext
import app.core.ChatClient
import app.core.ServerJobTest
import app.error.ChatException
import app.listener.ChannelMemberListener
import app.net.request.message.ChannelRequest
import app.params.ChannelListQueryParams
import app.params.GroupChannelChangeLogsParams
import app.params.GroupChannelCollectionCreateParams
import app.params.GroupChannelCreateParams
import app.params.GroupChannelUpdateParams
import app.params.UserMessageCreateParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** My group channels: their change logs, one fetched by its URL, and the collection that follows them. */
@RunWith(RobolectricTestRunner::class)
class GroupChannelJobsTest : ServerJobTest() {
    /**
     * One change-log answer: the updated channels (mapped to names or URLs by the caller), the
     * deleted channel URLs, and the token that the next change-log call continues from.
     */
    private class ChangeLogs(val updated: List<String>?, val deleted: List<String>?, val token: String?)

    /**
     * Renames a channel through another client's channel manager and blocks until its update
     * callback runs; the returned channel is not used by callers.
     */
    private fun rename(client: app.chat.core.ChatMain, url: String, name: String) =
        await<Any?> { done -> client.channelManager.updateGroupChannel(url, GroupChannelUpdateParams().apply { this.name = name }) { c, _ -> done(c) } }

    /**
     * Returns the channel and the error as a pair instead of throwing, so a failed fetch can be
     * asserted like a successful one.
     */
    private fun fetch(url: String) = await<Pair<GroupChannel?, ChatException?>> { done ->
        ChannelFetchTask(ChatClient.main.channelManager, ChannelType.GROUP, false, url, false) { c, e -> done(c to e) }.fetchChannel()
    }

    @Test
    fun changeLogsFollowTheServerAndAChannelIsFetchedByItsUrl() {
        startSdk()
        connect()
        val ana = otherClient("ana", "ana-token")
        // Taken before the rename, so the change log by timestamp must contain it.
        val since = server.state.now()
        rename(ana, "team", "Crew")

        val byTime = await<ChangeLogs> { done ->
            ChatClient.loadMessagesByTimestamp(since, GroupChannelChangeLogsParams()) { c, d, _, t, _ -> done(ChangeLogs(c?.map { it.name }, d, t)) }
        }
        assertEquals(listOf("Crew"), byTime.updated)
        // bo's ChannelRequest on "side" must show up as a deleted URL in the log that continues
        // from byTime's token, which proves the token carries on from the first call.
        val bo = otherClient("bo", "bo-token")
        await<Any?> { done -> bo.commandHandler.send(ChannelRequest(false, "side")) { done(it) } }
        val byToken = await<ChangeLogs> { done ->
            ChatClient.loadMessagesByChannel(byTime.token, GroupChannelChangeLogsParams()) { c, d, _, t, _ -> done(ChangeLogs(c?.map { it.url }, d, t)) }
        }
        assertEquals(listOf("side"), byToken.deleted)

        val (team, _) = fetch("team")
        assertEquals("Crew", team!!.name)
        assertEquals(listOf("me", "ana"), team.members.map { it.userId })
        val (missing, error) = fetch("nowhere")
        assertNull(missing)
        // A URL the server does not know yields no channel and error code 400201.
        assertEquals(400201, error!!.errorCode)
    }

    @Test
    fun collectionPagesAndReportsChannelsAnotherClientChanges() {
        startSdk()
        connect()
        val events = CopyOnWriteArrayList<String>()
        // The query's limit of 1 makes every loadMore return at most one channel. Each listener
        // callback is logged as a string ("added", "updated", "deleted") that the final awaitThat
        // matches on.
        val collection = ChatClient.sendRequest(GroupChannelCollectionCreateParams(
            GroupChannel.createChannelListQuery(ChannelListQueryParams(limit = 1)),
            object : ChannelMemberListener {
                override fun onMembersJoined(context: GroupChannelContext, channels: List<GroupChannel>) { events += channels.map { "added ${it.url}" } }
                override fun onMembersLeft(context: GroupChannelContext, channels: List<GroupChannel>) { events += channels.map { "updated ${it.url} ${it.name}" } }
                override fun onMembersInvited(context: GroupChannelContext, invitees: List<String>) { events += invitees.map { "deleted $it" } }
            }
        ))
        // Each call loads the next page and blocks for its channel URLs.
        val page = { await<List<String>?> { done -> collection.loadMore { c, _ -> done(c?.map { it.url }) } } }

        assertEquals(listOf("team"), page())
        assertEquals(listOf("side"), page())
        // After two one-channel pages the list is exhausted, so a third page is empty and
        // isHasMore turns false.
        assertEquals(emptyList<String>(), page())
        assertFalse(collection.isHasMore)
        // Channels loaded by the collection are put in the channel cache.
        assertNotNull(ChatClient.main.channelManager.channelCacheManager.getChannelByUrl("side"))

        val ana = otherClient("ana", "ana-token")
        await<Any?> { done ->
            ana.commandHandler.send(CreateChannelRequest(GroupChannelCreateParams().apply { channelUrl = "news"; userIds = listOf("me") }, null, ana.context.subscription)) { done(it) }
        }
        val news = ana.channelManager.getChannelBlocking(ChannelType.GROUP, "news", false, false)
        // ana creates "news" with me as a member and sends a message in it, so the collection is
        // expected to report "added news".
        await<Any?> { done -> news.sendUserMessage(UserMessageCreateParams("extra!")) { m, _ -> done(m) } }
        rename(ana, "team", "Crew")
        // The final ChannelRequest on "news" must be logged as "deleted news", leave the list at
        // team and side, and drop "news" from the cache.
        await<Any?> { done -> ana.commandHandler.send(ChannelRequest(false, "news")) { done(it) } }

        awaitThat { events.containsAll(listOf("added news", "updated team Crew", "deleted news")) }
        assertEquals(listOf("team", "side"), collection.channelList.map { it.url })
        assertNull(ChatClient.main.channelManager.channelCacheManager.getChannelByUrl("news"))
    }
}
