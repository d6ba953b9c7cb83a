/*
 * Reports whether an executor still accepts work, logging its shutdown and terminated flags on
 * every check.
 */
package app.chat.send

import app.log.Logger
import java.util.concurrent.ExecutorService

fun ExecutorService.isActive(): Boolean {
    Logger.dev("isEnabled $this: shutdown=$isShutdown, terminated=$isTerminated")
    return !isShutdown && !isTerminated
}
