/*
 * Notifies a listener when the session becomes ready, is cleared, or fails.
 */
package app.request

import app.error.ChatException

internal interface SessionCallbacks {
    fun onSessionReady()
    fun onSessionCleared()
    fun onSessionError(e: ChatException)
}
