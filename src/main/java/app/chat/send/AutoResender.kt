/*
 * Keeps a queue of pending messages and resends them one at a time on a single background thread
 * while the connection is up. register persists a pending message and enqueues it. register,
 * onConnected and resendHead itself call scheduleResend, and each scheduled task peeks at the
 * queue head, resolves its channel, sends it and blocks until the send callback fires. The result
 * decides whether the head is dropped and the next task scheduled, whether every queued message
 * for that channel is discarded, or whether the head stays for a later run. onDisconnected and
 * clearAll cancel scheduled tasks with interruption, and clearAll also hands the queue to the data
 * source before emptying it.
 */
package app.chat.send

import app.channel.BaseChannel
import app.channel.ChannelType
import app.channel.datasource.ChannelDataSource
import app.channel.group.params.GetGroupChannelRequest
import app.channel.open.params.OpenChannelRequest
import app.core.ChatClient
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.emoji.SendingStatus
import app.emoji.UserMessage
import app.error.ChatException
import app.error.InvalidArgumentsException
import com.google.gson.JsonObject
import app.log.LogTag
import app.log.Logger
import app.util.Response
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.withLock

internal class AutoResender(
    private val channelCacheManager: ChannelDataSource,
) {
    /**
     * The head is peeked, not taken, while a resend is in flight, so an interrupted or retryable
     * attempt leaves it queued for the next run.
     */
    private val pendingQueue = LinkedBlockingQueue<BaseMessage>()
    /**
     * Every submitted resend task is kept here so onDisconnected and clearAll can cancel them;
     * entries leave the list only when those calls clear all of it.
     */
    private val futures = mutableListOf<Future<*>>()
    /**
     * A single thread runs resend tasks in submission order, so the peek-then-poll in resendHead
     * never overlaps with another resend.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Gates resendHead and register: a task that starts while this is false does nothing, and
     * register schedules only when it is true.
     */
    private val online = AtomicReference(false)

    private var listener: ResendListener? = null

    fun interface ResendListener {
        fun onResult(result: ResendResult)
    }

    /**
     * Maps one send attempt to a ResendResult. A missing channel returns before sending.
     * Otherwise, in this order, a null message is a non-resendable failure, no error is success,
     * an error code in nonRetryableCodes counts as a deleted channel, and the message's
     * isAutoResendable flag picks between the two failure kinds.
     */
    private fun attemptResend(message: BaseMessage): ResendResult {
        // get channel
        val channel = fetchChannel(message) ?: return ResendResult.ChannelDeleted(failOnGetChannel = true)

        // try to send message
        val (resultMessage, resultError) = sendAndAwait(channel, message)
        Logger.logLowestPriority(LogTag.AUTO_RESENDER, "resend result status:${resultMessage?.sendingStatus}, e:$resultError")

        return when {
            resultMessage == null -> {
                ResendResult.NonAutoResendableFailed(null, e = resultError!!)
            }

            resultError == null -> {
                ResendResult.Succeeded(resultMessage)
            }

            // Although the channel was fetched, these codes make resendHead delete the channel and
            // drop every queued message with the same URL.
            resultMessage.errorCode in nonRetryableCodes -> ResendResult.ChannelDeleted(failOnGetChannel = false)

            resultMessage.isAutoResendable -> ResendResult.AutoResendableFailed(resultMessage, e = resultError)
            else -> ResendResult.NonAutoResendableFailed(resultMessage, e = resultError)
        }
    }

    /**
     * Returns null when the server has no such channel (400201) or the channel URL is empty; the
     * caller then reports the channel as deleted.
     */
    private fun fetchChannel(message: BaseMessage): BaseChannel? {
        return try {
            // Lookups use the main client's channel manager and its cache rather than the
            // channelCacheManager field.
            val cmdProcessor = ChatClient.getMainChecked().channelManager

            val channelType = message.channelType
            val channelUrl = message.channelUrl.let {
                if (it.isEmpty()) {
                    InvalidArgumentsException("channelUrl shouldn't be empty.")
                        .let {
                            Logger.warn(it.message)
                            throw it
                        }
                }
                it
            }

            val cached = cmdProcessor.channelCacheManager.getChannelByUrl(channelUrl)

            // A cache hit is used directly only when it is not dirty; a dirty entry triggers a
            // fetch but is still returned if that request fails.
            if (cached == null || cached.isDirty) {
                val request = when (channelType) {
                    ChannelType.OPEN -> OpenChannelRequest(channelUrl, true)
                    ChannelType.GROUP -> GetGroupChannelRequest(channelUrl, true)
                }
                Logger.dev("fetching channel from api: $channelUrl")

                // Blocks on the request's future; anything get() throws, including an interrupt,
                // is rethrown by the outer catch.
                when (val result = cmdProcessor.requestQueue.send(request).get()) {
                    // channel data from api
                    is Response.Success -> {
                        Logger.dev("return from remote")
                        val jsonObject = result.value as JsonObject
                        // Building and upserting run under cacheLock; a non-ChatException is
                        // wrapped so the outer catch can check its errorCode.
                        cmdProcessor.cacheLock.withLock {
                            try {
                                val channel = cmdProcessor.createChannelFromCache(channelType, jsonObject, false)
                                cmdProcessor.channelCacheManager.upsertChannel(channel, true) as BaseChannel
                            } catch (e: Exception) {
                                throw if (e is ChatException) {
                                    e
                                } else {
                                    ChatException(e)
                                }
                            }
                        }
                    }

                    is Response.Failure -> {
                        if (cached != null) {
                            Logger.dev("remote failed. return dirty cache ${cached.url}")
                            cached
                        } else {
                            throw result.error
                        }
                    }
                }
            } else {
                Logger.dev("fetching channel from cache: ${cached.url}")
                cached
            }
        } catch (e: Exception) {
            // Any other failure, such as a network error or the interrupt of a disconnect, leaves
            // the message queued for the next run.
            if (e is InvalidArgumentsException || (e as? ChatException)?.errorCode == 400201) null else throw e
        }
    }

    /**
     * Turns the callback-based send into a blocking call: the callback stores the pair and
     * releases the latch, and await holds the executor thread until then. An interrupt from
     * cancel(true) makes await throw, leaving the message at the queue head.
     */
    private fun sendAndAwait(
        channel: BaseChannel,
        message: BaseMessage
    ): Pair<BaseMessage?, ChatException?> {
        val countDownLatch = CountDownLatch(1)

        var result: Pair<BaseMessage?, ChatException?>? = null

        when (message) {
            is UserMessage -> channel.context.messageManager.sendUserMessage(channel, message) { m, e ->
                result = m as BaseMessage? to e as ChatException?
                countDownLatch.countDown()
            }

            is FileMessage -> channel.context.messageManager.sendFileMessage(channel, message) { m, e ->
                result = m to e
                countDownLatch.countDown()
            }
        }

        countDownLatch.await()

        return result!!
    }


    // run on executor thread
    private fun resendHead() {
        // Peeks instead of polling so the message stays queued unless the result below removes it.
        val next = pendingQueue.peek()
        if (next != null) {
            // if online
            if (online.get() == true) {
                // try to send next message
                val result = attemptResend(next).also {
                    Logger.logLowestPriority(LogTag.AUTO_RESENDER, "auto resend result : $it")
                }

                // handle result
                when (result) {
                    is ResendResult.AutoResendableFailed -> {}
                    is ResendResult.ChannelDeleted -> {
                        // channel deleted
                        channelCacheManager.deleteChannel(next.channelUrl)
                        // Drops every pending message for this channel, not just the head, then
                        // moves on to whatever is now first.
                        pendingQueue.removeAll { it.channelUrl == next.channelUrl }
                        scheduleResend()
                    }
                    is ResendResult.Succeeded,
                    is ResendResult.NonAutoResendableFailed -> {
                        // remove from queue & try next
                        pendingQueue.poll()
                        // Each task handles one message and schedules the next, so the queue
                        // drains as a chain of tasks.
                        scheduleResend()
                    }
                }

                // Reported for every outcome, including AutoResendableFailed, which neither
                // removes the head nor schedules another task, so the queue waits for the next
                // scheduleResend from onConnected or register.
                listener?.onResult(result)
            }
        }
    }

    @Synchronized
    fun clearAll() {
        Logger.logLowestPriority(LogTag.AUTO_RESENDER, "clearAll")
        // Cancels with interruption, which can abort a send blocked in sendAndAwait.
        futures.onEach { it.cancel(true) }.clear()

        // hand all pending messages to the cache manager before clearing the queue
        channelCacheManager.insertMessages(pendingQueue.toList())

        pendingQueue.clear()
    }

    fun loadPending() {
        // Appends every message the data source returns as is, with no status or requestId check
        // and no scheduling; resending starts at the next scheduleResend.
        val pendingMessages = channelCacheManager.getAllMessages()
        pendingQueue.addAll(pendingMessages)
    }

    @Synchronized
    fun onConnected() {
        Logger.logLowestPriority(LogTag.AUTO_RESENDER, "onConnected")
        // Set before scheduling so the submitted task sees the online state.
        online.set(true)
        scheduleResend()
    }

    @Synchronized
    fun onDisconnected() {
        Logger.logLowestPriority(LogTag.AUTO_RESENDER, "onDisconnected")
        // Set to false before cancelling, so any task that still reaches resendHead returns
        // without sending.
        online.set(false)
        futures.onEach { it.cancel(true) }.clear()
    }



    /***
     * returns whether message is registered
     */
    fun register(message: BaseMessage): Boolean {
        // Only PENDING messages are accepted; true is also returned when a message with the same
        // requestId is already queued, so callers can read true as queued.
        if (message.sendingStatus != SendingStatus.PENDING) {
            // not pending
            return false
        }
        val already = pendingQueue.any { it.requestId == message.requestId }
        if (already) {
            // already in queue
            return true
        }

        // The message is marked and persisted before it is queued, so it is stored even while
        // offline.
        message.isAutoResendRegistered = true
        // ensure pending status
        message.sendingStatus = SendingStatus.PENDING

        channelCacheManager.upsertMessages(listOf(message))

        Logger.logLowestPriority(LogTag.AUTO_RESENDER, "register new message")

        pendingQueue.add(message)

        // While offline the message only waits in the queue; onConnected schedules the run.
        if (online.get()) {
            scheduleResend()
        }

        return true
    }

    @Synchronized
    fun scheduleResend() {
        Logger.logLowestPriority(LogTag.AUTO_RESENDER, "resendHeadAndRepeat called [queue : ${pendingQueue.size}]")
        // Each call submits a separate task, so several can be queued; each works on whatever is
        // at the head when it runs, and an empty queue or offline state makes it do nothing.
        val future = executor.submit {
            resendHead()
        }
        futures.add(future)
    }

    /**
     * Outcome of one resend, which resendHead uses to decide how to handle the queue and then
     * passes to the listener.
     */
    sealed class ResendResult{
        class Succeeded(val message: BaseMessage): ResendResult() {
            override fun toString(): String = "Succeeded(message=${message.getMessageSummary()})"
        }
        class AutoResendableFailed(val message: BaseMessage, val e: ChatException): ResendResult() {
            override fun toString(): String = "AutoResendableFailed(message=${message.getMessageSummary()}, e=$e)"
        }
        class NonAutoResendableFailed(val message: BaseMessage?, val e: ChatException): ResendResult() {
            override fun toString(): String = "NonAutoResendableFailed(message=${message?.getMessageSummary()}, e=$e)"
        }
        /**
         * failOnGetChannel is true when fetchChannel returned null, and false when the send failed
         * with a code in nonRetryableCodes.
         */
        data class ChannelDeleted(val failOnGetChannel: Boolean): ResendResult()
    }
}
