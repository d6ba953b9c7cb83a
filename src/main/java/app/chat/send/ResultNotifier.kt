/*
 * Deferred callback that hands the message from a Success response to the optional AckHandler with
 * a null error.
 */
package app.chat.send

import app.emoji.UserMessage
import app.listener.AckHandler
import app.util.Response

internal class ResultNotifier(private val handler: AckHandler?, private val response: Response<UserMessage>) : () -> Unit {

	override fun invoke() {
		handler?.onResult((response as Response.Success).value, null)
	}
}
