/*
 * Enumerates three thread reply selection modes, each carrying a lowercase string value.
 */
package app.emoji

enum class ThreadReplySelectType(
    val value: String
) {
    NONE("none"),
    ALL("all"),
    ONLY_REPLY_TO_CHANNEL("only_reply_to_channel");

    companion object
}
