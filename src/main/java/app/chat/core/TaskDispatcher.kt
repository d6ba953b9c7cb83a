package app.chat.core

import java.util.concurrent.TimeUnit

/**
 * The SDK's time limits (in seconds) and the options a run sets at init: whether polls come with
 * their details and whether a message's sender is refreshed from the channel's member.
 */
internal class TaskDispatcher {
    var connectionTimeout: Long = 10L
    /**
     * This is in seconds. ackTimeout converts it, so the default of 10 gives an ack wait of 10000
     * ms.
     */
    var responseTimeout: Long = 10L
    var includePollDetails: Boolean = true
    var refreshSender: Boolean = true

    /** How long a command waits for its ack, in ms. */
    val ackTimeout: Long
        get() = TimeUnit.SECONDS.toMillis(responseTimeout)

    fun isEnabled(): Boolean = includePollDetails

    fun shouldRefreshSender(): Boolean = refreshSender
}
