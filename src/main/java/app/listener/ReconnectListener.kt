package app.listener

/**
 * Handler design for receiving the result of reconnecting.
 */
interface ReconnectListener {
  /**
   * Handler design for receiving the result of reconnecting.
   *
   */
  fun onReconnected()


}
