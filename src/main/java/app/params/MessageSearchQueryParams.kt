/*
 * Bundles the inputs of a message search. @JvmOverloads gives Java callers overloads, and the
 * defaults search from timestamp 0 to Long.MAX_VALUE, returning twenty results ordered by score.
 */
package app.params

import app.query.callbacks.MessageSearchQuery.MessageSearchOrder

data class MessageSearchQueryParams @JvmOverloads constructor(
    val keyword: String,
    var reverse: Boolean = false,
    var exactMatch: Boolean = false,
    var limit: Int = 20,
    var messageTimestampFrom: Long = 0,
    var messageTimestampTo: Long = Long.MAX_VALUE,
    var channelUrl: String? = "",
    var channelCustomType: String? = null,
    var order: MessageSearchOrder = MessageSearchOrder.SCORE,
    var advancedQuery: Boolean = false,
    var targetFields: List<String>? = null
)
