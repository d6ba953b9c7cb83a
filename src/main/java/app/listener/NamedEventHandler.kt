package app.listener

/**
 *
 * [SessionEventHandler] that is also notified with a name and three integer values.
 */
interface NamedEventHandler : SessionEventHandler {
  /**
   * Notifies named events.
   */
  fun onNamedEvent(name: String, first: Int, second: Int, third: Int)

}
