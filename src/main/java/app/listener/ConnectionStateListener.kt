package app.listener

interface ConnectionStateListener {
  fun onReconnectStarted()

  /**
   * The user id is passed as given and is not checked here.
   */
  fun onConnected(userId: String)

  fun onReconnectFailed()

  fun onDisconnected(userId: String)

  fun onReconnectSucceeded()

}
