/*
 * Keeps a connection alive by sending ping commands on a repeating timer and reporting a failure
 * when no activity follows in time. Each ping starts a pong timer, and onActive records the
 * activity time and cancels that timer. An expired pong timer passes a ServerUnreachableException
 * to onPongTimedOut. A tick is skipped when activity was seen recently, unless start has just
 * asked for a forced ping.
 */
package net.ws.client

import app.chat.command.ChannelCommand
import app.chat.command.PingCommand
import app.chat.core.AppSession
import app.error.ChatException
import app.error.ServerUnreachableException
import app.log.LogTag
import app.log.Logger
import app.util.DelayedTask
import java.util.concurrent.atomic.AtomicBoolean

class Pinger(
    private val context: AppSession,
    private val interval: Int,
    private val pongTimeout: Int,
    private val sendCallback: (ChannelCommand) -> Unit,
    private val onPongTimedOut: (ChatException) -> Unit
) {
    private var pingTimer: DelayedTask? = null
    private var lastActiveTime: Long = 0
    private var pongTimer: DelayedTask? = null
    /**
     * Reset to true by start, so the first tick after each start pings regardless of recent
     * activity. getAndSet then clears it for later ticks.
     */
    private val pingRequested = AtomicBoolean(true)

    private fun sendPing(forcedPing: Boolean) {
        // The extra 500 lets a tick up to 500 ms short of interval still ping. For example, with
        // interval 15000 and activity 14600 ms ago, diff is 15100 and a ping is sent; with
        // activity 10000 ms ago, diff is 10500 and the tick is skipped.
        val diff = (System.currentTimeMillis() - lastActiveTime) + 500
        if (!forcedPing && (interval > diff)) {
            Logger.dev(LogTag.PINGER, "-- skip sendPing interval=$interval, diff=$diff")
        } else {
            Logger.dev(LogTag.PINGER, "[Pinger] sendPing(forcedPing: $forcedPing)")
            val pingCommand = PingCommand(context.consentGranted)
            sendCallback(pingCommand)
            startPongTimer()
        }
    }

    private fun onPingTimer(pinger: Pinger, o: Any?) {
        Logger.dev(LogTag.PINGER, ">> Pinger::onTimeout(timer : $pingTimer)")
        pinger.sendPing(pingRequested.getAndSet(false))
    }

    @Synchronized
    private fun startPongTimer() {
        Logger.dev(LogTag.PINGER, "++ startPongTimer() pongTimer: $pongTimer")
        pongTimer = DelayedTask(pongTimeout.toLong(), { o ->
            onPongTimeout(this, o)
        })
        pongTimer?.start()
    }

    private fun onPongTimeout(pinger: Pinger, o: Any?) {
        Logger.dev(LogTag.PINGER, "[Pinger] sendPing timeout")
        pinger.onPongTimedOut(ServerUnreachableException("sendPing timed out."))
    }

    @Synchronized
    private fun stopPongTimer() {
        Logger.dev(LogTag.PINGER, "++ stopPongTimer() pongTimer: $pongTimer")
        pongTimer?.stop(true)
        pongTimer = null
    }

    fun onActive() {
        Logger.dev(LogTag.PINGER, ">> Pinger::onActive()")
        lastActiveTime = System.currentTimeMillis()
        stopPongTimer()
    }

    @Synchronized
    fun start() {
        Logger.dev(LogTag.PINGER, "[Pinger] start()")
        pingRequested.set(true)
        // On a restart the existing ping timer is reused, and any pong timer left waiting is
        // cancelled.
        if (pingTimer != null) {
            pingTimer?.restart()
            stopPongTimer()
        } else {
            pingTimer = DelayedTask(0L, interval.toLong(), true, { o ->
                onPingTimer(this, o)
            }).also { it.startRepeating() }
        }
    }

    @Synchronized
    fun stop() {
        Logger.dev(LogTag.PINGER, "[Pinger] stop ${pingTimer ?: "timer is null"}")
        pingTimer?.stop()
        stopPongTimer()
    }
}
