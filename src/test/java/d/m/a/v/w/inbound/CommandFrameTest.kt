/*
 * Checks the command wire format both ways through a CommandParser built on a local AppSession. An
 * outgoing command's packet is a four-letter prefix, a JSON object and a newline, and parse turns
 * a received frame into the command class its prefix selects. A login frame becomes a success or a
 * failure depending on its error flag, and certain frames give null instead of a command.
 */
package d.m.a.v.w.inbound

import app.chat.command.EnterChannelRequest
import app.chat.command.LoginResult
import app.chat.command.SimpleUserMessageCommand
import app.chat.core.AppSession
import app.command.EventDispatcher
import app.events.Broadcaster
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommandFrameTest {
    private val session = AppSession("app-1", false, RuntimeEnvironment.getApplication(), Broadcaster(true), true)
    private val parser = CommandParser(session, EventDispatcher())

    @Test
    fun outgoingCommandIsWrittenAndItsAckParsedBack() {
        val command = EnterChannelRequest("channel-1")
        // toPacket writes the prefix, then the JSON, then a newline, so substring(4) leaves JSON
        // that Gson parses despite the trailing newline.
        val packet = command.toPacket()

        assertTrue(packet, packet.startsWith("ENTR{") && packet.endsWith("\n"))
        val payload = JsonParser.parseString(packet.substring(4)).asJsonObject
        assertEquals("channel-1", payload["channel_url"].asString)
        assertTrue(command.hasRequestId())
        // The generated request id travels as req_id; the ack below echoes it, and parse exposes
        // it as reqId.
        assertEquals(command.requestId, payload["req_id"].asString)

        val ack = parser.parse("ENTR{\"req_id\":\"${command.requestId}\",\"channel_url\":\"channel-1\",\"participant_count\":3}")!!
        assertEquals(CommandType.ENTER_CHANNEL, ack.commandType)
        assertEquals(command.requestId, ack.reqId)
        assertEquals(3, ack.json["participant_count"].asInt)
    }

    @Test
    fun receivedFramesBecomeTheirCommands() {
        val message = parser.parse("""MESG{"req_id":"r-1","channel_url":"c","message":"hi"}""")
        assertTrue(message is SimpleUserMessageCommand)
        assertEquals(CommandType.USER_MESSAGE, message!!.commandType)
        assertEquals("r-1", message.reqId)
        assertEquals("hi", message.json["message"].asString)

        val login = parser.parse("""LOGI{"user_id":"u-1","nickname":"Ann","key":"session-1"}""")
        assertTrue(login is LoginResult.LoginSuccess)
        assertEquals("u-1", (login as LoginResult.LoginSuccess).crypto.userId)
        assertEquals("session-1", login.sessionKey())

        val refused = parser.parse("""LOGI{"error":true,"code":400302,"message":"expired"}""")
        assertEquals(400302, (refused as LoginResult.LoginFailure).error.errorCode)
    }

    @Test
    fun droppedUnknownAndBrokenFramesGiveNoCommand() {
        // A TPST frame, an unknown prefix, and a valid prefix followed by broken JSON each give
        // null from parse rather than an exception.
        assertNull(parser.parse("""TPST{"channel_url":"c"}"""))
        assertNull(parser.parse("""XXXX{"channel_url":"c"}"""))
        assertNull(parser.parse("MESG{not json"))
    }
}
