/*
 * Pairs each message-type filter with a code string exposed as value.
 */
package app.channel

enum class MessageTypeFilter private constructor(val value: String) {
    ALL(""),
    USER("MESG"),
    FILE("FILE"),
    ADMIN("ADMM");

    companion object
}
