/*
 * Parses two received command frames from JSON text. The error frame's request id, error code and
 * message are read straight from its payload. The acknowledgement has no request id until
 * syncRequestId copies it from its request_id field.
 */
package app.chat.command

import d.m.a.v.w.inbound.CommandType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceivedCommandTest {

    @Test
    fun errorFrameCarriesItsRequestIdAndError() {
        val command = ApiErrorResponse("""{"req_id":"r-1","code":400302,"message":"expired"}""")

        assertEquals(CommandType.ERROR, command.commandType)
        assertEquals("r-1", command.reqId)
        assertEquals(400302, command.getError().errorCode)
        assertEquals("expired", command.getError().message)
    }

    @Test
    fun ackMatchedByRequestIdTakesItAsReqId() {
        val command = SessionExpired("""{"request_id":"m-7","reason":400310}""")

        assertNull(command.reqId)
        command.syncRequestId()
        assertEquals("m-7", command.reqId)
        assertEquals(400310, command.reason)
    }
}
