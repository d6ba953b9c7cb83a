package app.listener

interface ConnectionStateListener {
  fun onConnected()

  /**
   * The reason text is passed as given and is not checked here.
   */
  fun onDisconnected(reason: String)

  fun onReconnectStarted()

  fun onReconnectSucceeded(reason: String)

  fun onReconnectFailed()

}
