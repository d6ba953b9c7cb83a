/*
 * Pairs a registered listener with its isInternal flag.
 */
package app.events

internal data class ListenerHolder<T>(
    val listener: T,
    val isInternal : Boolean,
)
