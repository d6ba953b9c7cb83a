package app.listener

/**
 * Passed to [ConnectionHandler.onReconnected]: the app answers with a new access token, or fails.
 */
interface ListenerMarker {
    fun onTokenReceived(newToken: String?)
    fun onTokenFailed()
}
