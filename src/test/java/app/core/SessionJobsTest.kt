package app.core

import app.emoji.Command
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

/** The SDK's own jobs against the stand-in chat server: its local cache, the profile and the app's data. */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest : ServerJobTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun cacheFileExists() = app.databaseList().any { it.endsWith("_master.db") }

    @Test
    fun cacheIsClearedOnlyOnceItIsNoLongerInUse() {
        startSdk(useCaching = true, appId = "app-cache")
        assertTrue(cacheFileExists())

        val refused = await<ChatException?> { done -> ChatClient.clearCachedData(app) { done(it) } }
        assertEquals(800700, refused!!.errorCode)
        assertTrue(cacheFileExists())

        startSdk(useCaching = false, appId = "app-cache")
        assertNull(await<ChatException?> { done -> ChatClient.clearCachedData(app) { done(it) } })
        assertFalse(cacheFileExists())
    }

    @Test
    fun profileImageAndEmojiCategoriesComeFromTheServer() {
        startSdk()
        connect()
        val picture = File.createTempFile("face", ".png").apply { writeBytes(byteArrayOf(7, 8, 9)) }

        val error = await<ChatException?> { done ->
            ChatClient.updateUserInfo(UserUpdateParams().apply { nickname = "Mira"; profileImageFile = picture }) { done(it) }
        }

        assertNull(error)
        val me = ChatClient.currentUser!!
        assertEquals("Mira", me.nickname)
        assertEquals("Mira", server.state.users["me"]!!.nickname)
        val stored = OkHttpClient().newCall(Request.Builder().url(me.profileUrl).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(byteArrayOf(7, 8, 9), stored)

        val emoji = await<Command?> { done -> ChatClient.requestToken { categories, _ -> done(categories) } }!!.json
        assertEquals("7", emoji["emoji_hash"].asString)
        assertEquals("smile", emoji["emoji_categories"].asJsonArray[0].asJsonObject["emojis"].asJsonArray[0].asJsonObject["key"].asString)
    }
}
