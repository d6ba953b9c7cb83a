/*
 * A Robolectric walk through the chat and search screens on a 360 by 740 dp phone, driven only by
 * touches sent through each window's root view. The small helpers check that a view shows on
 * screen, that no visible texts or images overlap, and find dialog items or list rows by their
 * text. The one test starts the server, waits for the client to connect, then opens the chat and
 * goes on from screen to screen. Each later step relies on the state the earlier ones leave, such
 * as the sent message being found by the search.
 */
package me.circle24.app

import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.ChatClient
import app.core.ConnectionListener
import me.circle24.app.header.HeaderComponentBinding
import me.circle24.app.header.HeaderSearchComponentBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The screens on a phone of 360 by 740 dp, drawn with native graphics: from the start, the chat
 * screen as the Flutter side opens it and the ways on by touch (send, a message's menu and a
 * reply, attach, search and a result, the coach button). Each control and text the walk uses must
 * show with a size, lie on the screen, lie on no other and answer a touch at its centre.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class ScreenWalkTest : ChatServerAppTest() {
    private fun assertOnScreen(view: View) {
        // The resource entry name makes failures readable; views without an id fall back to
        // toString.
        val name = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else view.toString()
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        assertTrue("$name is not shown", view.isShown)
        assertTrue("$name is 0 px", view.width > 0 && view.height > 0)
        // The bounds use the window position against the root view's size, so a view scrolled or
        // pushed past any edge fails.
        assertTrue("$name is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + view.width <= view.rootView.width && at[1] + view.height <= view.rootView.height)
    }

    /** No two texts or images that show on [screen] lie on each other. */
    private fun assertNothingOverlaps(screen: View) {
        // Hidden or zero-size branches are pruned, and only TextView and ImageView leaves are
        // kept, so a container never counts as overlapping the children it holds.
        fun leaves(view: View): List<View> = if (!view.isShown || view.width == 0 || view.height == 0) emptyList()
            else if (view is ViewGroup) (0 until view.childCount).flatMap { leaves(view.getChildAt(it)) }
            else listOf(view).filter { it is TextView || it is ImageView }
        val shown = leaves(screen).map { view -> view to IntArray(2).also { view.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) } }
        // Each pair is compared once through drop(i + 1); Rect.intersects needs a real overlap, so
        // views that only share an edge pass.
        shown.forEachIndexed { i, (view, place) ->
            shown.drop(i + 1).forEach { (other, otherPlace) -> assertTrue("$view lies on $other", !Rect.intersects(place, otherPlace)) }
        }
    }

    /** Touches the centre of [view] through its window, held for a long press when [hold]. */
    private fun touch(view: View, hold: Boolean = false) {
        // Checked first so a touch never goes to a hidden or off-screen view.
        assertOnScreen(view)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // The centre in window pixels, e.g. a view at (20, 100) of 40 by 48 px is touched at (40,
        // 124).
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val down = SystemClock.uptimeMillis()
        // Sent to the root view, not the target, so the touch goes to whatever view lies on top at
        // that point.
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Idling past the long-press timeout lets the posted long-press callback run before the
        // finger lifts.
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        // Lets the click handlers posted on the main looper run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /** Touches the item [text] of the latest dialog's list. */
    private fun touchDialogItem(text: String) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The text must match exactly, and only list rows laid out as children are searched; no
        // match throws.
        touch((0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == text })
    }

    /** The row of this list that shows [text]. */
    private fun RecyclerView.rowWith(text: String): View {
        // Gathers every text in the row, however deeply it is nested.
        fun texts(view: View): List<CharSequence> = when (view) {
            is TextView -> listOf(view.text)
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Matches by substring among the rows attached now, so a row scrolled out of the list is
        // not found.
        return (0 until childCount).map { getChildAt(it) }.first { row -> texts(row).any { it.contains(text) } }
    }

    @Test
    fun eachWayInShowsItsControlsOnAPhoneAndAnswersATouch() {
        startServer()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The chat screen is opened only after the client's connection is open.
        awaitOnMainLooper { ChatClient.connectionState == ConnectionListener.OPEN }
        val chat = Robolectric.buildActivity(SirkaChatChannelActivity::class.java,
            Intent(context, SirkaChatChannelActivity::class.java).putExtra("KEY_CHANNEL_URL", "coaching_me_coach-1")).setup().get()
        // Fails at once if the root layout carries no header binding.
        val header = DataBindingUtil.getBinding<HeaderComponentBinding>(chat.findViewById(R.id.rootLayout))!!
        // The chat fragment's screen: the header, the message list and the input.
        val messages = (chat.findViewById<ViewGroup>(R.id.sb_fragment_container).getChildAt(0) as ViewGroup).getChildAt(1) as RecyclerView
        // The header name and the three rows of the chat load on the main looper, so the test
        // waits for both.
        awaitOnMainLooper { header.channelNameText.text.isNotEmpty() && messages.childCount == 3 }
        assertOnScreen(header.channelNameText)
        (0 until messages.childCount).forEach { assertOnScreen(messages.getChildAt(it).findViewById(R.id.message_text)) }
        assertNothingOverlaps(chat.window.decorView)

        val field = chat.findViewById<TextView>(R.id.messageInputText)
        touch(field)
        // The text is set directly once the touch has given the field focus.
        field.text = "See you Monday"
        touch(chat.findViewById(R.id.inputImageOne))
        // Sending adds a fourth row.
        awaitOnMainLooper { messages.childCount == 4 }
        assertOnScreen(messages.rowWith("See you Monday"))

        // A long press on a row opens its menu as a dialog.
        touch(messages.rowWith("Hi Rina, welcome to your coaching chat!"), hold = true)
        touchDialogItem("Reply")
        // Choosing Reply shows the reply title above the input.
        assertOnScreen(chat.findViewById(R.id.inputTitleText))
        assertNothingOverlaps(chat.window.decorView)
        touch(chat.findViewById(R.id.inputImageThree))
        // The third input button closes the reply again.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.inputTitleText).visibility)

        touch(chat.findViewById(R.id.inputImageTwo))
        val attachMenu = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        (0 until attachMenu.childCount).forEach { assertOnScreen(attachMenu.getChildAt(it)) }
        touchDialogItem("File")
        // Choosing File starts a document picker for a result.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(chat).nextStartedActivityForResult.intent.action)

        touch(header.menuButton)
        // The header's menu button starts the search screen for a result, and that intent is used
        // to build it here.
        val search = Robolectric.buildActivity(SirkaMessageSearchActivity::class.java, shadowOf(chat).nextStartedActivityForResult.intent).setup().get()
        val searchHeader = DataBindingUtil.getBinding<HeaderSearchComponentBinding>(search.findViewById(R.id.rootLayout))!!
        val query = search.findViewById<TextView>(R.id.search_src_text)
        touch(query)
        query.text = "Monday"
        touch(searchHeader.searchTextView)
        val results = search.findViewById<RecyclerView>(R.id.rv_message_search)
        // Only the message sent earlier holds the query text, so exactly one row comes back.
        awaitOnMainLooper { results.childCount == 1 }
        assertNothingOverlaps(search.window.decorView)
        touch(results.rowWith("See you Monday"))
        assertEquals(-96, shadowOf(search).resultCode)

        touch(header.refreshButton)
        // The refresh button sets this result code and finishes the chat.
        assertEquals(-99, shadowOf(chat).resultCode)
        assertTrue(chat.isFinishing)
    }
}
