/*
 * Immutable holder of two reconnection flags with value equality. callReconnectionStated defaults
 * to true, so a one-argument construction sets only lazyCallNotAllowed. hashCode maps each flag to
 * 0 or 1 and gives 0, 1, 31 or 32, and the getters expose the private fields.
 */
package net.ellanor.bypass

class ReconnectBypass(
    private val lazyCallNotAllowed: Boolean,
    private val callReconnectionStated: Boolean = true
) {
    override fun equals(other: Any?): Boolean {
        return this === other || other is ReconnectBypass &&
            lazyCallNotAllowed == other.lazyCallNotAllowed &&
            callReconnectionStated == other.callReconnectionStated
    }

    override fun hashCode(): Int {
        return (if (lazyCallNotAllowed) 1 else 0) * 31 + (if (callReconnectionStated) 1 else 0)
    }

    override fun toString(): String {
        return "ReconnectBypass(lazyCallNotAllowed=$lazyCallNotAllowed, callReconnectionStated=$callReconnectionStated)"
    }

    fun getCallReconnectionStated(): Boolean {
        return callReconnectionStated
    }

    fun getLazyCallNotAllowed(): Boolean {
        return lazyCallNotAllowed
    }
}
