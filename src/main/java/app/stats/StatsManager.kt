/*
 * Collects stat JSON objects in memory and in StatsStorage, and sends them in batches through the
 * request queue. Until a login result decides the state, appended stats wait in pendingStats. A
 * login then either enables collection, moving the pending stats into stats, or disables it and
 * wipes everything. Once enabled, addStat triggers sendStats at count thresholds, and a logi-event
 * command triggers flushIfNeeded when the last successful send is older than flushInterval. The
 * flushing flag lets only one request run at a time; on success, the sent prefix is dropped from
 * memory and from storage.
 */
package app.stats

import android.content.Context
import app.command.EventListener
import app.log.Logger
import app.request.RequestQueue
import d.m.a.v.w.inbound.Command
import chat.request.statistics.DeviceStatsRequest
import app.chat.command.LoginResult
import app.connection.command.LogiEventSentCommand
import app.util.Response
import app.util.isSdkLogPublishAllowed
import app.util.parseJsonObjectOrNull
import com.google.gson.JsonObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * StatsManager is for managing stats data
 */
internal class StatsManager(
    context: Context,
    private val requestQueue: RequestQueue,
    // Stats count from which sending starts; beyond it, every 20th stat triggers a send
    private val maxStats: Int = 100,
    private val flushInterval: Long = TimeUnit.HOURS.toMillis(3L),
    private val flushCountLimit: Int = 1000,
    private val flushCountThreshold: Int = 10,
) : EventListener {
    /**
     * PENDING is the start state; ENABLED collects and sends; DISABLED drops every appended stat.
     */
    internal enum class Status {
        PENDING, ENABLED, DISABLED
    }

    val stats: MutableList<JsonObject> = mutableListOf()
    val pendingStats: MutableList<JsonObject> = mutableListOf()

    val storage = StatsStorage(context)
    private val timer = Timer()
    private var state: Status = Status.PENDING

    private val flushing = AtomicBoolean(false)

    /**
     * Every stored stat comes back as pending, whether it was pending or already queued, and waits
     * for the next login result.
     */
    init {
        val pending = storage.getStats().mapNotNull { it.parseJsonObjectOrNull() }
        pendingStats.addAll(pending)
    }

    private fun addStat(stat: JsonObject) {
        synchronized(stats) { stats.add(stat) }
        storage.putStat(stat)

        val size = stats.size
        // With maxStats 100, sizes 100, 120 and 140 trigger a send, while 99, 101 and 119 do not.
        val shouldFlush = size >= maxStats && (size == maxStats || size.mod(20) == 0)
        if (!shouldFlush) return

        sendStats()
    }

    @Synchronized
    private fun sendStats(flushDelay: Long = 0L) {
        Logger.dev("sendStats() state: $state, count: ${stats.size}, isFlushing: ${flushing.get()}")

        // A send already in flight blocks new ones; the flag is reset only in the response
        // callback.
        if (flushing.get()) return

        // Nothing is sent in any state but ENABLED, or with fewer than flushCountThreshold stats.
        if (state == Status.ENABLED && stats.size >= flushCountThreshold) {
            flushing.set(true)

            val flushTask = {
                val subList = synchronized(stats) {
                    // At most flushCountLimit stats go per request: with 1500 queued and a limit
                    // of 1000, the first 1000 go and 500 stay.
                    val endIdx = if (stats.size > flushCountLimit) flushCountLimit else stats.size
                    stats.subList(0, endIdx).toMutableList()
                }

                requestQueue.send(
                    DeviceStatsRequest(storage.deviceId, subList)
                ) { result ->
                    when (result) {
                        is Response.Success -> {
                            val newStats = try {
                                // Stats appended during the request sit after the sent prefix and
                                // are kept. If the list shrank below the sent size meanwhile,
                                // subList throws and nothing is kept.
                                synchronized(stats) { stats.subList(subList.size, stats.size) }
                                    .toMutableList()
                            } catch (e: Exception) {
                                mutableListOf<JsonObject>()
                            }

                            synchronized(stats) {
                                stats.clear()
                                stats.addAll(newStats)
                            }

                            storage.updateLastSentAt()
                            // Storage is rewritten to hold only the remaining stats.
                            storage.clearStatsData()
                            storage.putStats(newStats)
                        }

                        is Response.Failure -> Unit
                    }

                    // Reached on success and on failure alike; after a failure the stats stay
                    // queued for a later attempt.
                    flushing.set(false)
                }
            }

            if (flushDelay <= 0L) {
                flushTask()
            } else {
                // A positive delay runs the send on the Timer thread instead of the caller's
                // thread.
                timer.schedule(FlushTask(flushTask), flushDelay)
            }
        }
    }

    /**
     * Add general stat(logi) to stats queue
     * It may schedule the stats when the threshold reached
     */
    fun append(stat: BaseStat) {
        Logger.dev("append(stat: $stat) state: $state")
        when (state) {
            Status.PENDING -> {
                val statJson = stat.toJsonObject()
                synchronized(pendingStats) { pendingStats.add(statJson) }
                storage.putStat(statJson)
            }

            Status.ENABLED -> addStat(stat.toJsonObject())
            else -> Unit
        }
    }

    fun clearStats() {
        synchronized(stats) { stats.clear() }
        synchronized(pendingStats) { pendingStats.clear() }
        storage.clearAll()
    }

    override fun onCommand(command: Command, completionHandler: () -> Unit) {
        if (command is LogiEventSentCommand) {
            flushIfNeeded()
        } else if (command is LoginResult.LoginSuccess) {
            setState(if (command.user.features.isSdkLogPublishAllowed) Status.ENABLED else Status.DISABLED)
        }
        completionHandler()
    }

    fun flushIfNeeded(initialDelay: Long? = null) {
        if (state != Status.ENABLED) return

        val lastSentAt = storage.lastSentAt
        val timeDiff = System.currentTimeMillis() - lastSentAt
        // lastSentAt is 0 until the first successful send, so with the default interval the first
        // check after enabling passes.
        if (timeDiff > flushInterval) {
            // Without a given delay, a random whole number of seconds from 0 to 180 is picked and
            // turned into milliseconds.
            val delay = initialDelay ?: (0L..TimeUnit.MINUTES.toSeconds(3L)).random() * 1000

            sendStats(delay)
        }
    }

    fun setState(value: Status) {
        state = value

        when (value) {
            // A copy is iterated because addStat can start a send while the loop runs; the pending
            // stats also get stored again.
            // Each pending stat moves over once, though every login enables the stats again.
            Status.ENABLED -> synchronized(pendingStats) { pendingStats.toList().also { pendingStats.clear() } }.forEach(::addStat)
            Status.DISABLED -> clearStats()
            else -> Unit
        }
    }

    private class FlushTask(private val action: () -> Unit) : TimerTask() {
        override fun run() {
            action()
        }
    }
}
