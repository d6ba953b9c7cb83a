/*
 * Fetches message changelogs for a group channel page by page on a serial executor and passes each
 * page to a ChannelSyncHandler. fetchAsync submits fetchChangelogs, which starts from the token
 * stored in StorageSettings.name, or from its expiryMillis timestamp when no token is stored, and
 * follows tokens while the server reports more. Error code 400111 purges the settings and
 * resubmits, counted in retryCount; dispose stops further submissions.
 */
package app.chat.send

import app.chat.core.AppSession
import app.channel.BaseChannel
import app.channel.GroupChannel
import app.error.ChatException
import app.listener.ChannelSyncHandler
import app.log.Logger
import app.params.MessageChangeLogsParams
import app.storage.StorageSettings
import app.util.Either
import app.util.JobScheduler
import app.util.SerialExecutor
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicReference

internal class ChangelogSyncer(
    private val context: AppSession,
    private val channel: BaseChannel,
) {
    private val options: MessageChangeLogsParams = MessageChangeLogsParams.createDefault()

    private val executor = SerialExecutor(Executors.newSingleThreadExecutor())

    private var retryCount = 0

    private fun fetchChangelogs(handler: ChannelSyncHandler, source: StorageSettings) : String?{
        // retryCount counts resubmissions after error 400111: three failing attempts raise it to
        // 3, and the fourth run reports the error instead of fetching, then resets the count.
        if (retryCount >= 3) {
            Logger.dev("exceeded max retry count")
            handler.onError(
                ChatException(
                    "Invalid token error exceeded max retry count",
                    400111
                )
            )
            retryCount = 0
            return null
        }

        var tokenResult: String? = null

        val currentToken = AtomicReference<String?>(source.name) // name is token

        // For a channel that is not a GroupChannel both steps are skipped and null is returned.
        if (channel is GroupChannel) {
            try {
                // With no stored token, one timestamp-based call yields the first token; its page
                // is delivered before the token loop continues from it.
                if (currentToken.get().isNullOrEmpty()) {
                    Logger.dev("++ changelogs token=${currentToken.get()}")
                    val defaultTimestamp = source.expiryMillis
                    Logger.dev("++ changelogs default timestamp=$defaultTimestamp")
                    val apiResult = context.messageManager.syncChangelogs(
                        channel,
                        Either.EitherRight(defaultTimestamp),
                        options.messagePayloadFilter,
                        options.replyType,
                        true,
                    )
                    currentToken.compareAndSet(null, apiResult.token)
                    tokenResult = apiResult.token
                    handler.onChannelsChanged(
                        apiResult.messages,
                        apiResult.deletedMessageIds,
                        apiResult.token,
                    )
                }
                // Each page is delivered in turn; when hasMore is false the token is cleared to
                // end the loop, while tokenResult keeps the last token returned.
                while (currentToken.get().isNullOrEmpty().not()) {
                    val apiResult = try {
                        context.messageManager.syncChangelogs(
                            channel,
                            Either.Credentials<String, Long>(currentToken.get().orEmpty()),
                            options.messagePayloadFilter,
                            options.replyType,
                            true,
                        )
                    } catch (e: ChatException) {
                        Logger.dev("message changelog api error with token: $e")
                        // The failing run returns null and schedules a new run on the same
                        // executor, so the retry's result is not carried by the future this run
                        // returns.
                        if (e.errorCode == 400111) {
                            source.purge()
                            retryCount++
                            fetchAsync(source, handler) // retry on the executor
                            return null
                        } else throw e
                    }
                    if (apiResult.hasMore) currentToken.set(apiResult.token) else currentToken.set(null)
                    tokenResult = apiResult.token
                    handler.onChannelsChanged(
                        apiResult.messages,
                        apiResult.deletedMessageIds,
                        apiResult.token
                    )
                }
            } catch (e: Exception) {
                // Any other failure, a ChatException included, ends the sync and is reported
                // wrapped in a new ChatException.
                Logger.warn(e)
                handler.onError(ChatException(e))
            }
        }
        Logger.dev("retryCount: $retryCount")
        // Reached after a normal finish or a reported error, so the retry budget starts over for
        // the next fetch.
        retryCount = 0
        return tokenResult
    }

    fun dispose() {
        Logger.dev("dispose")
        executor.shutdown()
    }

    fun fetchAsync(source: StorageSettings, handler: ChannelSyncHandler): Future<String?> {
        // After dispose nothing is submitted, and an already completed future is returned.
        return if (executor.isRunning) {
            executor.submit { fetchChangelogs(handler, source) }
        } else {
            JobScheduler.completedFuture()
        }
    }
}
