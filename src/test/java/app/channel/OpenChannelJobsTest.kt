/*
 * The tests drive OpenChannel methods and ChatClient list queries against the server state held by
 * ServerJobTest, then check results against both the client objects and that state. Each test
 * starts the SDK, connects and looks up the "plaza" channel first. Every callback hands its result
 * to done inside await, and the next assertion reads that result, so the steps run in written
 * order. Some steps change server.state directly and then refresh or fetch, to show the client
 * picks up changes made on the server.
 */
package app.channel

import app.chat.sender.User
import app.core.ChatClient
import app.core.ServerJobTest
import app.error.ChatException
import app.params.ApplicationUserListQueryParams
import app.params.BannedUserListQueryParams
import app.params.MutedUserListQueryParams
import app.params.OpenChannelUpdateParams
import app.params.OperatorListQueryParams
import app.params.ParticipantListQueryParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Open channels and the moderation lists, as the server keeps them. */
@RunWith(RobolectricTestRunner::class)
class OpenChannelJobsTest : ServerJobTest() {

    /**
     * Looks up "plaza" by URL; the !! fails the test at once if the callback gives no channel.
     */
    private fun plaza(): OpenChannel = await<OpenChannel?> { done -> OpenChannel.getChannel("plaza") { c, _ -> done(c) } }!!

    /**
     * Passes only when the callback reports no ChatException; any error fails assertNull with that
     * exception shown.
     */
    private fun ok(call: ((ChatException?) -> Unit) -> Unit) = assertNull(await(call))

    /**
     * Compares users by id alone, and a null list fails here.
     */
    private fun ids(users: List<User>?) = users!!.map { it.userId }

    @Test
    fun openChannelIsEnteredChangedModeratedAndLeft() {
        startSdk()
        connect()
        val plaza = plaza()
        assertEquals("Plaza", plaza.name)
        assertEquals(0, plaza.participantCount)

        ok { done -> plaza.enterChannel { done(it) } }
        assertEquals(1, plaza.participantCount)
        val participants = await<List<User>?> { done -> ChatClient.createPersistRequest(ParticipantListQueryParams("plaza", 10)).loadNext { u, _ -> done(u) } }
        assertEquals(listOf("me"), ids(participants))
        // Adds "bo" only on the server, so the count stays 1 until refresh reads it back as 2.
        server.state.channels["plaza"]!!.participants.add("bo")
        ok { done -> plaza.refresh { done(it) } }
        assertEquals(2, plaza.participantCount)
        // A refreshed channel stays entered, so a reconnect enters it again.
        assertTrue(OpenChannel.getChannelByUrl("plaza"))

        // The rename is seen only after fetchChannel, and a new plaza() lookup then reads "Forum".
        server.state.channels["plaza"]!!.name = "Forum"
        ok { done -> plaza.fetchChannel { done(it) } }
        assertEquals("Forum", plaza().name)
        // Both the returned channel and the server state must show "Square".
        val changed = await<OpenChannel?> { done -> plaza.updateChannelWithParams(OpenChannelUpdateParams().apply { name = "Square" }) { c, _ -> done(c) } }
        assertEquals("Square", changed!!.name)
        assertEquals("Square", server.state.channels["plaza"]!!.name)

        ok { done -> plaza.muteUser("bo", 60) { done(it) } }
        // The banned list read below expects "ana" after this call.
        ok { done -> plaza.updateUserData("ana") { done(it) } }
        val muted = await<List<User>?> { done -> ChatClient.createPendingRequest(MutedUserListQueryParams(ChannelType.OPEN, "plaza")).next { u, _ -> done(u) } }
        val banned = await<List<User>?> { done -> ChatClient.createSearchRequest(BannedUserListQueryParams(ChannelType.OPEN, "plaza")).loadNextPage { u, _ -> done(u) } }
        assertEquals(listOf("bo"), ids(muted))
        assertEquals(listOf("ana"), ids(banned))
        // Unmuting "bo" and banning "ana" must leave both the mutes and bans maps empty.
        ok { done -> plaza.unmuteUser("bo") { done(it) } }
        ok { done -> plaza.banUser("ana") { done(it) } }
        assertEquals(emptySet<String>(), server.state.channels["plaza"]!!.let { it.mutes.keys + it.bans.keys })

        // After exiting, only "bo" is left among the participants.
        ok { done -> plaza.exitChannel { done(it) } }
        assertEquals(setOf("bo"), server.state.channels["plaza"]!!.participants)
    }

    @Test
    fun operatorsChangeAndApplicationUsersAreListed() {
        startSdk()
        connect()
        val plaza = plaza()
        // Builds a new query on each call, so each read starts from the first page.
        val operators = { await<List<User>?> { done -> ChatClient.createPollRequest(OperatorListQueryParams(ChannelType.OPEN, "plaza")).load { u, _ -> done(u) } } }

        ok { done -> plaza.addOperators(listOf("ana")) { done(it) } }
        // The added operator is listed after the existing "me".
        assertEquals(listOf("me", "ana"), ids(operators()))
        ok { done -> plaza.removeOperators(listOf("me")) { done(it) } }
        assertEquals(listOf("ana"), ids(operators()))
        // After the last page a query answers an empty page, not "Query in progress."
        val query = ChatClient.createPollRequest(OperatorListQueryParams(ChannelType.OPEN, "plaza"))
        // The same query object is loaded three times: one page with "ana", then two empty pages.
        assertEquals(listOf(listOf("ana"), emptyList(), emptyList()), List(3) { ids(await { done -> query.load { u, _ -> done(u) } }) })

        val users = await<List<User>?> { done -> ChatClient.createSyncRequest(ApplicationUserListQueryParams(listOf("ana", "bo"))).load { u, _ -> done(u) } }
        // Nicknames come back in the order the ids were given.
        assertEquals(listOf("Ana", "Bo"), users!!.map { it.nickname })
    }
}
