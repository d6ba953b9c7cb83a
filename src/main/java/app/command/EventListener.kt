package app.command

import d.m.a.v.w.inbound.Command

/**
 * Receives commands broadcast by [EventDispatcher].
 */
interface EventListener {

    /**
     * Method called when a command event is broadcast.
     *
     * @param command Command instance to receive.
     * @param listener Callback to be invoked after processing the received command.
     */
    fun onCommand(command: Command, listener: () -> Unit)
}
