package app.listener

import app.error.ChatException

/**
 * The handler of init's result: the SDK is ready, its local cache is being migrated, or init failed.
 */
interface ConnectionStateHandler {
    /**
     * Occurs when init has finished and the SDK is ready.
     */
    fun onInitSucceeded()

    /**
     * Occurs when the local cache starts to migrate to a newer version.
     */
    fun onMigrationStarted()

    /**
     * Occurs when init failed, or fell back to running without the local cache.
     */
    fun onInitFailed(e: ChatException)
}
