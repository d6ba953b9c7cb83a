/*
 * Opens the chat screen with intents built here and drives it through its views and dialogs,
 * checking each action both on screen and in the server's own state. start brings up the server,
 * lets MainActivity connect the SDK, then marks the SDK's context as online. open builds the chat
 * activity and waits until the header has a channel name and the list shows rows. rows maps each
 * message row's text to its view, texts collects shown TextViews, and serverMessages copies the
 * channel's messages while holding the server's lock. Result codes and extras are read through
 * Robolectric's shadow, and analytics are checked among the events the server recorded.
 */
package me.circle24.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.ChatClient
import app.core.ConnectionListener
import chatserver.ChatServer
import chatserver.ChatState
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mixpanel.android.mpmetrics.MixpanelAPI
import me.circle24.app.constants.MixpanelKey
import me.circle24.app.header.HeaderComponentBinding
import me.circle24.app.models.MixpanelUser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

/**
 * The chat screen as the Flutter side opens it (an Intent with the channel URL and, for analytics,
 * the Mixpanel extras), once the start (MainActivity) has connected the SDK to the stand-in chat
 * server on the settings' port. Mixpanel's endpoints point at the same server (the manifest).
 */
@RunWith(RobolectricTestRunner::class)
class SirkaChatChannelActivityTest : ChatServerAppTest() {
    private val coaching = "coaching_me_coach-1"
    /**
     * Unique to each test instance, so filtering recorded analytics by this token keeps only
     * events from this test.
     */
    private val token = "token-" + System.nanoTime()

    private fun start(seed: File = ChatState.DEFAULT_SEED): ChatServer {
        val server = startServer(seed)
        // Only MainActivity's setup is needed, since it connects the SDK; the activity itself is
        // not used.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitOnMainLooper { ChatClient.connectionState == ConnectionListener.OPEN }
        // Robolectric's device reports no network to the callback the SDK registered (in the
        // first test that started it), so the SDK is told, as its network receiver would be: it
        // uploads files only on a network.
        ChatClient.main.context.isNetworkConnected = true
        return server
    }

    /**
     * With analytics set, the intent also carries the token, the staging environment and the user;
     * otherwise it holds only the channel URL.
     */
    private fun open(channelUrl: String, analytics: Boolean = false): SirkaChatChannelActivity {
        val intent = Intent(context, SirkaChatChannelActivity::class.java).putExtra("KEY_CHANNEL_URL", channelUrl)
        if (analytics) {
            intent.putExtra(MixpanelKey.MIXPANEL_TOKEN.name, token)
                .putExtra(MixpanelKey.MIXPANEL_ENV.name, "staging")
                .putExtra(MixpanelKey.MIXPANEL_USER.name, MixpanelUser("me"))
        }
        val activity = Robolectric.buildActivity(SirkaChatChannelActivity::class.java, intent).setup().get()
        // Waits for the bound header item to have a non-empty channel name and for at least one
        // row, so callers can read both right away.
        awaitOnMainLooper { header(activity).item?.channelName?.isNotEmpty() == true && rows(activity).isNotEmpty() }
        return activity
    }

    private fun header(activity: Activity): HeaderComponentBinding =
        DataBindingUtil.getBinding(activity.findViewById(R.id.rootLayout))!!

    /**
     * Only TextViews currently shown count, so a hidden subtitle or other hidden text drops out.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The message rows on screen, by their texts. */
    private fun rows(activity: Activity): Map<String, View> {
        // Before a RecyclerView exists this gives no rows instead of failing; with several lists,
        // the first one found depth-first is used.
        val list = findList(activity.window.decorView) ?: return emptyMap()
        // Rows are keyed by the text of their message_text view; if two rows share a text, the
        // last one wins, and a row without that view throws.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.message_text).text.toString() }
    }

    private fun findList(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Copies the list while holding the server's lock, the same lock every other read of
     * server.state here takes.
     */
    private fun serverMessages(channelUrl: String) = synchronized(server!!) { server!!.state.channel(channelUrl).messages.toList() }

    private fun send(activity: Activity, text: String) {
        // Sets the input text and clicks inputImageOne; after Edit, the same click saves the edit
        // instead of adding a message, as the Plan B step relies on.
        activity.findViewById<TextView>(R.id.messageInputText).text = text
        activity.findViewById<View>(R.id.inputImageOne).performClick()
    }

    /** Long-presses a message row (or clicks the attach button) and picks [item] from its menu. */
    private fun pick(target: View, item: String) {
        // inputImageTwo opens its menu by click and message rows by long click; either way the
        // item is picked by its label in the latest AlertDialog, and a missing label throws.
        if (target.id == R.id.inputImageTwo) target.performClick() else target.performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == item }
        list.performItemClick(null, index, index.toLong())
    }

    @Test
    fun sendThenHeaderBackReturnsTheCoachRole() {
        start()
        val activity = open(coaching)
        assertEquals("Coach Dina", header(activity).channelNameText.text.toString())
        assertTrue(rows(activity).containsKey("Any weekday between 9 and 5. How did this week go?"))

        send(activity, "See you Monday")
        awaitOnMainLooper { serverMessages(coaching).any { it.text == "See you Monday" } && rows(activity).containsKey("See you Monday") }

        // After a send, actionButton finishes with -99 and on_send_message set to coach, while a
        // later test shows -98 when nothing was sent.
        header(activity).actionButton.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(-99, shadowOf(activity).resultCode)
        assertEquals("coach", shadowOf(activity).resultIntent.getStringExtra("on_send_message"))
    }

    @Test
    fun headerShowsTheOnlineCoachWithTodaysSlotOrTheGroup() {
        // The default seed is edited in memory: the coach gets every weekday as coaching_time, so
        // today always matches, a member is added, and a three-member group channel is appended.
        val seed = JsonParser.parseString(ChatState.DEFAULT_SEED.readText()).asJsonObject
        val users = seed.getAsJsonArray("users")
        val coach = users.map { it.asJsonObject }.first { it["user_id"].asString == "coach-1" }
        coach.getAsJsonObject("metadata").addProperty("coaching_time", "Sun,Mon,Tue,Wed,Thu,Fri,Sat")
        users.add(JsonParser.parseString("""{"user_id": "ayu", "nickname": "Ayu", "metadata": {"role": "member"}}"""))
        seed.getAsJsonArray("group_channels").add(JsonParser.parseString(
            """{"channel_url": "group-1", "name": "Morning walkers", "cover_url": "{server}/files/coach-1/coach-1.png",
                "members": ["me", "coach-1", "ayu"], "messages": [{"user_id": "ayu", "message": "Who walks tomorrow?"}]}"""
        ))
        val server = start(File.createTempFile("seed", ".json").apply { writeText(seed.toString()) })
        // The coach is connected too, so the server reports them online.
        val coachSocket = OkHttpClient().newWebSocket(Request.Builder().url("${server.wsHost}/?user_id=coach-1").build(), object : WebSocketListener() {})
        // Online is read from the server's state under its lock; the wait ends once the coach's
        // socket has registered.
        awaitOnMainLooper { synchronized(server) { server.state.users["coach-1"]!!.online } }

        val oneToOne = header(open(coaching))
        assertEquals("Coach Dina", oneToOne.channelNameText.text.toString())
        assertEquals("Online", oneToOne.subtitleText.text.toString())
        assertEquals(View.VISIBLE, oneToOne.verifiedView.visibility)
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // list: on a Wednesday, 4 - 1 = 3 gives Wed.
        val today = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")[Calendar.getInstance()[Calendar.DAY_OF_WEEK] - 1]
        assertEquals(today, oneToOne.item!!.coachingSlot)
        assertTrue(texts(oneToOne.root).contains(today))
        assertEquals("${server.state.baseUrl}/files/coach-1/coach-1.png", oneToOne.item!!.photoUrl)
        coachSocket.close(1000, null)

        val group = header(open("group-1"))
        assertEquals("Morning walkers", group.channelNameText.text.toString())
        // The group's cover_url has {server} in place of the host, and the header shows it with
        // the server's base URL.
        assertEquals("${server.state.baseUrl}/files/coach-1/coach-1.png", group.item!!.photoUrl)
        // A group header is flagged as a group, counts the three seeded members, and shows neither
        // the subtitle nor the refresh button.
        assertTrue(group.item!!.group)
        assertEquals(3, group.item!!.count)
        assertFalse(group.subtitleText.isShown)
        assertEquals(View.GONE, group.refreshButton.visibility)
    }

    @Test
    fun backWithoutSendGivesMinus98AndTheCoachButtonAsksForTheCoach() {
        start()
        val closed = open(coaching)
        header(closed).actionButton.performClick()
        // Leaving without a send gives -98 instead of the -99 from the first test.
        assertEquals(-98, shadowOf(closed).resultCode)

        val coachAsked = open(coaching)
        // This gives the same -99 as after a send, told apart by the result and coachId extras
        // instead of on_send_message.
        header(coachAsked).refreshButton.performClick()
        assertTrue(coachAsked.isFinishing)
        assertEquals(-99, shadowOf(coachAsked).resultCode)
        assertEquals("open_coach_detail", shadowOf(coachAsked).resultIntent.getStringExtra("result"))
        assertEquals("coach-1", shadowOf(coachAsked).resultIntent.getStringExtra("coachId"))
    }

    @Test
    fun eachActionReachesTheServerAndIsTrackedWithTheEnvironment() {
        val server = start()
        val activity = open(coaching, analytics = true)
        // The seeded welcome message is kept so the reply below can be checked as threaded under
        // its id.
        val welcome = serverMessages(coaching).first { it.text.startsWith("Hi Rina") }

        send(activity, "Plan A")
        awaitOnMainLooper { rows(activity).containsKey("Plan A") && serverMessages(coaching).any { it.text == "Plan A" } }
        val planA = serverMessages(coaching).first { it.text == "Plan A" }

        // Reply on the welcome row makes the next send a reply, which the server stores with
        // parentId equal to the welcome's id.
        pick(rows(activity).getValue("Hi Rina, welcome to your coaching chat!"), "Reply")
        send(activity, "Thanks!")
        awaitOnMainLooper { serverMessages(coaching).any { it.text == "Thanks!" && it.parentId == welcome.id } }

        // Edit loads the row's text into the input, and the next send rewrites the message with
        // planA's id instead of adding one.
        pick(rows(activity).getValue("Plan A"), "Edit")
        assertEquals("Plan A", activity.findViewById<TextView>(R.id.messageInputText).text.toString())
        send(activity, "Plan B")
        awaitOnMainLooper { rows(activity).containsKey("Plan B") && serverMessages(coaching).first { it.id == planA.id }.text == "Plan B" }

        pick(rows(activity).getValue("Plan B"), "Delete")
        // Delete removes both the row and the server's message with planA's id.
        awaitOnMainLooper { !rows(activity).containsKey("Plan B") && serverMessages(coaching).none { it.id == planA.id } }

        // Writes the companion's PNG bytes into cacheDir to serve as the gallery's pick.
        val photo = File(context.cacheDir, "walk.png").apply { writeBytes(Base64Png) }
        pick(activity.findViewById(R.id.inputImageTwo), "Gallery")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val notes = File(context.cacheDir, "notes.txt").apply { writeText("walk 30 minutes a day") }
        pick(activity.findViewById(R.id.inputImageTwo), "File")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notes)))
        pick(activity.findViewById(R.id.inputImageTwo), "Camera")
        // The camera's answer carries a 4x4 bitmap in the data extra instead of a file URI.
        val shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("data", shot))
        // All three uploads must reach the server as FILE messages and show up as rows whose text
        // starts with [file].
        awaitOnMainLooper { serverMessages(coaching).count { it.type == "FILE" } == 3 && rows(activity).keys.count { it.startsWith("[file]") } == 3 }
        // The first two FILE messages keep the picked files' names in pick order; the camera
        // shot's name is not checked.
        assertEquals(listOf("walk.png", "notes.txt"), serverMessages(coaching).filter { it.type == "FILE" }.take(2).map { it.file!!["name"].asString })

        // refreshButton adds the coach-info event; flush then sends the queued events for this
        // token.
        header(activity).refreshButton.performClick()
        MixpanelAPI.getInstance(context, token, true).flush()
        val expected = listOf(
            "Send Chat Click", "Reply Message Click", "Edit Message Click", "Save Edited Message Click",
            "Delete Message Click", "Send Files Click", "Send Image From Gallery Click", "Send Image From Camera Click",
            "Chat Room Coach Info Detail Click"
        )
        // Keeps only track calls that carry this test's token, from a copy taken under the
        // server's lock.
        fun tracked(): List<JsonObject> = synchronized(server) { server.state.analytics.toList() }
            .filter { it["route"].asString == "track" && it.getAsJsonObject("properties")["token"]?.asString == token }
        // containsAll allows extra events in any order; the environment and count checks follow.
        awaitOnMainLooper { tracked().map { it["event"].asString }.containsAll(expected) }
        // Every expected event must carry staging, the environment extra given in open.
        tracked().filter { it["event"].asString in expected }
            .forEach { assertEquals("staging", it.getAsJsonObject("properties")["Environment"].asString) }
        // send ran three times, but the third saved the edit, so only Plan A and Thanks! count as
        // sends.
        assertEquals(2, tracked().count { it["event"].asString == "Send Chat Click" })
    }

    @Test
    fun withoutTheEnvironmentExtraNothingIsTracked() {
        val server = start()
        // Only the token extra is given, without the environment or the user.
        val intent = Intent(context, SirkaChatChannelActivity::class.java).putExtra("KEY_CHANNEL_URL", coaching)
            .putExtra(MixpanelKey.MIXPANEL_TOKEN.name, token)
        val activity = Robolectric.buildActivity(SirkaChatChannelActivity::class.java, intent).setup().get()
        awaitOnMainLooper { header(activity).item?.channelName?.isNotEmpty() == true }
        send(activity, "No analytics")
        awaitOnMainLooper { serverMessages(coaching).any { it.text == "No analytics" } }
        // Pressing refreshButton would track an event here if tracking were on.
        header(activity).refreshButton.performClick()

        // A marker of the test's own: once it arrived, whatever was tracked under the token before
        // it has arrived too.
        MixpanelAPI.getInstance(context, token, true).apply { track("Marker"); flush() }
        fun tracked() = synchronized(server) { server.state.analytics.toList() }
            .filter { it.getAsJsonObject("properties")?.get("token")?.asString == token }.map { it["event"].asString }
        awaitOnMainLooper { "Marker" in tracked() }
        // Only names ending in Click are compared, so the marker itself doesn't count.
        assertEquals(emptyList<String>(), tracked().filter { it.endsWith("Click") })
    }

    private companion object {
        /** A 1x1 PNG. */
        val Base64Png: ByteArray = java.util.Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")
    }
}
