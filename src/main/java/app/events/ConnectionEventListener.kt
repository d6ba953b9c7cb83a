/*
 * Receives notice when the app moves between foreground and background.
 */
package app.events

internal interface ConnectionEventListener {
    fun onForeground()
    fun onBackground()
}
