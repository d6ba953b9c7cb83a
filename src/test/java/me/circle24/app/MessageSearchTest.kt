/*
 * Exercises message search from the chat screen against a server seeded so that the keyword
 * appears only in the first seeded message, with forty later messages after it. Before each test,
 * start edits the default seed, writes it to a temp file, starts the server, initialises
 * ChatClient under an id new to this JVM, points it at the server and waits for OPEN. The first
 * test opens the chat, reaches search through the header menu, taps the result and hands the
 * search screen's result back to the chat, which must then show the old message. The second covers
 * the empty view and searches that start nothing.
 */
package me.circle24.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.ChatClient
import app.core.ConnectionListener
import app.error.ChatException
import app.listener.ConnectionStateHandler
import app.params.InitParams
import chatserver.ChatServer
import chatserver.ChatState
import com.google.gson.JsonObject
import com.sendbird.uikit.activities.MessageSearchActivity
import com.sendbird.uikit.widgets.PagerRecyclerView
import com.sendbird.uikit.widgets.w1
import me.circle24.app.header.HeaderComponentBinding
import me.circle24.app.header.HeaderSearchComponentBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The message search as the chat screen opens it, against the stand-in chat server: a keyword
 * lists the channel's messages that hold it, a tapped result brings the chat to that message.
 */
@RunWith(RobolectricTestRunner::class)
class MessageSearchTest : ChatServerAppTest() {
    private val channelUrl = "coaching_me_coach-1"

    /** The default seed, with an old message that holds the keyword and a page of newer ones. */
    @Before
    fun start() {
        val seed = ChatState.readSeed(ChatState.DEFAULT_SEED, "{server}")
        val messages = seed.getAsJsonArray("group_channels")[0].asJsonObject.getAsJsonArray("messages")
        // Replacing the first seeded message keeps the channel's message count and makes the
        // keyword message the earliest.
        messages.set(0, JsonObject().apply {
            addProperty("user_id", "coach-1")
            addProperty("message", "Try the blueberry smoothie after training")
        })
        // Forty later messages, Check-in 0 to Check-in 39, keep the keyword message off the first
        // page the chat shows, which the test confirms before searching.
        repeat(40) { i -> messages.add(JsonObject().apply { addProperty("user_id", "me"); addProperty("message", "Check-in $i") }) }
        val file = File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        val server = ChatServer(file).start().also { server = it }

        var initialized = false
        // nanoTime makes the id differ from every earlier init in this JVM, so init runs again
        // against this test's application.
        ChatClient.init(InitParams("circle24-search-${System.nanoTime()}", context, true), object : ConnectionStateHandler {
            override fun onInitSucceeded() {
                initialized = true
            }
            override fun onMigrationStarted() = Unit
            override fun onInitFailed(e: ChatException) = throw AssertionError(e)
        })
        awaitOnMainLooper { initialized }
        ChatClient.main.wsHost = server.wsHost
        // A connect error fails inside the callback; success is confirmed by the wait for OPEN
        // that follows.
        ChatClient.connect("me", "me-token") { _, e -> if (e != null) throw AssertionError(e) }
        awaitOnMainLooper { ChatClient.connectionState == ConnectionListener.OPEN }
    }

    /**
     * Depth-first search of the window's views for the first instance of type; if there is none,
     * the !! throws.
     */
    private fun <T : View> Activity.find(type: Class<T>): T {
        fun walk(view: View): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { walk(group.getChildAt(it)) } }
        return walk(window.decorView)!!
    }

    /**
     * Texts of every TextView inside the rows currently attached, depth-first; rows the
     * RecyclerView has not laid out are not included.
     */
    private fun RecyclerView.shownTexts(): List<String> = (0 until childCount).flatMap { i ->
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        texts(getChildAt(i))
    }

    /**
     * The search header is the data binding on rootLayout; the !! fails if that layout is not
     * bound.
     */
    private fun header(activity: Activity) =
        DataBindingUtil.getBinding<HeaderSearchComponentBinding>(activity.findViewById(R.id.rootLayout))!!

    /** Types [keyword] into the search header and presses its search button. */
    private fun search(activity: Activity, keyword: String) {
        // The keyword goes into the inner EditText found by search_src_text, and nothing is
        // submitted until searchTextView is clicked.
        header(activity).editTextCari.findViewById<EditText>(R.id.search_src_text).setText(keyword)
        header(activity).searchTextView.performClick()
    }

    @Test
    fun aTappedResultBringsTheChatToThatMessage() {
        val chat = Robolectric.buildActivity(
            SirkaChatChannelActivity::class.java,
            Intent(context, SirkaChatChannelActivity::class.java).putExtra("KEY_CHANNEL_URL", channelUrl)
        ).setup().get()
        val chatList = chat.find(PagerRecyclerView::class.java)
        // Waits until the newest message is laid out, so the first page has loaded before the
        // keyword message is checked as absent.
        awaitOnMainLooper { "Check-in 39" in chatList.shownTexts() }
        assertTrue("Try the blueberry smoothie after training" !in chatList.shownTexts())

        // The header's menuButton is what starts the search screen for a result.
        DataBindingUtil.getBinding<HeaderComponentBinding>(chat.findViewById(R.id.rootLayout))!!.menuButton.performClick()
        val opened = shadowOf(chat).nextStartedActivityForResult
        assertEquals(SirkaMessageSearchActivity::class.java.name, opened.intent.component!!.className)
        assertEquals(channelUrl, opened.intent.getStringExtra("KEY_CHANNEL_URL"))

        // The search screen is built from the exact intent the chat started, so it carries the
        // channel URL checked above.
        val searchScreen = Robolectric.buildActivity(SirkaMessageSearchActivity::class.java, opened.intent).setup().get()
        search(searchScreen, "blueberry")
        val results = searchScreen.findViewById<RecyclerView>(R.id.rv_message_search)
        // Results arrive after the search starts; the adapter count turns positive once they have.
        awaitOnMainLooper { results.adapter!!.itemCount > 0 }
        // A row reads the sender's nickname, a colon and the message, and only the one seeded
        // message holds the keyword.
        assertEquals(listOf("Dina: Try the blueberry smoothie after training"), results.shownTexts())

        // Tapping a result finishes the search screen with code -96 and an intent whose created-at
        // and starting-point extras hold the same positive timestamp, with the three flags below
        // set to true.
        results.getChildAt(0).performClick()
        val result = shadowOf(searchScreen)
        assertEquals(-96, result.resultCode)
        assertTrue(searchScreen.isFinishing)
        val createdAt = result.resultIntent.getLongExtra("KEY_MESSAGE_CREATEDAT", 0L)
        assertEquals(createdAt, result.resultIntent.getLongExtra("KEY_STARTING_POINT", 0L))
        assertTrue(createdAt > 0L)
        for (key in listOf("KEY_FROM_SEARCH_RESULT", "KEY_MESSAGE_INITIAL_ANIMATE", "KEY_USE_HEADER_RIGHT_BUTTON")) {
            assertTrue(key, result.resultIntent.getBooleanExtra(key, false))
        }

        // The two activities were built separately, so the result is handed to the chat by hand,
        // with the request intent and the same code and data.
        shadowOf(chat).receiveResult(opened.intent, -96, result.resultIntent)
        // The keyword message was not on the first page, so seeing it now shows the chat has moved
        // to the starting point.
        awaitOnMainLooper { "Try the blueberry smoothie after training" in chatList.shownTexts() }
    }

    @Test
    fun aKeywordNothingHoldsShowsTheEmptyViewAndAnEmptyOrClearedQueryRunsNoSearch() {
        val intent = MessageSearchActivity.b1(context, SirkaMessageSearchActivity::class.java, channelUrl)
        // The search screen is built straight from an intent here, without opening the chat first.
        val searchScreen = Robolectric.buildActivity(SirkaMessageSearchActivity::class.java, intent).setup().get()
        val empty = searchScreen.findViewById<View>(R.id.empty_container)

        // A search shows the loading state at once; an empty query starts none.
        search(searchScreen, "")
        // find takes the first w1 in the tree, and its visibility is read right after the click,
        // without idling the looper.
        assertEquals(View.GONE, searchScreen.find(w1::class.java).visibility)

        search(searchScreen, "pineapple")
        // A keyword that no message holds ends with the empty container shown and the result list
        // hidden.
        awaitOnMainLooper { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, searchScreen.findViewById<View>(R.id.rv_message_search).visibility)

        // Clear empties the field and the query, so the search button then starts none.
        header(searchScreen).editTextCari.findViewById<View>(R.id.search_close_btn).performClick()
        assertEquals("", header(searchScreen).editTextCari.findViewById<EditText>(R.id.search_src_text).text.toString())
        header(searchScreen).searchTextView.performClick()
        assertEquals(View.GONE, searchScreen.find(w1::class.java).visibility)
    }
}
