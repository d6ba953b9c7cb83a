package app.listener

/**
 *
 * [SessionEventHandler] that is also notified with three integer values.
 */
interface PeriodicEventHandler : SessionEventHandler {
  /**
   * Notifies three integer values.
   */
  fun onTick(first: Int, second: Int, third: Int)

}
