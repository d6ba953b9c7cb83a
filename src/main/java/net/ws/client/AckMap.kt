/*
 * Tracks commands waiting for a server acknowledgement, keyed by request id. add stores a
 * PendingAck whose timer starts at once. ackReceived, error, cancelAll and the timer callback each
 * remove the entry from the concurrent map before calling the handler. Because only one caller can
 * remove a given entry, its handler gets at most one result.
 */
package net.ws.client

import app.chat.command.BaseCommand
import app.chat.command.ChannelCommand
import app.error.ChatException
import app.error.NoAckException
import app.log.Logger
import app.util.DelayedTask
import app.util.Response
import java.util.concurrent.ConcurrentHashMap

class AckMap(val timeout: Long) {
    private val pendingAcks = ConcurrentHashMap<String, PendingAck>()

    /**
     * Returns true only when the command matched and removed a pending entry, which lets the
     * caller tell an ack apart from an unsolicited command.
     */
    fun ackReceived(command: BaseCommand): Boolean {
        Logger.dev(">> AckMap::ackReceived(${command.reqId})")

        // Without a reqId, an ack-required command is matched by its requestId.
        val id = command.reqId ?: if (command.commandType.isAckRequired && command.requestId.isNotEmpty()) {
            command.requestId
        } else {
            return false
        }

        // An id with no pending entry returns false and leaves the command untouched, whether the
        // entry already timed out, failed or was never added.
        val ack = pendingAcks.remove(id) ?: return false
        if (command.reqId.isNullOrEmpty()) {
            command.syncRequestId()
        }
        ack.complete(Response.Success(command))
        return true
    }

    fun add(command: ChannelCommand, responseHandler: ResponseHandler<BaseCommand>) {
        Logger.dev(">> AckMap::add(${command.requestId})")
        // A second add with the same requestId replaces the earlier entry in the map.
        pendingAcks[command.requestId] =
            PendingAck(command.requestId, responseHandler, command.buildPayload())
    }

    fun cancelAll() {
        Logger.dev(">> AckMap::cancelAll")
        // Snapshot the ids and remove each, so handlers run outside the map and any add made during the
        // callbacks is not wiped by this call.
        pendingAcks.keys.toList().mapNotNull { pendingAcks.remove(it) }.forEach { ack ->
            ack.complete(
                Response.Failure(
                    NoAckException(
                        "Request[${ack.rawRequest}] was interrupted before receiving ack from the server. " +
                                "Maybe the connection was closed."
                    )
                )
            )
        }
    }

    fun error(requestId: String, e: ChatException) {
        Logger.dev(">> AckMap::error($requestId)")
        pendingAcks.remove(requestId)?.complete(Response.Failure(e))
    }

    private inner class PendingAck(
        requestId: String,
        val handler: ResponseHandler<BaseCommand>,
        val rawRequest: String
    ) {
        /**
         * The timeout counts from when the entry is built in add. On expiry the callback calls the
         * handler directly, because the timer has already fired.
         */
        private val timer: DelayedTask = DelayedTask(timeout, {
            Logger.dev(">> AckMap::onTimeout($requestId)")
            pendingAcks.remove(requestId)?.handler?.onResult(Response.Failure(NoAckException("ack timeout[$rawRequest]")))
        }) .also {
            it.start()
        }

        fun complete(result :Response<out BaseCommand>) {
            timer.stop(true)
            handler.onResult(result)
        }
    }
}
